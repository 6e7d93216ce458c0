// Stand-in for Minecraft's net.minecraft.client.resource.language.I18n (intermediary class_1074).
// Translations come from every assets/<namespace>/lang/en_us.json on the classpath.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Pattern;

public class class_1074 {
    private static final Pattern LANG_FILE = Pattern.compile("assets/[^/]+/lang/en_us\\.json");
    private static Map<String, String> translations;

    public static String method_4662(String key, Object... args) {
        String translation = lookup(key);
        if (translation == null) {
            translation = key;
        }
        try {
            return String.format(translation, args);
        } catch (IllegalFormatException e) {
            return "Format error: " + translation;
        }
    }

    /**
     * Translations load once, on the first lookup, and are never reloaded; Minecraft's I18n
     * reloads them with the resources and the chosen language.
     */
    static synchronized String lookup(String key) {
        if (translations == null) {
            translations = load();
        }
        return translations.get(key);
    }

    /**
     * Only en_us.json files on the classpath are read, whatever language is chosen, and no
     * resource packs; where two files share a key, the file read last wins.
     */
    private static Map<String, String> load() {
        Map<String, String> map = new HashMap<>();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = class_1074.class.getClassLoader();
        }
        try {
            Enumeration<URL> roots = loader.getResources("assets");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if ("file".equals(root.getProtocol())) {
                    File[] namespaces = new File(root.toURI()).listFiles();
                    if (namespaces == null) {
                        continue;
                    }
                    for (File ns : namespaces) {
                        File lang = new File(ns, "lang/en_us.json");
                        if (lang.isFile()) {
                            try (InputStream in = lang.toURI().toURL().openStream()) {
                                read(in, map);
                            }
                        }
                    }
                } else if ("jar".equals(root.getProtocol())) {
                    JarURLConnection connection = (JarURLConnection) root.openConnection();
                    connection.setUseCaches(false);
                    try (JarFile jar = connection.getJarFile()) {
                        Enumeration<JarEntry> entries = jar.entries();
                        while (entries.hasMoreElements()) {
                            JarEntry entry = entries.nextElement();
                            if (LANG_FILE.matcher(entry.getName()).matches()) {
                                try (InputStream in = jar.getInputStream(entry)) {
                                    read(in, map);
                                }
                            }
                        }
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Could not load translations", e);
        }
        return map;
    }

    private static void read(InputStream in, Map<String, String> map) throws IOException {
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                map.put(e.getKey(), e.getValue().getAsString());
            }
        }
    }
}
