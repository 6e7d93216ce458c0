// Stand-in for Minecraft's net.minecraft.server.MinecraftServer (same name in intermediary): a run
// directory and the list of online players (selectors resolve against it).
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import net.minecraft.class_3222;

/**
 * The game's server keeps online players in its player manager; this stub holds them itself.
 */
public class MinecraftServer {
    private final Path runDirectory;
    private final List<class_3222> players = new ArrayList<>();
    private final Random random = new Random();

    public MinecraftServer(Path runDirectory) {
        this.runDirectory = runDirectory;
    }

    /** getRunDirectory */
    public Path method_3831() {
        return runDirectory;
    }

    /** Stand-in helper: puts a player online. */
    public class_3222 addPlayer(class_3222 player) {
        players.add(player);
        return player;
    }

    public void removePlayer(class_3222 player) {
        players.remove(player);
    }

    /** Stand-in helper: the online players in join order. */
    public List<class_3222> getPlayers() {
        return Collections.unmodifiableList(players);
    }

    /** Stand-in helper: an online player by name, ignoring case, or null. */
    public class_3222 getPlayer(String name) {
        for (class_3222 p : players) {
            if (p.getPlayerName().toLowerCase(Locale.ROOT).equals(name.toLowerCase(Locale.ROOT))) {
                return p;
            }
        }
        return null;
    }

    /** Stand-in helper: used by the @r selector; seed it for repeatable picks. */
    public Random getRandom() {
        return random;
    }
}
