// Stand-in for Minecraft's net.minecraft.command.CommandRegistryAccess (intermediary class_7157).
// Opaque: the mod only passes it along; create one with `new class_7157() {}`.
package net.minecraft;

public interface class_7157 {
}
