// Stand-in for Minecraft's net.minecraft.registry.DefaultedRegistry (intermediary class_7922): a registry whose
// get/getId fall back to a default entry (minecraft:air for items).
package net.minecraft;

public interface class_7922<T> extends class_2378<T> {
    class_2960 getDefaultId();
}
