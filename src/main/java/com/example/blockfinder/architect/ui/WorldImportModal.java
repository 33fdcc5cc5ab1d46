package com.example.blockfinder.architect.ui;

import com.example.blockfinder.architect.hologram.WorldImportManager;
import com.example.blockfinder.architect.history.HistoryManager;
import com.example.blockfinder.architect.model.VoxelVolume;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/**
 * Picks a box of the world to copy into the canvas: its minimum corner, its size, a quarter-turn
 * rotation and whether air is written and the canvas resized. Import captures at once; Adjust in
 * world hands the same settings to the live region mode and leaves the studio.
 */
public class WorldImportModal implements ArchitectModal {
    private static final int W = 264, H = 144, BOX_W = 50, ROW_H = 14, BTN_H = 16;
    private static final String[] AXES = {"X", "Y", "Z"};

    private final VoxelVolume volume;
    private final HistoryManager history;
    private final Runnable onClose;
    private final Runnable onImported;

    /** Anchor X, Y, Z then size X, Y, Z; kept across a re-layout. */
    private EditBox[] fields;
    private int rotation = 0;
    // Start from the last live session's choices, so an adjusted import can be repeated as it was.
    private boolean ignoreAir = WorldImportManager.isIgnoreAir();
    private boolean autoResize = WorldImportManager.isAutoResizeCanvas();
    private String message = "";
    private int x, y;

    public WorldImportModal(VoxelVolume volume, HistoryManager history, Runnable onClose, Runnable onImported) {
        this.volume = volume;
        this.history = history;
        this.onClose = onClose;
        this.onImported = onImported;
    }

    @Override
    public void init(int width, int height, Font font) {
        x = (width - W) / 2;
        y = (height - H) / 2;
        if (fields == null) {
            // The anchor starts at the block the player looks at, else where the player stands.
            Minecraft mc = Minecraft.getInstance();
            BlockPos a = WorldImportManager.lookedAtBlock(mc);
            if (a == null) a = mc.player != null ? mc.player.blockPosition() : BlockPos.ZERO;
            int[] start = {a.getX(), a.getY(), a.getZ(), volume.getSizeX(), volume.getSizeY(), volume.getSizeZ()};
            fields = new EditBox[6];
            for (int i = 0; i < 6; i++) {
                fields[i] = new EditBox(font, 0, 0, BOX_W, ROW_H, Component.literal(AXES[i % 3]));
                fields[i].setMaxLength(8);
                fields[i].setValue(String.valueOf(start[i]));
            }
        }
        for (int i = 0; i < 6; i++) {
            fields[i].setPosition(x + 80 + (i % 3) * 60, y + 24 + (i / 3) * 20);
        }
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, int width, int height, Font font) {
        ArchitectModal.drawPanel(g, font, width, height, x, y, W, H, I18n.get("architect.world_import.title"));
        g.drawString(font, I18n.get("architect.world_import.anchor"), x + 8, y + 27, 0xFF9CA3AF, false);
        g.drawString(font, I18n.get("architect.world_import.size"), x + 8, y + 47, 0xFF9CA3AF, false);
        g.drawString(font, I18n.get("architect.world_import.rotation"), x + 8, y + 67, 0xFF9CA3AF, false);
        for (int i = 0; i < 6; i++) {
            g.drawString(font, AXES[i % 3], fields[i].getX() - 8, fields[i].getY() + 3, 0xFF6B7280, false);
            fields[i].render(g, mouseX, mouseY, 0f);
        }
        button(g, font, mouseX, mouseY, 80, 63, 50, rotation + "°", 0xFF06B6D4);
        button(g, font, mouseX, mouseY, 8, 84, 122, toggle(ignoreAir, "architect.world_import.ignore_air"), 0xFF06B6D4);
        button(g, font, mouseX, mouseY, 134, 84, 122, toggle(autoResize, "architect.world_import.auto_resize"), 0xFF06B6D4);
        g.drawString(font, message, x + 8, y + 106, 0xFFEF4444, false);
        button(g, font, mouseX, mouseY, 8, 122, 70, I18n.get("architect.world_import.import_btn"), 0xFF22C55E);
        button(g, font, mouseX, mouseY, 82, 122, 100, I18n.get("architect.world_import.adjust_btn"), 0xFF06B6D4);
        button(g, font, mouseX, mouseY, 186, 122, 70, I18n.get("architect.gui.cancel_btn"), 0xFF6B7280);
    }

