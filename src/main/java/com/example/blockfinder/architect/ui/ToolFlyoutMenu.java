package com.example.blockfinder.architect.ui;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

// Placeholder: issue 4 writes the flyout.
public class ToolFlyoutMenu {
    public static class FlyoutOption {
        public FlyoutOption(String id, String icon, String label, boolean selected, Runnable onSelect) { }
    }

    public boolean isOpen() { return false; }
    public void close() { }
    public void open(int anchorX, int anchorY, String title, List<FlyoutOption> options) { }
    public boolean mouseClicked(double mouseX, double mouseY, int button) { return false; }
    public boolean isHovered(double mouseX, double mouseY) { return false; }
    public void render(GuiGraphics g, int mouseX, int mouseY, Font font) { }
}
