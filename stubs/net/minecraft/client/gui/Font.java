// Stand-in for Minecraft's Font (not the game): fixed-width text measuring. Every character is 6
// units wide and § colour codes take no room.
package net.minecraft.client.gui;

public class Font {
    public static final int CHAR_WIDTH = 6;

    public int width(String text) {
        if (text == null) return 0;
        int w = 0;
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            if (cp == '\u00A7' && i + 1 < text.length()) {
                i += 2;
                continue;
            }
            w += CHAR_WIDTH;
            i += Character.charCount(cp);
        }
        return w;
    }

    /** The longest start of the text that fits the width, measured as width measures it. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int i = 0, w = 0;
        while (i < text.length()) {
            int cp = text.codePointAt(i);
            int next = i + Character.charCount(cp);
            int step = CHAR_WIDTH;
            if (cp == '\u00A7' && next < text.length()) {
                next++;
                step = 0;
            }
            if (w + step > maxWidth) break;
            w += step;
            i = next;
        }
        return text.substring(0, i);
    }
}
