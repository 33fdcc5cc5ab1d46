package com.example.blockfinder.architect.ui;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/**
 * Transient low-profile status message shown near the top-center of the game view.
 * <p>
 * The toast is a single pill that auto-dismisses after {@value #DISPLAY_MS}ms with a short fade-out.
 */
public class MicroToastOverlay {

    private static final long DISPLAY_MS = 950;   // total time visible (fade starts at 690ms)
    private static final long FADE_MS = 260;

    private String message = "";
    private int    accentColor = 0xFF06B6D4;  // default: teal
    /**
     * A shownAtMs of 0 means no toast is active.
     */
    private long   shownAtMs = 0;

    /** Shows a toast with the default teal accent. */
    public void show(String text) {
        show(text, 0xFF06B6D4);
    }

    /**
     * Shows a toast with a custom accent color (full ARGB).
     */
    public void show(String text, int accentColor) {
        // Null or empty text is ignored, and any current toast keeps showing.
        if (text == null || text.isEmpty()) return;
        this.message = text;
        this.accentColor = accentColor;
        // Showing again while visible restarts the full display time.
        this.shownAtMs = System.currentTimeMillis();
    }

    public void clear() {
        shownAtMs = 0;
        message = "";
    }

    /**
     * Renders the toast centered horizontally at {@code topY} from the top of the screen.
     */
    public void render(GuiGraphics guiGraphics, int screenWidth, int topY, Font font) {
        if (shownAtMs == 0 || message.isEmpty()) return;

        long elapsed = System.currentTimeMillis() - shownAtMs;
        if (elapsed >= DISPLAY_MS) {
            // Only the timestamp is reset, so later calls return early without redoing the time
            // check.
            shownAtMs = 0;
            return;
        }

        // Fade alpha: solid, then linear fade-out over FADE_MS.
        float alpha = 1.0f;
        long fadeStart = DISPLAY_MS - FADE_MS;
        if (elapsed > fadeStart) {
            // At 820ms elapsed, 130ms into the 260ms fade, alpha is 0.5.
            alpha = Math.max(0f, 1f - (float)(elapsed - fadeStart) / FADE_MS);
        }
        int alphaInt = (int)(alpha * 255);
        // Nearly transparent frames are skipped rather than drawn.
        if (alphaInt < 12) return;

        float textScale = 0.78f;
        int textW = (int)(font.width(message) * textScale);
        // The pill is the scaled text width plus 7px padding on each side.
        int pillW = textW + 14;
        int pillH = 14;
        int px = (screenWidth - pillW) / 2;
        int py = topY;

        // Background, border and text fade from their own peak alphas of 220, 235 and 255 by the
        // same factor.
        int bgAlpha = (int)(alpha * 220f);
        int bg = (bgAlpha << 24) | 0x14_18_21;
        int border = ((int)(alpha * 235f) << 24) | (accentColor & 0xFF_FF_FF);
        int textColor = (alphaInt << 24) | 0xE2_E8_F0;

        guiGraphics.fill(px, py, px + pillW, py + pillH, bg);
        guiGraphics.renderOutline(px, py, pillW, pillH, border);

        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(px + 7, py + 3.5f, 0f);
        guiGraphics.pose().scale(textScale, textScale, 1f);
        guiGraphics.drawString(font, message, 0, 0, textColor, false);
        guiGraphics.pose().popPose();
    }
}