    private void button(GuiGraphics g, Font font, int mouseX, int mouseY, int dx, int dy, int w, String label, int accent) {
        ArchitectModal.drawButton(g, font, x + dx, y + dy, w, BTN_H, label,
                hit(mouseX, mouseY, dx, dy, w), accent);
    }

    private boolean hit(double mouseX, double mouseY, int dx, int dy, int w) {
        return ArchitectModal.inside(mouseX, mouseY, x + dx, y + dy, w, BTN_H);
    }

    private static String toggle(boolean on, String key) {
        return (on ? "☑ " : "☐ ") + I18n.get(key);
    }

    /** Every click is taken, so nothing behind the dialog reacts while it is open. */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        for (EditBox f : fields) f.mouseClicked(mouseX, mouseY, button);
        if (button != 0) return true;
        if (hit(mouseX, mouseY, 80, 63, 50)) rotation = (rotation + 90) % 360;
        else if (hit(mouseX, mouseY, 8, 84, 122)) ignoreAir = !ignoreAir;
        else if (hit(mouseX, mouseY, 134, 84, 122)) autoResize = !autoResize;
        else if (hit(mouseX, mouseY, 8, 122, 70)) importNow();
        else if (hit(mouseX, mouseY, 82, 122, 100)) adjustInWorld();
        else if (hit(mouseX, mouseY, 186, 122, 70)) onClose.run();
        return true;
    }

    private void importNow() {
        int[] v = readFields();
        if (v == null) return;
        Minecraft mc = Minecraft.getInstance();
        int imported = WorldImportManager.captureIntoVolume(mc.level, new BlockPos(v[0], v[1], v[2]),
                v[3], v[4], v[5], rotation, ignoreAir, autoResize, volume, history);
        if (mc.player != null) {
            mc.player.displayClientMessage(
                    Component.literal(I18n.get("architect.world_import.imported_chat", imported)), false);
        }
        onImported.run();
        onClose.run();
    }

    /** The dialog closes first; starting the live mode then closes the studio itself. */
    private void adjustInWorld() {
        int[] v = readFields();
        if (v == null) return;
        onClose.run();
        WorldImportManager.startAdjustMode(new BlockPos(v[0], v[1], v[2]), v[3], v[4], v[5],
                rotation, ignoreAir, autoResize, volume, history);
    }

    /**
     * The six numbers, sizes held to 1..64; null, with the reason shown on the dialog, when there
     * is no level or a field is empty or not a whole number.
     */
    private int[] readFields() {
        if (Minecraft.getInstance().level == null) {
            message = I18n.get("architect.world_import.no_level");
            return null;
        }
        int[] v = new int[6];
        for (int i = 0; i < 6; i++) {
            try {
                v[i] = Integer.parseInt(fields[i].getValue().trim());
            } catch (NumberFormatException e) {
                String row = I18n.get(i < 3 ? "architect.world_import.anchor" : "architect.world_import.size");
                message = I18n.get("architect.world_import.bad_number", row, AXES[i % 3]);
                return null;
            }
            if (i >= 3) v[i] = WorldImportManager.clampDim(v[i]);
        }
        return v;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            onClose.run();
            return true;
        }
        for (EditBox f : fields) f.keyPressed(keyCode, scanCode, modifiers);
        return true;
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        for (EditBox f : fields) f.charTyped(codePoint, modifiers);
        return true;
    }
}
