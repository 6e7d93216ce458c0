// Stand-in for Minecraft's net.minecraft.client.network.ClientPlayerEntity (intermediary class_746): the client's
// own player, with its network handler.
package net.minecraft;

public class class_746 extends class_1657 {
    // networkHandler
    public final class_634 field_3944 = new class_634();

    public class_746(String name) {
        super(name);
    }
}
