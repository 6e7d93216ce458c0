/*
 * Keeps the advancement ids marked completed on the client in one static set that marking,
 * unmarking and clearing change and isCompleted reads. Entries persist until removed or cleared.
 */
package net.jalvoto.howtoguide.client;

import java.util.HashSet;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;

/**
 * Tracks advancement completion state on the client.
 */
@Environment(EnvType.CLIENT)
public final class ClientAdvancementTracker {

    private ClientAdvancementTracker() {}

    private static final Set<class_2960> completed = new HashSet<>();

    // ── Mutation ──────────────────────────────────────────────────────────

    public static void markCompleted(class_2960 id) {
        completed.add(id);
    }

    /**
     * Removing an id that was never marked leaves the set unchanged.
     */
    public static void markNotCompleted(class_2960 id) {
        completed.remove(id);
    }

    public static void clear() {
        completed.clear();
    }

    // ── Query ─────────────────────────────────────────────────────────────

    public static boolean isCompleted(class_2960 id) {
        return completed.contains(id);
    }
}
