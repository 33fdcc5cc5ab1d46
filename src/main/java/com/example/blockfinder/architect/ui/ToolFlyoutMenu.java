package com.example.blockfinder.architect.ui;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/**
 * A titled list of options opened beside a tool button or below the context bar. Its bounds are
 * laid out when drawn, so hovering and clicking test exactly what the last frame showed, and
 * nothing is hit before the first frame. The options close the menu themselves when run.
 */
public class ToolFlyoutMenu {
    private static final int TITLE_H = 14;
    private static final int ROW_H = 14;

    /** The id names the option for callers; the menu itself goes by position. */
    public static class FlyoutOption {
        final String icon;
        final String label;
        final boolean selected;
        final Runnable onSelect;

        public FlyoutOption(String id, String icon, String label, boolean selected, Runnable onSelect) {
            this.icon = icon;
            this.label = label;
            this.selected = selected;
            this.onSelect = onSelect;
        }
    }

    private boolean open;
    private int anchorX, anchorY;
    private String title = "";
    private List<FlyoutOption> options = List.of();
    /** Panel bounds from the last render; a zero width means not drawn yet. */
    private int x, y, w, h;

    public boolean isOpen() {
        return open;
    }

    public void close() {
        open = false;
        w = 0;
    }

    public void open(int anchorX, int anchorY, String title, List<FlyoutOption> options) {
        this.anchorX = anchorX;
        this.anchorY = anchorY;
        this.title = title;
        this.options = List.copyOf(options);
        this.open = true;
        this.w = 0;
    }

    public boolean isHovered(double mouseX, double mouseY) {
        return open && ArchitectModal.inside(mouseX, mouseY, x, y, w, h);
    }

    /**
     * A left click on an option runs it. Any click while open is consumed: one outside the panel
     * closes the menu, so a second click on the tool button that opened it closes it rather than
     * reopening it.
     */
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (!open) return false;
        if (!isHovered(mouseX, mouseY)) {
            close();
            return true;
        }
        int row = ((int) mouseY - y - TITLE_H) / ROW_H;
        if (button == 0 && mouseY >= y + TITLE_H && row < options.size()) {
            options.get(row).onSelect.run();
        }
        return true;
    }

    /** Sized to the widest row and pushed back inside the screen when the anchor is near an edge. */
    public void render(GuiGraphics g, int mouseX, int mouseY, Font font) {
        if (!open) return;
        w = font.width(title) + 12;
        for (FlyoutOption o : options) {
            w = Math.max(w, font.width(o.icon + " " + o.label + "  ✓") + 14);
        }
        h = TITLE_H + options.size() * ROW_H + 3;
        x = Math.max(0, Math.min(anchorX, g.guiWidth() - w));
        y = Math.max(0, Math.min(anchorY, g.guiHeight() - h));

        g.fill(x + 1, y + 1, x + w + 1, y + h + 1, 0x55000000);
        g.fill(x, y, x + w, y + h, 0xF0161922);
        g.renderOutline(x, y, w, h, 0xFF2F3440);
        g.drawString(font, title, x + 6, y + 4, 0xFF93C5FD, false);
        g.fill(x + 3, y + TITLE_H - 1, x + w - 3, y + TITLE_H, 0xFF2B3140);
        for (int i = 0; i < options.size(); i++) {
            FlyoutOption o = options.get(i);
            int ry = y + TITLE_H + i * ROW_H;
            boolean hov = ArchitectModal.inside(mouseX, mouseY, x, ry, w, ROW_H);
            if (o.selected) {
                g.fill(x + 2, ry, x + w - 2, ry + ROW_H, 0x443B82F6);
                g.renderOutline(x + 2, ry, w - 4, ROW_H, 0xFF3B82F6);
            } else if (hov) {
                g.fill(x + 2, ry, x + w - 2, ry + ROW_H, 0xEA222836);
            }
            int color = o.selected ? 0xFF93C5FD : (hov ? 0xFFE2E8F0 : 0xFF848E9F);
            g.drawString(font, o.icon + " " + o.label, x + 6, ry + 3, color, false);
            if (o.selected) {
                g.drawString(font, "✓", x + w - 12, ry + 3, 0xFF22C55E, false);
            }
        }
    }
}
