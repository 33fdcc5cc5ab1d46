// Stand-in for Minecraft's Language (not the game): the English text of every key. It holds the
// lang/en_us.json of each mod listed in a META-INF/mods.toml on the class path, and the game's own
// block names, which the stand-in derives from the block ids ("stone_bricks" is "Stone Bricks").
package net.minecraft.locale;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Built once on first use and never replaced; Minecraft injects a new Language when the chosen
 * language or resource packs change.
 */
public class Language {
    private static final Pattern MOD_ID = Pattern.compile("^\\s*modId\\s*=\\s*\"([^\"]+)\"", Pattern.MULTILINE);
    private static Language instance;

    private final Map<String, String> entries = new HashMap<>();

    public static synchronized Language getInstance() {
        if (instance == null) {
            instance = new Language();
        }
        return instance;
    }

    private Language() {
        // Title case can differ from the game's English, which writes TNT where this gives Tnt.
        for (ResourceLocation id : BuiltInRegistries.BLOCK.keySet()) {
            entries.put("block." + id.getNamespace() + "." + id.getPath(), titleCase(id.getPath()));
        }
        ClassLoader loader = Language.class.getClassLoader();
        try {
            Enumeration<URL> tomls = loader.getResources("META-INF/mods.toml");
            while (tomls.hasMoreElements()) {
                Matcher m = MOD_ID.matcher(read(tomls.nextElement().openStream()));
                while (m.find()) {
                    try (InputStream in = loader.getResourceAsStream("assets/" + m.group(1) + "/lang/en_us.json")) {
                        if (in == null) continue;
                        JsonObject json = JsonParser.parseString(read(in)).getAsJsonObject();
                        json.entrySet().forEach(e -> entries.put(e.getKey(), e.getValue().getAsString()));
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read the language files", e);
        }
    }

    private static String read(InputStream in) throws IOException {
        try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            StringBuilder sb = new StringBuilder();
            char[] buf = new char[4096];
            int n;
            while ((n = r.read(buf)) > 0) sb.append(buf, 0, n);
            return sb.toString();
        }
    }

    private static String titleCase(String path) {
        StringBuilder sb = new StringBuilder();
        for (String word : path.split("_")) {
            if (sb.length() > 0) sb.append(' ');
            sb.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return sb.toString();
    }

    public boolean has(String key) {
        return entries.containsKey(key);
    }

    public String getOrDefault(String key) {
        return entries.getOrDefault(key, key);
    }

    /** The text with String.format applied; a pattern that does not fit its arguments says so. */
    public String format(String key, Object... args) {
        String pattern = getOrDefault(key);
        try {
            return String.format(pattern, args);
        } catch (IllegalFormatException e) {
            return "Format error: " + pattern;
        }
    }
}
