package com.example.blockfinder.screen;

import com.example.blockfinder.PaletteLibrary;
import com.example.blockfinder.architect.ArchitectStudioScreen;
import com.example.blockfinder.architect.ui.CadIconButton;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;

/** The Palette Studio: the shipped palettes with their blocks, and a way back to the Architect Studio. */
public class BlockFinderScreen extends Screen {
    /**
     * The screen showing when this one was made: the studio, when its 🎨 button opened this one.
     * Going back to that same studio keeps its camera, dock and history along with the canvas.
     */
    private final Screen previous = Minecraft.getInstance().screen;

    public BlockFinderScreen() {
        super(Component.translatable("gui.blockfinder.palette_studio.title"));
    }

    @Override
    protected void init() {
        String back = I18n.get("gui.blockfinder.palette_studio.back");
        addRenderableWidget(new CadIconButton(8, 6, font.width(back) + 12, 16, back, null, b -> onClose()));
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.fill(0, 0, width, height, 0xF0101318);
        // The widgets go first (the game's Screen.render also draws its background there), so the
        // title and the list lie over them.
        super.render(g, mouseX, mouseY, partialTick);
        g.drawCenteredString(font, title.getString(), width / 2, 10, 0xFFFF9900);
        List<PaletteLibrary.Palette> palettes = PaletteLibrary.all();
        for (int i = 0; i < palettes.size(); i++) {
            palettes.get(i).render(g, font, 20, 32 + i * PaletteLibrary.ROW_H, width - 40, false);
        }
    }

    /** Escape, like the back button, returns to the studio rather than to the game. */
    @Override
    public void onClose() {
        minecraft.setScreen(previous instanceof ArchitectStudioScreen ? previous : new ArchitectStudioScreen());
    }
}
