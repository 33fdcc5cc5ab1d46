package com.example.blockfinder.architect.ui;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/**
 * A dialog drawn over the studio. While one is open it takes every input first; init runs when it
 * opens and again on each window resize.
 */
public interface ArchitectModal {
    void init(int width, int height, Font font);

    void render(GuiGraphics g, int mouseX, int mouseY, int width, int height, Font font);

    boolean mouseClicked(double mouseX, double mouseY, int button);

    // A modal takes every input while open, so the ones a dialog has no use for are swallowed.
    default boolean mouseReleased(double mouseX, double mouseY, int button) {
        return true;
    }

    default boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return true;
    }

    default boolean mouseScrolled(double mouseX, double mouseY, double delta) {
        return true;
    }

    boolean keyPressed(int keyCode, int scanCode, int modifiers);

    default boolean charTyped(char codePoint, int modifiers) {
        return true;
    }

    /** Dims the whole studio, then draws the dialog's glass panel with its title bar. */
    static void drawPanel(GuiGraphics g, Font font, int screenW, int screenH, int x, int y, int w, int h, String title) {
        g.fill(0, 0, screenW, screenH, 0x99000000);
        g.fill(x + 2, y + 2, x + w + 2, y + h + 2, 0x66000000);
        g.fill(x, y, x + w, y + h, 0xF0161922);
        g.renderOutline(x, y, w, h, 0xFF2F3440);
        g.fill(x + 1, y + 1, x + w - 1, y + 16, 0xFF1E232D);
        g.drawString(font, title, x + 6, y + 5, 0xFFE5E7EB, false);
    }

    /** A flat button; the accent colour tints it and turns brighter while hovered. */
    static void drawButton(GuiGraphics g, Font font, int x, int y, int w, int h, String label, boolean hovered, int accent) {
        g.fill(x, y, x + w, y + h, hovered ? (accent & 0x00FFFFFF) | 0x66000000 : 0xFF232833);
        g.renderOutline(x, y, w, h, hovered ? accent : 0xFF3A4150);
        g.drawString(font, label, x + (w - font.width(label)) / 2, y + (h - 8) / 2, 0xFFE5E7EB, false);
    }

    /**
     * The one text field of a dialog, built anew by each init: it carries over what was typed in
     * the field it replaces (the first one starts from initial) and starts focused, so it takes
     * the keys without being clicked first.
     */
    static EditBox textField(Font font, int x, int y, int w, int h, EditBox old, String initial) {
        EditBox box = new EditBox(font, x, y, w, h, Component.empty());
        box.setMaxLength(32);
        box.setValue(old != null ? old.getValue() : initial);
        box.setFocused(true);
        return box;
    }

    /**
     * Keys of a dialog around at most one text field: Escape closes, Enter runs its action, the
     * rest edit the field, or are swallowed when field is null.
     */
    static boolean fieldDialogKey(int keyCode, int scanCode, int modifiers, EditBox field, Runnable onEnter, Runnable onClose) {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            onClose.run();
        } else if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            onEnter.run();
        } else if (field != null) {
            field.keyPressed(keyCode, scanCode, modifiers);
        }
        return true;
    }

    static boolean inside(double mouseX, double mouseY, int x, int y, int w, int h) {
        return mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
    }
}
