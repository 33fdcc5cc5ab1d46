// Stand-in for Minecraft's I18n (not the game): translated text, formatted with String.format.
package net.minecraft.client.resources.language;

import net.minecraft.locale.Language;

public class I18n {
    private I18n() {
    }

    public static String get(String key, Object... args) {
        return Language.getInstance().format(key, args);
    }

    public static boolean exists(String key) {
        return Language.getInstance().has(key);
    }
}
