/*
 * Checks that the studio's project manager saves the canvas, reloads it, writes an autosave, and
 * deletes files, all through modal clicks and typed names. Each test empties the shared canvas
 * with canvas(), opens the modal with open(), and then clicks Save or a list row at offsets
 * measured from the modal's x, y and listTop fields. Files are written under architect_projects in
 * the test's temporary game directory, so the modal's project list holds only what that test
 * wrote. Failures are checked through the modal's message field and the canvas, which must stay
 * unchanged.
 */
package com.example.blockfinder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.blockfinder.architect.model.VoxelVolume;
import com.example.blockfinder.architect.ui.ProjectManagerModal;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.SlabType;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProjectsTest {
    /**
     * Because this directory is fresh, the project list starts empty, and the exact lists asserted
     * below depend on that.
     */
    @TempDir
    File dir;

    @Test
    void savedCanvasComesBackAfterClearAndLoad() {
        StudioHarness h = new StudioHarness(dir);
        VoxelVolume v = canvas(h, 24);
        BlockState stair = Blocks.STONE_STAIRS.defaultBlockState()
                .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.EAST)
                .setValue(BlockStateProperties.HALF, Half.TOP);
        BlockState slab = Blocks.STONE_SLAB.defaultBlockState().setValue(BlockStateProperties.SLAB_TYPE, SlabType.TOP);
        // (23, 23, 23) is the last cell of a 24-sided canvas, so the reload only passes if the
        // saved file keeps the canvas size as well as the voxels.
        v.setBlock(23, 23, 23, stair);
        v.setBlock(5, 0, 7, slab);
        ProjectManagerModal m = open(h);
        h.type("Tower 1");
        clickSave(h, m);
        // The typed name becomes the file name, with .json added, under architect_projects in the
        // game directory.
        assertTrue(Files.exists(dir.toPath().resolve("architect_projects/Tower 1.json")));
        // The canvas is shrunk to 16 and emptied, its own stone included. The load must therefore
        // restore the size and all three voxels: the stone, the stair and the slab.
        canvas(h, 16).clear();
        clickRow(h, m, 0, false);
        assertNull(h.field("activeModal"));
        assertEquals(List.of(24, 24, 24, 3), List.of(v.getSizeX(), v.getSizeY(), v.getSizeZ(), v.getVoxelCount()));
        // assertSame holds because block states are shared instances, one per property
        // combination. Loading has to resolve facing and half back to that exact state.
        assertSame(stair, v.getBlock(23, 23, 23));
        assertSame(slab, v.getBlock(5, 0, 7));
        assertSame(Blocks.STONE.defaultBlockState(), v.getBlock(1, 1, 1));
    }

    @Test
    void closingTheStudioLeavesAnAutosaveThatLoads() {
        StudioHarness h = new StudioHarness(dir);
        VoxelVolume v = canvas(h, 16);
        // Leaving the studio writes the autosave. Clearing the canvas afterwards shows that the
        // stone restored at the end comes from that file.
        h.mc.setScreen(null);
        v.clear();
        h.mc.setScreen(h.studio);
        ProjectManagerModal m = open(h);
        assertEquals(List.of("autosave"), StudioHarness.get(m, "projects"));
        clickRow(h, m, 0, false);
        assertSame(Blocks.STONE.defaultBlockState(), v.getBlock(1, 1, 1));
    }

    @Test
    void refusalsAndFailuresAreToldOnTheModalAndDeleteRemovesTheFile() throws Exception {
        StudioHarness h = new StudioHarness(dir);
        VoxelVolume v = canvas(h, 16);
        Path broken = dir.toPath().resolve("architect_projects/broken.json");
        Files.createDirectories(broken.getParent());
        Files.writeString(broken, "{\"sizeX\": 4, \"voxels\": [{\"x\"");
        ProjectManagerModal m = open(h);
        // Nothing has been typed yet, so the save is refused with the empty-name message.
        clickSave(h, m);
        assertEquals(I18n.get("architect.projects.msg_name_empty"), StudioHarness.get(m, "message"));
        h.type("../evil");
        clickSave(h, m);
        assertEquals(I18n.get("architect.projects.msg_name_invalid"), StudioHarness.get(m, "message"));
        // The refused names wrote nothing, so the only file listed is still the broken one.
        assertEquals(List.of("broken"), StudioHarness.get(m, "projects"));

        // Cut-off JSON, then a size too large to allocate: both are refused and keep the canvas.
        for (String json : List.of("", "{\"sizeX\": 2000, \"sizeY\": 2000, \"sizeZ\": 2000, \"voxels\": []}")) {
            if (!json.isEmpty()) {
                Files.writeString(broken, json);
            }
            clickRow(h, m, 0, false);
            assertEquals(I18n.get("architect.projects.msg_load_failed", "broken"), StudioHarness.get(m, "message"));
            // A failed load keeps the modal open with its message, and the 16-sided canvas with
            // its single stone stays as it was.
            assertSame(m, h.field("activeModal"));
            assertEquals(List.of(16, 1), List.of(v.getSizeX(), v.getVoxelCount()));
        }

        // The delete button on row 0 removes the file from disk and the row from the list.
        clickRow(h, m, 0, true);
        assertFalse(Files.exists(broken));
        assertEquals(List.of(), StudioHarness.get(m, "projects"));
    }

    /** Empties the shared canvas to size³ with one stone at (1,1,1). */
    private static VoxelVolume canvas(StudioHarness h, int size) {
        // emptyCanvas clears the shared volume and then resizes it, so the stone is the only
        // voxel.
        VoxelVolume v = h.emptyCanvas(size);
        v.setBlock(1, 1, 1, Blocks.STONE.defaultBlockState());
        return v;
    }

    private static ProjectManagerModal open(StudioHarness h) {
        h.click(h.field("btnProjects"), 0);
        ProjectManagerModal m = h.field("activeModal");
        assertNotNull(m);
        return m;
    }

    private static void clickSave(StudioHarness h, ProjectManagerModal m) {
        // The Save button is clicked 60 left of x + 300 and 28 below the modal's top, the same
        // right-hand reference that clickRow uses.
        h.click(StudioHarness.<Integer>get(m, "x") + 300 - 60, StudioHarness.<Integer>get(m, "y") + 28, 0);
    }

    private static void clickRow(StudioHarness h, ProjectManagerModal m, int row, boolean delete) {
        // Rows are 18 apart, so row 0 is clicked at listTop + 4 and row 1 at listTop + 22. Load
        // sits 106 and Delete 56 left of x + 300.
        h.click(StudioHarness.<Integer>get(m, "x") + 300 - (delete ? 56 : 106), StudioHarness.<Integer>get(m, "listTop") + row * 18 + 4, 0);
    }
}
