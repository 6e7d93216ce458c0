// Stand-in for Minecraft's net.minecraft.server.network.ServerPlayerEntity (intermediary class_3222): a
// player on a server. The mod only uses it as the receiver handed to HowToGuide.sendToPlayer.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    private final MinecraftServer server;

    /** Does not put the player online; call server.addPlayer(player) for that. */
    public class_3222(MinecraftServer server, String name) {
        super(name);
        this.server = server;
    }

    /** Stand-in helper: the player's server. */
    public MinecraftServer getServer() {
        return server;
    }
}
