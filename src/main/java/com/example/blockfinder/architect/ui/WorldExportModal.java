package com.example.blockfinder.architect.ui;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

// Placeholder: issue 8 writes this modal.
public class WorldExportModal implements ArchitectModal {
    public WorldExportModal(com.example.blockfinder.architect.model.VoxelVolume volume, Runnable onClose) { }

    @Override public void init(int width, int height, Font font) { }
    @Override public void render(GuiGraphics g, int mouseX, int mouseY, int width, int height, Font font) { }
    @Override public boolean mouseClicked(double mouseX, double mouseY, int button) { return true; }
    @Override public boolean mouseReleased(double mouseX, double mouseY, int button) { return true; }
    @Override public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) { return true; }
    @Override public boolean mouseScrolled(double mouseX, double mouseY, double delta) { return true; }
    @Override public boolean keyPressed(int keyCode, int scanCode, int modifiers) { return true; }
    @Override public boolean charTyped(char codePoint, int modifiers) { return true; }
}
