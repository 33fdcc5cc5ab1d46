/*
 * Checks the palette picker, the dock's chip weights and the Palette Studio round trip by driving
 * a real studio through StudioHarness. Each test builds its own harness on a temporary game
 * directory, sends clicks, keys and typed characters, and then reads the studio's private fields
 * by name to see what changed. Rows to click are found from texts(), which records where each
 * string was drawn in a frame with the pointer at (-1, -1), outside the screen.
 */
package com.example.blockfinder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.blockfinder.architect.model.VoxelVolume;
import com.example.blockfinder.architect.ui.MultiPaletteDock;
import com.example.blockfinder.architect.ui.PalettePickerModal;
import com.example.blockfinder.screen.BlockFinderScreen;

import java.io.File;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

class PaletteTest {
    /**
     * A fresh temporary game directory for each test, so files a studio writes in one test never
     * show up in another.
     */
    @TempDir
    File dir;

    @Test
    void pickerOpensSearchesAndFillsTheSlot() {
        StudioHarness h = new StudioHarness(dir);
        String castle = PaletteLibrary.all().get(0).name();
        // Key 2 opens the picker. The "2" typed right after it must not become search text, or the
        // castle palette would be filtered out and the check below would fail.
        h.key(GLFW.GLFW_KEY_2, 0);
        h.type("2"); // the key's own character, which is no search
        assertInstanceOf(PalettePickerModal.class, h.field("activeModal"));
        assertTrue(h.texts(-1, -1).containsKey(castle));
        h.key(GLFW.GLFW_KEY_ESCAPE, 0);
        assertNull(h.field("activeModal"));

        h.click(205, 333, 0); // the first slot of the empty dock
        assertInstanceOf(PalettePickerModal.class, h.field("activeModal"));
        // The library is searched in lower case while the modal is typed in upper case, so the
        // click below only finds a desert row if the picker's match ignores case.
        PaletteLibrary.Palette desert = PaletteLibrary.search("desert").get(0);
        assertTrue(h.texts(-1, -1).containsKey(castle));
        h.type("DESERT");
        Map<String, int[]> shown = h.texts(-1, -1);
        assertFalse(shown.containsKey(castle));
        // One more letter leaves no palette, so the picker shows its no-match line; Backspace then
        // puts the query back to DESERT.
        h.type("x");
        assertTrue(h.texts(-1, -1).containsKey(I18n.get("architect.palette.picker_no_match")));
        h.key(GLFW.GLFW_KEY_BACKSPACE, 0);

        // The row position comes from the frame drawn before the extra letter, and it holds again
        // once Backspace restores the same query.
        int[] at = shown.get(desert.name());
        h.click(at[0], at[1], 0);
        assertNull(h.field("activeModal"));
        MultiPaletteDock dock = h.field("paletteDock");
        assertEquals(desert.name(), dock.getSlot(0).label);
        assertEquals(desert.blocks, dock.getSlot(0).blocks);
        // Picking a palette also makes its first block the dock's active block.
        assertSame(desert.blocks.get(0), dock.getActiveBlockState().getBlock());
    }

    @Test
    void chipWeightsRiseAndFallButNotBelowOne() {
        // One right click (button 1) on the chip raises the weight to 2. The two Shift-scrolls
        // down must then end at 1, so the second scroll stops at that floor instead of reaching 0.
        StudioHarness h = new StudioHarness(dir);
        MultiPaletteDock dock = h.field("paletteDock");
        dock.setSlotPalette(0, "one", List.of(Blocks.CHISELED_STONE_BRICKS));
        // One chip: the dock is 167 wide, centred at x 236; its chip starts 110 further in.
        h.click(356, 332, 1);
        assertEquals(2, WorldEditExporter.getWeight(Blocks.CHISELED_STONE_BRICKS));
        h.hold(GLFW.GLFW_MOD_SHIFT, true);
        h.studio.mouseScrolled(356, 332, -1);
        h.studio.mouseScrolled(356, 332, -1);
        h.hold(GLFW.GLFW_MOD_SHIFT, false);
        assertEquals(1, WorldEditExporter.getWeight(Blocks.CHISELED_STONE_BRICKS));
    }

    @Test
    void paletteStudioListsThePalettesAndReturnsToTheSameStudio() {
        StudioHarness h = new StudioHarness(dir);
        VoxelVolume volume = h.field("volume");
        BlockState brick = Blocks.BRICKS.defaultBlockState();
        volume.setBlock(2, 0, 2, brick);
        // The Palette Studio remembers the screen that was showing when it was built, which here
        // is this studio.
        h.click(h.field("btnPaletteStudio"), 0);
        BlockFinderScreen studio = assertInstanceOf(BlockFinderScreen.class, h.mc.screen);
        assertTrue(h.texts(-1, -1).keySet().containsAll(PaletteLibrary.all().stream().map(PaletteLibrary.Palette::name).toList()));

        // The back button is the only widget the Palette Studio's init adds, so it is child 0.
        AbstractWidget back = studio.children().get(0);
        h.click(back, 0);
        assertSame(h.studio, h.mc.screen);
        assertSame(volume, h.field("volume"));
        assertEquals(brick, volume.getBlock(2, 0, 2));
        // Every studio shares the canvas, so the brick is removed here to keep it out of later
        // tests.
        volume.clear();
    }
}
