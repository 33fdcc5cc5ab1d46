/*
 * Drawing and clicking share one layout pass: render calls layout with graphics to draw, and
 * mouseClicked calls it without graphics only to find the action under the pointer, so a click
 * hits exactly what the last frame showed. init must run before either, since it sets the font,
 * the geometry, the name field and the project list. The result of each save, load or delete goes
 * into message and its colour, which stay on the dialog until the next result replaces them.
 */
package com.example.blockfinder.architect.ui;

import com.example.blockfinder.architect.model.VoxelVolume;
import com.example.blockfinder.architect.storage.ArchitectProjectManager;

import java.io.IOException;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.resources.language.I18n;

/**
 * Saves the canvas under a typed name and lists the saved projects, the autosave among them, each
 * with Load and Delete. A load replaces the canvas, runs onProjectLoaded and closes the dialog.
 * Refused input and files that fail are reported on the dialog itself.
 */
public class ProjectManagerModal implements ArchitectModal {
    private static final int W = 300;
    private static final int ROW_H = 18;
    private static final int BTN_H = 16;
    private static final int OK_COLOR = 0xFF4ADE80;
    private static final int ERROR_COLOR = 0xFFF87171;

    private final VoxelVolume volume;
    private final Runnable onProjectLoaded;
    private final Runnable onClose;
    /**
     * Empty until init calls refresh.
     */
    private List<String> projects = List.of();
    private EditBox nameBox;
    private Font font;
    /**
     * rows is how many list rows fit in the panel; scroll is the index of the first project shown.
     */
    private int screenW, screenH, x, y, h, listTop, rows, scroll;
    /**
     * Null until the first action, so no message line is drawn at first.
     */
    private String message;
    private int messageColor;
    /** The action of the button under the pointer, found while laying out. */
    private Runnable hovered;

    public ProjectManagerModal(VoxelVolume volume, Runnable onProjectLoaded, Runnable onClose) {
        this.volume = volume;
        this.onProjectLoaded = onProjectLoaded;
        this.onClose = onClose;
    }

    @Override
    public void init(int width, int height, Font font) {
        this.font = font;
        screenW = width;
        screenH = height;
        // Example: with a full-height panel of 240, listTop is y + 60 and rows is (240 - 30 - 60)
        // / 18 = 8.
        h = Math.min(240, height - 20);
        x = (width - W) / 2;
        y = (height - h) / 2;
        listTop = y + 60;
        // Never below one row, however short the screen.
        rows = Math.max(1, (y + h - 30 - listTop) / ROW_H);
        // Passing the old field keeps a typed name across a window resize.
        nameBox = ArchitectModal.textField(font, x + 8, y + 24, W - 78, BTN_H, nameBox, "");
        // Re-reads the saved names and clamps scroll to the new row count.
        refresh();
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, int width, int height, Font font) {
        layout(g, mouseX, mouseY);
    }

    /**
     * Lays the dialog out once for drawing and clicking alike: draws when g is given, and returns
     * the action of the button under the pointer, or null.
     */
    private Runnable layout(GuiGraphics g, double mouseX, double mouseY) {
        // Reset each pass so a button hovered in an earlier frame is not run by a later click.
        hovered = null;
        if (g != null) {
            ArchitectModal.drawPanel(g, font, screenW, screenH, x, y, W, h, "📁 " + I18n.get("architect.gui.projects"));
            nameBox.render(g, (int) mouseX, (int) mouseY, 0f);
            // The field's own hint shows only while it is unfocused, which it never is here.
            if (nameBox.getValue().isEmpty()) {
                g.drawString(font, I18n.get("architect.projects.name_hint"), x + 18, y + 28, 0xFF707070, false);
            }
            if (message != null) {
                g.drawString(font, font.plainSubstrByWidth(message, W - 16), x + 8, y + 46, messageColor, false);
            }
            if (projects.isEmpty()) {
                g.drawString(font, I18n.get("architect.projects.empty"), x + 8, listTop + 5, 0xFF848E9F, false);
            }
        }
        // Buttons are laid out whether or not g is given, so they are hit-tested even when nothing
        // is drawn.
        button(g, x + W - 62, y + 24, 54, I18n.get("architect.projects.save"), 0xFF22C55E, mouseX, mouseY, this::save);
        // Stops at whichever comes first: the last visible row or the end of the list.
        for (int row = 0; row < rows && scroll + row < projects.size(); row++) {
            String name = projects.get(scroll + row);
            int ry = listTop + row * ROW_H;
            if (g != null) {
                g.fill(x + 8, ry, x + W - 8, ry + ROW_H - 2, 0xFF1B1F28);
                g.drawString(font, font.plainSubstrByWidth(label(name), W - 124), x + 12, ry + 4, 0xFFE5E7EB, false);
            }
            // Each lambda captures its own row's name, so Load and Delete act on the project shown
            // in that row.
            button(g, x + W - 108, ry, 48, I18n.get("architect.projects.load"), 0xFF3B82F6, mouseX, mouseY, () -> load(name));
            button(g, x + W - 58, ry, 48, I18n.get("architect.projects.delete"), 0xFFEF4444, mouseX, mouseY, () -> delete(name));
        }
        button(g, x + (W - 60) / 2, y + h - 24, 60, I18n.get("architect.projects.close"), 0xFF6B7280, mouseX, mouseY, onClose);
        return hovered;
    }

