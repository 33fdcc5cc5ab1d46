/*
 * Shows a fixed-size panel centred on the screen, with the canvas size and block count and a name
 * field filled with a numbered default. The Place button and Enter both go through place, which
 * checks the block count, settles on a name, closes the dialog and then hands the name and the
 * volume to HologramManager to start the build preview. The layout fields are set in init, so init
 * must run before render or a click.
 */
package com.example.blockfinder.architect.ui;

import com.example.blockfinder.architect.hologram.HologramManager;
import com.example.blockfinder.architect.model.VoxelVolume;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.resources.language.I18n;

/**
 * Exports the canvas into the world: shows its size and block count, takes a name and starts the
 * build preview of a copy of it. An empty canvas is refused in the dialog.
 */
public class WorldExportModal implements ArchitectModal {
    private static final int W = 240, H = 132, BTN_H = 16, CANCEL_W = 70, PLACE_W = 110;

    private final VoxelVolume volume;
    private final Runnable onClose;
    private EditBox nameBox;
    /**
     * Set only when a place is refused, and not cleared by this class afterwards.
     */
    private String error = null;
    private int x, y, btnY, placeX;

    public WorldExportModal(VoxelVolume volume, Runnable onClose) {
        this.volume = volume;
        this.onClose = onClose;
    }

    @Override
    public void init(int width, int height, Font font) {
        x = (width - W) / 2;
        y = (height - H) / 2;
        // Buttons sit 8 px above the bottom edge; Place is right-aligned 10 px in, at x + 240 - 10
        // - 110 = x + 120.
        btnY = y + H - BTN_H - 8;
        placeX = x + W - 10 - PLACE_W;
        // The first field starts from defaultName; on a resize, the text already typed carries
        // over.
        nameBox = ArchitectModal.textField(font, x + 10, y + 62, W - 20, 16, nameBox, defaultName());
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, int width, int height, Font font) {
        ArchitectModal.drawPanel(g, font, width, height, x, y, W, H, I18n.get("architect.world_export.title"));
        g.drawString(font, I18n.get("architect.world_export.size", volume.getSizeX(), volume.getSizeY(), volume.getSizeZ()),
                x + 10, y + 24, 0xFFE5E7EB, false);
        g.drawString(font, I18n.get("architect.world_export.blocks", volume.getVoxelCount()), x + 10, y + 36, 0xFF52DE97, false);
        g.drawString(font, I18n.get("architect.world_export.name"), x + 10, y + 51, 0xFF8A99AD, false);
        nameBox.render(g, mouseX, mouseY, 0f);
        if (error != null) {
            g.drawString(font, error, x + 10, y + 86, 0xFFFF5555, false);
        }
        ArchitectModal.drawButton(g, font, x + 10, btnY, CANCEL_W, BTN_H, I18n.get("architect.gui.cancel_btn"),
                ArchitectModal.inside(mouseX, mouseY, x + 10, btnY, CANCEL_W, BTN_H), 0xFF8A99AD);
        ArchitectModal.drawButton(g, font, placeX, btnY, PLACE_W, BTN_H, I18n.get("architect.world_export.place"),
                ArchitectModal.inside(mouseX, mouseY, placeX, btnY, PLACE_W, BTN_H), 0xFF00E575);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // The buttons react to any mouse button, not only the left one; clicks elsewhere go to the
        // name field.
        if (ArchitectModal.inside(mouseX, mouseY, x + 10, btnY, CANCEL_W, BTN_H)) {
            onClose.run();
        } else if (ArchitectModal.inside(mouseX, mouseY, placeX, btnY, PLACE_W, BTN_H)) {
            place();
        } else {
            nameBox.mouseClicked(mouseX, mouseY, button);
        }
        return true;
    }

    /** Refuses an empty canvas; otherwise starts the preview, which closes the studio. */
    private void place() {
        if (volume.getVoxelCount() == 0) {
            error = I18n.get("architect.world_export.empty");
            return;
        }
        // A blank field falls back to a default name computed at this moment; anything else is
        // trimmed.
        String name = nameBox.getValue().isBlank() ? defaultName() : nameBox.getValue().trim();
        // The dialog is closed before the preview starts.
        onClose.run();
        HologramManager.startBuildPreview(Minecraft.getInstance(), name, volume);
    }

    /** "Hologram N", numbered after the projects already in the world. */
    private static String defaultName() {
        // Example: with two projects already active, the number is 3.
        return I18n.get("architect.world_export.default_name", HologramManager.getActiveProjects().size() + 1);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Enter runs the same checks as the Place button, including the refusal of an empty
        // canvas.
        return ArchitectModal.fieldDialogKey(keyCode, scanCode, modifiers, nameBox, this::place, onClose);
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        nameBox.charTyped(codePoint, modifiers);
        return true;
    }
}
