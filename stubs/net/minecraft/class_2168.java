// Stand-in for Minecraft's net.minecraft.server.command.ServerCommandSource (intermediary class_2168):
// who runs a command (a player or the console), at which permission level, on which server. Feedback
// and errors are kept in lists so tests can read them.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;

public class class_2168 implements class_2172 {
    private final MinecraftServer server;
    private final class_3222 player;
    private final int permissionLevel;

    /** Stand-in state: texts given to sendFeedback / sendError, in order. */
    public final List<class_2561> feedback = new ArrayList<>();
    public final List<class_2561> errors = new ArrayList<>();

    /** `player` may be null (console / command block). */
    public class_2168(MinecraftServer server, class_3222 player, int permissionLevel) {
        this.server = server;
        this.player = player;
        this.permissionLevel = permissionLevel;
    }

    /** Stand-in helper: a source for a player at the player's own permission level. */
    public static class_2168 forPlayer(class_3222 player) {
        return new class_2168(player.getServer(), player, player.getPermissionLevel());
    }

    /** Stand-in helper: the server console (level 4, no player). */
    public static class_2168 console(MinecraftServer server) {
        return new class_2168(server, null, 4);
    }

    /** hasPermissionLevel */
    @Override
    public boolean method_9259(int level) {
        return permissionLevel >= level;
    }

    /** getServer */
    public MinecraftServer method_9211() {
        return server;
    }

    /** getPlayer: the player behind this source, or null. */
    public class_3222 method_44023() {
        return player;
    }

    /** sendFeedback */
    public void method_9226(Supplier<class_2561> feedbackSupplier, boolean broadcastToOps) {
        feedback.add(feedbackSupplier.get());
    }

    /** sendError */
    public void method_9213(class_2561 message) {
        errors.add(message);
    }

    public int getPermissionLevel() {
        return permissionLevel;
    }
}
