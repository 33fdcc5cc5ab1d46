/*
 * Enumerates the voxel editing tools, each carrying a display glyph, a translation key for its
 * localized name and a default hotkey letter.
 */
package com.example.blockfinder.architect.tools;

import net.minecraft.network.chat.Component;

public enum VoxelTool {
    SELECT("↖", "architect.tool.select", "V"),
    PENCIL("✏", "architect.tool.pencil", "P"),
    BRUSH("🖌", "architect.tool.brush", "B"),
    BOX_FILL("■", "architect.tool.box", "F"),
    PRIMITIVE("🏠", "architect.tool.primitive", "G"),
    LINE("╱", "architect.tool.line", "L"),
    EXTRUDE("⇪", "architect.tool.extrude", "E"),
    SPRAY("⁖", "architect.tool.spray", "S"),
    ERASER("✕", "architect.tool.eraser", "X");

    private final String glyph;
    private final String translationKey;
    private final String defaultHotkey;

    VoxelTool(String glyph, String translationKey, String defaultHotkey) {
        this.glyph = glyph;
        this.translationKey = translationKey;
        this.defaultHotkey = defaultHotkey;
    }

    public String getGlyph() { return glyph; }
    public String getTranslationKey() { return translationKey; }
    public String getDefaultHotkey() { return defaultHotkey; }

    /**
     * A new translatable component is built on each call, so the shown name follows the client's
     * current language.
     */
    public Component getDisplayName() {
        return Component.translatable(this.translationKey);
    }
}
