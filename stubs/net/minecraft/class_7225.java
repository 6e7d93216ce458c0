// Stand-in for Minecraft's net.minecraft.registry.RegistryWrapper (intermediary class_7225).
package net.minecraft;

public interface class_7225<T> {
    // Stand-in for RegistryWrapper.WrapperLookup.
    interface class_7874 {
    }
}
