package net.jalvoto.howtoguide.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.class_310;

/**
 * Dev Mode settings, stored in {@code <minecraft>/config/howtoguide/dev_gui.json} next to the
 * custom presets.
 */
public final class DevGuiConfig {

    /**
     * HTML escaping is off, so characters such as < and = are written as they are.
     */
    private static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting()
            .disableHtmlEscaping()
            .create();

    private static final String DIR  = "howtoguide";
    private static final String FILE = "dev_gui.json";

    /**
     * Null until the first get or load. After load it is never null.
     */
    private static DevGuiConfig instance;

    /** "TOP" or "BOTTOM". */
    public String headerPosition = "TOP";

    public DevGuiConfig() {}

    private static Path configPath() {
        // Resolved against the client's game directory on every call.
        return class_310.method_1551().field_1697.toPath()
                .resolve("config").resolve(DIR).resolve(FILE);
    }

    /** Returns the settings, loading them on first use. */
    public static DevGuiConfig get() {
        if (instance == null) load();
        return instance;
    }

    /** Re-reads the file; a missing, empty or unreadable file gives the defaults. */
    public static void load() {
        Path path = configPath();
        DevGuiConfig cfg = null;
        if (Files.exists(path)) {
            try (Reader r = new InputStreamReader(new FileInputStream(path.toFile()), StandardCharsets.UTF_8)) {
                cfg = GSON.fromJson(r, DevGuiConfig.class);
            } catch (Exception ignored) {}
        }
        // Gson returns null for an empty file or one holding only null, so these also give the
        // defaults.
        instance = cfg != null ? cfg : new DevGuiConfig();
    }

    /** Writes the settings, creating config/howtoguide if needed; errors are ignored. */
    public static void save() {
        Path path = configPath();
        try {
            Files.createDirectories(path.getParent());
            try (Writer w = new OutputStreamWriter(new FileOutputStream(path.toFile()), StandardCharsets.UTF_8)) {
                // get() loads first if nothing is loaded yet. A save before any load therefore
                // writes what the file already held, or the defaults.
                GSON.toJson(get(), w);
            }
        } catch (Exception ignored) {}
    }
}
