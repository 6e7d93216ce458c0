// Stand-in for Minecraft's net.minecraft.client.network.ClientAdvancementManager (intermediary class_632).
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_632 {
    private final Map<class_8779, class_167> field_3681 = new HashMap<>();

    // onAdvancements (Mojang name "update"): applies the packet's progress to the map.
    public void method_2861(class_2779 packet) {
        if (packet.shouldClearCurrent()) {
            field_3681.clear();
        }
        field_3681.putAll(packet.getProgress());
    }

    public Map<class_8779, class_167> getProgressMap() {
        return field_3681;
    }
}
