/*
 * Builds a world floor of 40 stone blocks, 10 by 4, at A with one plank 4 above its far x corner,
 * aims the player at A and opens the import dialog with size 10, 5, 4 typed, so the region holds
 * 41 blocks. Tests press dialog controls at offsets from the dialog corner. They then check the
 * canvas after imports with the rotation, resize and air options, the error text drawn for bad
 * fields, and the live in-world region that key events on the NeoForge bus move and resize and
 * that Enter imports.
 */
package com.example.blockfinder;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.blockfinder.architect.hologram.WorldImportManager;
import com.example.blockfinder.architect.model.VoxelVolume;
import com.mojang.blaze3d.vertex.PoseStack;

import java.io.File;
import java.util.Set;

import net.minecraft.client.Camera;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

/** The 📥 dialog and the live region, on a 10×1×4 stone floor with one plank at its top far corner. */
class WorldImportTest {
    private static final BlockPos A = new BlockPos(100, 64, 200);
    // The dialog's corner in the 640×360 studio.
    private static final int MX = 188, MY = 108;

    @TempDir
    File dir;
    StudioHarness h;
    VoxelVolume canvas;

    @BeforeEach
    void openDialog() {
        h = new StudioHarness(dir);
        for (int x = 0; x < 10; x++) {
            for (int z = 0; z < 4; z++) h.mc.level.setBlock(A.offset(x, 0, z), Blocks.STONE.defaultBlockState(), 3);
        }
        h.mc.level.setBlock(A.offset(9, 4, 0), Blocks.OAK_PLANKS.defaultBlockState(), 3);
        h.mc.hitResult = new BlockHitResult(new Vec3(100.5, 65, 200.5), Direction.UP, A, false);
        canvas = h.emptyCanvas(16);
        h.click(h.field("btnImportWorld"), 0);
        // The anchor comes from the looked-at block; only the size is typed.
        set(3, "10");
        set(4, "5");
        set(5, "4");
    }

    void set(int field, String text) {
        // Fields sit three to a row, 60 pixels apart, with rows 20 apart; field 0 is anchor X and
        // fields 3 to 5 are the size, so field 4, size Y, is clicked at (188 + 85 + 60, 108 + 29 +
        // 20) = (333, 157).
        h.click(MX + 85 + field % 3 * 60, MY + 29 + field / 3 * 20, 0);
        // Nine backspaces empty the field before the new text is typed.
        for (int i = 0; i < 9; i++) h.key(GLFW.GLFW_KEY_BACKSPACE, 0);
        h.type(text);
    }

    /** A click on the dialog; "Adjust in world" closes the studio, so no release follows. */
    void press(int dx, int dy) {
        h.frame(MX + dx + 2, MY + dy + 2);
        h.studio.mouseClicked(MX + dx + 2, MY + dy + 2, 0);
    }

    Set<String> drawn() {
        return h.texts(0, 0).keySet();
    }

    void key(int key, int mods) {
        // Keys for the live region are posted as bus events and followed by a client tick, rather
        // than sent to the studio.
        NeoForge.EVENT_BUS.post(new InputEvent.Key(key, GLFW.GLFW_PRESS, mods));
        h.mc.tick();
    }

    int[] size() {
        return new int[] {canvas.getSizeX(), canvas.getSizeY(), canvas.getSizeZ()};
    }

    @Test
    void importTurnsTheBuildingIntoAResizedCanvasAndOneUndoTakesItOut() {
        press(80, 63); // 90°
        press(8, 122);
        assertNull(h.field("activeModal"));
        // At 90 degrees the 10 by 4 footprint lies as 4 by 10 and auto-resize fits the canvas to
        // it; the plank at world offset (9, 4, 0) lands at canvas (3, 4, 9).
        assertArrayEquals(new int[] {4, 5, 10}, size());
        assertEquals(41, canvas.getVoxelCount());
        assertEquals(Blocks.OAK_PLANKS, canvas.getBlock(3, 4, 9).getBlock());
        assertEquals(I18n.get("architect.world_import.imported_chat", 41),
                h.mc.gui.getChat().getMessages().get(h.mc.gui.getChat().getMessages().size() - 1).getString());
        h.key(GLFW.GLFW_KEY_Z, GLFW.GLFW_MOD_CONTROL);
        assertEquals(0, canvas.getVoxelCount());
    }

