/*
 * Keeps the client's custom presets in a static list cache and mirrors it to a pretty-printed
 * UTF-8 JSON file under the game directory's config folder. load replaces the cache from disk, and
 * save replaces the cache with the given list and writes it out. The find methods search only the
 * cache, so they find nothing until load or save has run. loadFromDir reads the same file layout
 * from another directory and leaves the cache alone. Read and write failures are swallowed, and a
 * missing or unreadable file gives an empty list.
 */
package net.jalvoto.howtoguide.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

/**
 * Loads and saves custom presets to
 * {@code <minecraft>/config/howtoguide/custom_presets.json}.
 */
@Environment(EnvType.CLIENT)
public final class PresetConfigManager {

    private static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting()
            .disableHtmlEscaping()
            .create();

    /**
     * The TypeToken keeps the generic element type, so Gson builds CustomPreset objects instead of
     * maps.
     */
    private static final Type LIST_TYPE = new TypeToken<List<CustomPreset>>() {}.getType();

    private static final String DIR  = "howtoguide";
    private static final String FILE = "custom_presets.json";

    /**
     * Starts empty. load and getAll return this same list object, so a caller that edits the
     * returned list is editing the cache.
     */
    private static List<CustomPreset> cache = new ArrayList<>();

    private PresetConfigManager() {}

    // ── Loading ───────────────────────────────────────────────────────────────

    @Environment(EnvType.CLIENT)
    private static Path configPath() {
        // Resolves to config/howtoguide/custom_presets.json under field_1697 each time it is
        // called.
        return class_310.method_1551().field_1697.toPath()
                .resolve("config").resolve(DIR).resolve(FILE);
    }

    /** Load presets from disk and populate the in-memory cache. Returns the loaded list. */
    @Environment(EnvType.CLIENT)
    public static List<CustomPreset> load() {
        Path path = configPath();
        if (!Files.exists(path)) {
            cache = new ArrayList<>();
            return cache;
        }
        try (Reader r = new InputStreamReader(new FileInputStream(path.toFile()), StandardCharsets.UTF_8)) {
            List<CustomPreset> list = GSON.fromJson(r, LIST_TYPE);
            // Gson returns null for an empty file, and that null is replaced by an empty list.
            cache = list != null ? list : new ArrayList<>();
        } catch (Exception e) {
            // An unreadable file is moved aside as custom_presets.json.broken, so the next save
            // can't write over the presets it holds.
            try { Files.move(path, path.resolveSibling(FILE + ".broken"), StandardCopyOption.REPLACE_EXISTING); } catch (Exception ignored) {}
            cache = new ArrayList<>();
        }
        return cache;
    }

    /** Returns the in-memory cache without reloading from disk. */
    public static List<CustomPreset> getAll() { return cache; }

    // ── Saving ────────────────────────────────────────────────────────────────

    /** Write the provided list to disk and update the cache. */
    @Environment(EnvType.CLIENT)
    public static void save(List<CustomPreset> presets) {
        // The cache is replaced before writing, so it holds the new list even when the write
        // fails. The list object is kept as given, not copied.
        cache = presets;
        Path path = configPath();
        try {
            // Creates config/howtoguide if it is missing. The file is then truncated and rewritten
            // in place, without a temporary file.
            Files.createDirectories(path.getParent());
            try (Writer w = new OutputStreamWriter(new FileOutputStream(path.toFile()), StandardCharsets.UTF_8)) {
                GSON.toJson(presets, LIST_TYPE, w);
            }
        } catch (Exception ignored) {}
    }

    /** Save the current cache to disk. */
    @Environment(EnvType.CLIENT)
    public static void save() { save(cache); }

    // ── Lookup ────────────────────────────────────────────────────────────────

    public static CustomPreset findById(String id) {
        for (CustomPreset p : cache) {
            // Uses an exact, case-sensitive id match and returns the first hit, or null when
            // nothing matches.
            if (p.id != null && p.id.equals(id)) return p;
        }
        return null;
    }

    public static CustomPreset findByName(String name) {
        for (CustomPreset p : cache) {
            // Matches displayName ignoring case and returns the first match, so for presets named
            // "Intro" and "intro" a search for either name gets whichever comes first in the
            // cache.
            if (p.displayName != null && p.displayName.equalsIgnoreCase(name)) return p;
        }
        return null;
    }

    // ── Direct load ───────────────────────────────────────────────────────────

    /**
     * Load presets directly from the given game directory path (without touching the cache).
     */
    public static List<CustomPreset> loadFromDir(Path gameDir) {
        Path path = gameDir.resolve("config").resolve(DIR).resolve(FILE);
        // Unlike load, this method leaves a broken file where it is and simply returns an empty
        // list.
        if (!Files.exists(path)) return new ArrayList<>();
        try (Reader r = new InputStreamReader(new FileInputStream(path.toFile()), StandardCharsets.UTF_8)) {
            List<CustomPreset> list = GSON.fromJson(r, LIST_TYPE);
            return list != null ? list : new ArrayList<>();
        } catch (Exception ignored) {
            return new ArrayList<>();
        }
    }
}
