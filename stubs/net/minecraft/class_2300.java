// Stand-in for Minecraft's net.minecraft.command.EntitySelector (intermediary class_2300): the parsed
// value of a players() argument: @a, @p, @s, @r or a player name, resolved against the source's
// server when the command runs. Its members are stand-in helpers (the mod never calls them).
package net.minecraft;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;

public final class class_2300 {
    public static final SimpleCommandExceptionType NOT_ALLOWED =
            new SimpleCommandExceptionType(new LiteralMessage("Selector not allowed"));

    /** 'a', 'p', 's', 'r', or 0 for a player name. */
    private final char selector;
    private final String playerName;

    public class_2300(char selector, String playerName) {
        this.selector = selector;
        this.playerName = playerName;
    }

    public boolean usesAt() {
        return selector != 0;
    }

    public char getSelector() {
        return selector;
    }

    public String getPlayerName() {
        return playerName;
    }

    /** The matching online players (possibly none). @-selectors need permission level 2. */
    public List<class_3222> getPlayers(class_2168 source) throws CommandSyntaxException {
        if (usesAt() && !source.method_9259(2)) {
            throw NOT_ALLOWED.create();
        }
        MinecraftServer server = source.method_9211();
        List<class_3222> online = server.getPlayers();
        List<class_3222> result = new ArrayList<>();
        switch (selector) {
            case 'a' -> result.addAll(online);
            case 's' -> {
                if (source.method_44023() != null) {
                    result.add(source.method_44023());
                }
            }
            case 'r' -> {
                if (!online.isEmpty()) {
                    result.add(online.get(server.getRandom().nextInt(online.size())));
                }
            }
            case 'p' -> {
                class_2338 from = source.method_44023() != null
                        ? source.method_44023().method_24515() : new class_2338(0, 0, 0);
                class_3222 nearest = null;
                long best = Long.MAX_VALUE;
                for (class_3222 p : online) {
                    long d = p.method_24515().squaredDistance(from);
                    if (d < best) {
                        best = d;
                        nearest = p;
                    }
                }
                if (nearest != null) {
                    result.add(nearest);
                }
            }
            default -> {
                class_3222 p = server.getPlayer(playerName);
                if (p != null) {
                    result.add(p);
                }
            }
        }
        return result;
    }

    @Override
    public String toString() {
        return usesAt() ? "@" + selector : playerName;
    }
}
