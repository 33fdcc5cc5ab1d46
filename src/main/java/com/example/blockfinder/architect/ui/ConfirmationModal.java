package com.example.blockfinder.architect.ui;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/**
 * Asks before an irreversible step: a title, a message and two buttons. Enter confirms and Escape
 * cancels; clicks outside the buttons are swallowed, since a modal takes every input. A
 * destructive confirmation shows its confirm button in red.
 */
public class ConfirmationModal implements ArchitectModal {
    private static final int BTN_W = 70;
    private static final int BTN_H = 16;

    private final String title;
    private final String message;
    private final String confirmLabel;
    private final String cancelLabel;
    private final boolean destructive;
    private final Runnable onConfirm;
    private final Runnable onCancel;

    private int x, y, w, h;

    public ConfirmationModal(String title, String message, String confirmLabel, String cancelLabel, boolean destructive,
                             Runnable onConfirm, Runnable onCancel) {
        this.title = title;
        this.message = message;
        this.confirmLabel = confirmLabel;
        this.cancelLabel = cancelLabel;
        this.destructive = destructive;
        this.onConfirm = onConfirm;
        this.onCancel = onCancel;
    }

    /** Wide enough for the title and message, never wider than the screen less a margin. */
    @Override
    public void init(int width, int height, Font font) {
        w = Math.min(width - 20, Math.max(2 * BTN_W + 30, Math.max(font.width(title), font.width(message)) + 20));
        h = 62;
        x = (width - w) / 2;
        y = (height - h) / 2;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, int width, int height, Font font) {
        ArchitectModal.drawPanel(g, font, width, height, x, y, w, h, title);
        g.drawString(font, font.plainSubstrByWidth(message, w - 16), x + 8, y + 24, 0xFFCBD5E1, false);
        int by = buttonY();
        ArchitectModal.drawButton(g, font, cancelX(), by, BTN_W, BTN_H, cancelLabel,
                ArchitectModal.inside(mouseX, mouseY, cancelX(), by, BTN_W, BTN_H), 0xFF848E9F);
        ArchitectModal.drawButton(g, font, confirmX(), by, BTN_W, BTN_H, confirmLabel,
                ArchitectModal.inside(mouseX, mouseY, confirmX(), by, BTN_W, BTN_H), destructive ? 0xFFEF4444 : 0xFF06B6D4);
    }

    private int confirmX() {
        return x + w - BTN_W - 6;
    }

    private int cancelX() {
        return confirmX() - BTN_W - 6;
    }

    private int buttonY() {
        return y + h - BTN_H - 6;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        int by = buttonY();
        if (button == 0 && ArchitectModal.inside(mouseX, mouseY, confirmX(), by, BTN_W, BTN_H)) {
            onConfirm.run();
        } else if (button == 0 && ArchitectModal.inside(mouseX, mouseY, cancelX(), by, BTN_W, BTN_H)) {
            onCancel.run();
        }
        return true;
    }

    /** Enter or keypad Enter confirms, Escape cancels; every other key is swallowed. */
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        return ArchitectModal.fieldDialogKey(keyCode, scanCode, modifiers, null, onConfirm, onCancel);
    }
}
