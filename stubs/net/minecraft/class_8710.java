// Stand-in for Minecraft's net.minecraft.network.packet.CustomPayload (intermediary class_8710): a mod packet with
// its typed id.
package net.minecraft;

public interface class_8710 {
    // getId.
    class_9154<? extends class_8710> method_56479();

    // Stand-in for CustomPayload.Id: the payload's channel id (comp_2242).
    record class_9154<T extends class_8710>(class_2960 comp_2242) {
    }
}