    @Test
    void withoutAutoResizeOutsideCellsAreSkippedAndAirOverwritesWhenNotIgnored() {
        canvas.resize(8, 8, 8);
        canvas.setBlock(0, 1, 0, Blocks.BRICKS.defaultBlockState());
        press(8, 84); // ignore air off
        press(134, 84); // auto-resize off
        press(8, 122);
        assertArrayEquals(new int[] {8, 8, 8}, size());
        // The canvas stays 8 cubed, so only the 8 by 4 stones with x below 8 land, which is 32,
        // and the plank at x 9 is skipped; the air above the floor overwrites the brick at (0, 1,
        // 0).
        assertEquals(32, canvas.getVoxelCount());
        assertTrue(canvas.getBlock(0, 1, 0).isAir());
        h.key(GLFW.GLFW_KEY_Z, GLFW.GLFW_MOD_CONTROL);
        assertEquals(Blocks.BRICKS, canvas.getBlock(0, 1, 0).getBlock());
        // One undo brings the brick back and removes the 32 stones.
        assertEquals(1, canvas.getVoxelCount());
    }

    @Test
    void aBadFieldOrNoLevelIsRefusedOnTheDialog() {
        set(4, "");
        press(8, 122);
        assertTrue(drawn().contains(I18n.get("architect.world_import.bad_number",
                I18n.get("architect.world_import.size"), "Y")));
        set(4, "5");
        set(0, "1x");
        // The anchor check also runs on the adjust-in-world button at (82, 122).
        press(82, 122);
        assertTrue(drawn().contains(I18n.get("architect.world_import.bad_number",
                I18n.get("architect.world_import.anchor"), "X")));
        set(0, "100");
        h.mc.level = null;
        press(8, 122);
        assertTrue(drawn().contains(I18n.get("architect.world_import.no_level")));
        assertNotNull(h.field("activeModal"));
        assertEquals(0, canvas.getVoxelCount());
        // With no level the dialog stays open, and neither the canvas nor the live region changes.
        assertFalse(WorldImportManager.isActive());
    }

    @Test
    void adjustInWorldRunsTheRegionThroughTheModsEventsAndEnterImports() {
        // Starting the mod registers the handlers that the posted key and render events reach.
        StudioHarness.startMod();
        press(82, 122);
        assertNull(h.mc.screen);
        assertTrue(WorldImportManager.isActive());
        assertEquals(41, WorldImportManager.getCachedNonAirCount());
        // The player faces south, so Up steps the box one block +Z and leaves the plank behind.
        key(GLFW.GLFW_KEY_UP, 0);
        assertEquals(A.offset(0, 0, 1), WorldImportManager.getAnchorPos());
        // The box now covers z 1 to 4 of the floor, which is 3 rows of 10, so 30 stones;
        // Shift+Left then trims the width to 9, leaving 27.
        assertEquals(30, WorldImportManager.getCachedNonAirCount());
        key(GLFW.GLFW_KEY_LEFT, GLFW.GLFW_MOD_SHIFT);
        assertEquals(27, WorldImportManager.getCachedNonAirCount());

        StudioHarness.TextRecorder hud = new StudioHarness.TextRecorder(h.mc);
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(hud));
        assertTrue(hud.texts.containsKey(I18n.get("architect.world_import.live_hud_telemetry", 100, 64, 201, 9, 5, 4, 0, 27)));
        double[] at = new double[3];
        PoseStack pose = new PoseStack() {
            @Override
            public void translate(double x, double y, double z) {
                at[0] = x; at[1] = y; at[2] = z;
            }
        };
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS,
                pose, 0f, new Camera(new Vec3(90, 70, 190), 0, 0)));
        // The override keeps the last translate call's arguments, which are the anchor minus the
        // camera: (100 − 90, 64 − 70, 201 − 190) = (10, −6, 11).
        assertArrayEquals(new double[] {10, -6, 11}, at);

        key(GLFW.GLFW_KEY_ENTER, 0);
        assertFalse(WorldImportManager.isActive());
        assertSame(h.studio, h.mc.screen);
        // Enter imports the trimmed region into the same studio instance, now 9 × 5 × 4 with 27
        // voxels, as one undo step.
        assertArrayEquals(new int[] {9, 5, 4}, size());
        assertEquals(27, canvas.getVoxelCount());
        h.key(GLFW.GLFW_KEY_Z, GLFW.GLFW_MOD_CONTROL);
        assertEquals(0, canvas.getVoxelCount());
    }
}
