package com.example.blockfinder.architect.ui;

import com.example.blockfinder.PaletteLibrary;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.world.level.block.Block;

/**
 * Lists the shipped palettes for one dock slot, narrowed by a search field that takes every typed
 * character. Clicking a palette hands it to the dock and closes; Escape or ✕ closes without one.
 */
public class PalettePickerModal implements ArchitectModal {
    @FunctionalInterface
    public interface ApplyCallback {
        void apply(int slot, String name, List<Block> blocks);
    }

    private final int slotIndex;
    private final ApplyCallback onApply;
    private final Runnable onClose;
    private List<PaletteLibrary.Palette> shown = PaletteLibrary.all();
    private EditBox search;
    /**
     * The digit key (1–5) that opened the picker sends its character before the first frame; that
     * character is not a search, so characters count only once the picker has been drawn.
     */
    private boolean drawn;
    private int x, y, w, h, listY, closeX;

    public PalettePickerModal(int slotIndex, ApplyCallback onApply, Runnable onClose) {
        this.slotIndex = slotIndex;
        this.onApply = onApply;
        this.onClose = onClose;
    }

    @Override
    public void init(int width, int height, Font font) {
        w = Math.min(340, width - 40);
        // Sized for the whole list, so the panel does not jump while the search narrows it.
        h = 48 + Math.max(1, PaletteLibrary.all().size()) * PaletteLibrary.ROW_H;
        x = (width - w) / 2;
        y = (height - h) / 2;
        listY = y + 42;
        closeX = x + w - 15;
        search = ArchitectModal.textField(font, x + 8, y + 22, w - 16, 14, search, "");
        search.setResponder(q -> shown = PaletteLibrary.search(q));
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, int width, int height, Font font) {
        drawn = true;
        ArchitectModal.drawPanel(g, font, width, height, x, y, w, h, I18n.get("architect.palette.picker_title", slotIndex + 1));
        ArchitectModal.drawButton(g, font, closeX, y + 2, 13, 12, "✕", ArchitectModal.inside(mouseX, mouseY, closeX, y + 2, 13, 12), 0xFFEF4444);
        search.render(g, mouseX, mouseY, 0f);
        if (shown.isEmpty()) {
            g.drawString(font, I18n.get("architect.palette.picker_no_match"), x + 10, listY + 6, 0xFF848E9F, false);
        }
        for (int i = 0; i < shown.size(); i++) {
            shown.get(i).render(g, font, x + 6, listY + i * PaletteLibrary.ROW_H, w - 12, i == rowAt(mouseX, mouseY));
        }
    }

    private int rowAt(double mouseX, double mouseY) {
        if (!ArchitectModal.inside(mouseX, mouseY, x + 6, listY, w - 12, shown.size() * PaletteLibrary.ROW_H)) return -1;
        return (int) (mouseY - listY) / PaletteLibrary.ROW_H;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button != 0) return true;
        if (ArchitectModal.inside(mouseX, mouseY, closeX, y + 2, 13, 12)) {
            onClose.run();
            return true;
        }
        int row = rowAt(mouseX, mouseY);
        if (row >= 0) {
            PaletteLibrary.Palette p = shown.get(row);
            onApply.apply(slotIndex, p.name(), p.blocks);
            onClose.run();
        }
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Enter picks nothing: only a click chooses a palette.
        return ArchitectModal.fieldDialogKey(keyCode, scanCode, modifiers, search, () -> {}, onClose);
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (drawn) search.charTyped(codePoint, modifiers);
        return true;
    }
}
