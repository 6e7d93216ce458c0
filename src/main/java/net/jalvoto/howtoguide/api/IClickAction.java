package net.jalvoto.howtoguide.api;

import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.jetbrains.annotations.Nullable;

import toni.immersivemessages.api.ImmersiveMessage;

/**
 * A single action to execute when a click area is triggered.
 */
@Environment(EnvType.CLIENT)
public interface IClickAction {

    /**
     * Execute the action.
     *
     * @param msg        the {@link ImmersiveMessage} that owns the triggered click area
     * @param shownPresets  the set of preset {@code displayName} values shown so far in this session
     */
    void execute(@Nullable ImmersiveMessage msg, Set<String> shownPresets);
}
