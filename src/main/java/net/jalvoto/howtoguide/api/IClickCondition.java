package net.jalvoto.howtoguide.api;

import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Evaluates whether a click area should be active (respond to clicks).
 */
@Environment(EnvType.CLIENT)
public interface IClickCondition {

    /**
     * @param shownPresets  the display names of all presets shown so far this session
     * @return {@code true} if this click area is currently active
     */
    boolean evaluate(Set<String> shownPresets);
}
