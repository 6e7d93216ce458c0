// Stand-in for Minecraft's net.minecraft.nbt.NbtOps (intermediary class_2509): the NBT DynamicOps.
package net.minecraft;

import com.mojang.serialization.DynamicOps;

public final class class_2509 implements DynamicOps<class_2520> {
    public static final class_2509 field_11560 = new class_2509();

    private class_2509() {
    }

    // NBT is the only data format in this stand-in, so conversion only reaches NbtOps (also wrapped in RegistryOps).
    @Override
    @SuppressWarnings("unchecked")
    public <U> U convertTo(DynamicOps<U> outOps, class_2520 input) {
        DynamicOps<?> target = outOps instanceof class_6903<?> registryOps ? registryOps.delegate() : outOps;
        if (target == this) {
            return (U) input;
        }
        throw new UnsupportedOperationException("Only NBT ops are available: " + outOps);
    }
}
