// Stand-in for Minecraft's net.minecraft.network.RegistryByteBuf (intermediary class_9129): a PacketByteBuf that
// also carries the registries of the connection.
package net.minecraft;

public class class_9129 extends class_2540 {
    private final class_5455 registries;

    public class_9129() {
        this(new class_5455() {
        });
    }

    public class_9129(class_5455 registries) {
        this.registries = registries;
    }

    // A buffer holding the given bytes, ready to read.
    public class_9129(byte[] bytes, class_5455 registries) {
        super(bytes);
        this.registries = registries;
    }

    public class_5455 getRegistryManager() {
        return registries;
    }
}