    private void button(GuiGraphics g, int bx, int by, int bw, String text, int accent, double mouseX, double mouseY, Runnable action) {
        boolean over = ArchitectModal.inside(mouseX, mouseY, bx, by, bw, BTN_H);
        if (over) {
            hovered = action;
        }
        if (g != null) {
            ArchitectModal.drawButton(g, font, bx, by, bw, BTN_H, text, over, accent);
        }
    }

    private String label(String name) {
        // Only the shown text changes; load and delete still get the stored name.
        return name.equals(ArchitectProjectManager.AUTOSAVE_NAME) ? I18n.get("architect.projects.autosave") : name;
    }

    private void save() {
        // Surrounding whitespace is removed before the checks, so a name of only spaces counts as
        // empty.
        String name = nameBox.getValue().strip();
        if (name.isEmpty()) {
            say(false, "architect.projects.msg_name_empty", name);
        } else if (!ArchitectProjectManager.isValidName(name)) {
            say(false, "architect.projects.msg_name_invalid", name);
        } else {
            try {
                // The list is re-read only after a save that did not throw, so the new name
                // appears at once.
                ArchitectProjectManager.save(name, volume);
                refresh();
                say(true, "architect.projects.msg_saved", name);
            } catch (IOException e) {
                say(false, "architect.projects.msg_save_failed", name);
            }
        }
    }

    private void load(String name) {
        try {
            ArchitectProjectManager.load(name, volume);
        } catch (IOException e) {
            // Returning here keeps the dialog open with the error, and skips the loaded callback
            // and the close.
            say(false, "architect.projects.msg_load_failed", label(name));
            return;
        }
        // The loaded callback runs before the dialog closes.
        onProjectLoaded.run();
        onClose.run();
    }

    private void delete(String name) {
        try {
            ArchitectProjectManager.delete(name);
            refresh();
            say(true, "architect.projects.msg_deleted", label(name));
        } catch (IOException e) {
            say(false, "architect.projects.msg_delete_failed", label(name));
        }
    }

    /**
     * The name is formatted into the translated text.
     */
    private void say(boolean ok, String key, String name) {
        message = I18n.get(key, name);
        messageColor = ok ? OK_COLOR : ERROR_COLOR;
    }

    private void refresh() {
        projects = ArchitectProjectManager.listProjects();
        scrollTo(scroll);
    }

    private void scrollTo(int first) {
        // Clamped to 0..size - rows, which gives 0 when the list is shorter than the window.
        // Example: 12 projects and 8 rows allow 0..4, so asking for 5 gives 4.
        scroll = Math.max(0, Math.min(first, projects.size() - rows));
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button == 0) {
            // Without graphics, layout only finds the button under the pointer.
            Runnable action = layout(null, mouseX, mouseY);
            if (action != null) {
                action.run();
            }
        }
        return true;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double delta) {
        // Only the sign of delta counts, so each scroll step moves one row; a positive delta moves
        // towards the start of the list.
        scrollTo(scroll - (int) Math.signum(delta));
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Enter saves under the typed name, the same as the Save button.
        return ArchitectModal.fieldDialogKey(keyCode, scanCode, modifiers, nameBox, this::save, onClose);
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        // Every character goes to the name field, wherever the pointer is.
        nameBox.charTyped(codePoint, modifiers);
        return true;
    }
}
