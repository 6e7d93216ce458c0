// Stand-in for Minecraft's net.minecraft.registry.DynamicRegistryManager (intermediary class_5455). Opaque here;
// create one with `new class_5455() {}`.
package net.minecraft;

public interface class_5455 extends class_7225.class_7874 {
}
