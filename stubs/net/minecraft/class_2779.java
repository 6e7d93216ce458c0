// Stand-in for Minecraft's net.minecraft.network.packet.s2c.play.AdvancementUpdateS2CPacket (intermediary class_2779).
package net.minecraft;

import java.util.Map;

/**
 * No earned or removed advancements, unlike the real packet.
 */
public final class class_2779 {
    private final boolean clearCurrent;
    private final Map<class_8779, class_167> progress;

    public class_2779(boolean clearCurrent, Map<class_8779, class_167> progress) {
        this.clearCurrent = clearCurrent;
        this.progress = progress;
    }

    public boolean shouldClearCurrent() {
        return clearCurrent;
    }

    public Map<class_8779, class_167> getProgress() {
        return progress;
    }
}
