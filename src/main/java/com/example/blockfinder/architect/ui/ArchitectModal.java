package com.example.blockfinder.architect.ui;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/**
 * A dialog drawn over the studio. While one is open it takes every input first; init runs when it
 * opens and again on each window resize.
 */
public interface ArchitectModal {
    void init(int width, int height, Font font);

    void render(GuiGraphics g, int mouseX, int mouseY, int width, int height, Font font);

    boolean mouseClicked(double mouseX, double mouseY, int button);

    boolean mouseReleased(double mouseX, double mouseY, int button);

    boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY);

    boolean mouseScrolled(double mouseX, double mouseY, double delta);

    boolean keyPressed(int keyCode, int scanCode, int modifiers);

    boolean charTyped(char codePoint, int modifiers);
}
