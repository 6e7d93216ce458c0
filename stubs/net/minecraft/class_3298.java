// Stand-in for Minecraft's net.minecraft.resource.Resource (intermediary class_3298): names a resource; no contents.
package net.minecraft;

public class class_3298 {
    private final class_2960 id;

    public class_3298(class_2960 id) {
        this.id = id;
    }

    public class_2960 getId() {
        return id;
    }
}
