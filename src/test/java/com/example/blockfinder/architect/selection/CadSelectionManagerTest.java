/*
 * Drives CadSelectionManager on a fresh 8×8×8 VoxelVolume and HistoryManager: each test makes
 * selection edits (marquee, select-all, move, duplicate, flip, delete, paint), then checks the
 * blocks, the floating voxels or what one undo restores.
 */
package com.example.blockfinder.architect.selection;

import static com.example.blockfinder.architect.model.VoxelPos.pack;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.example.blockfinder.architect.history.HistoryManager;
import com.example.blockfinder.architect.model.VoxelVolume;
import com.example.blockfinder.architect.tools.ToolManager;

import java.util.List;
import java.util.Set;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;

class CadSelectionManagerTest {
    static final BlockState STONE = Blocks.STONE.defaultBlockState(), DIRT = Blocks.DIRT.defaultBlockState();

    /**
     * JUnit builds a new instance per test, so each test starts with an empty volume, empty
     * history and no selection.
     */
    final VoxelVolume v = new VoxelVolume(8, 8, 8);
    final HistoryManager history = new HistoryManager();
    final CadSelectionManager s = new CadSelectionManager();

    @Test
    void boxMarqueeOrdersItsCornersAddsWithShiftAndClearsWhenEmpty() {
        v.setBlock(1, 1, 1, STONE);
        v.setBlock(3, 2, 1, STONE);
        v.setBlock(5, 5, 5, STONE);
        s.start3DMarquee(3, 2, 1, false, v, history);
        s.update3DMarquee(1, 0, 1);
        // Bounds come back as the min corner then the max corner: start (3,2,1) and end (1,0,1)
        // give x 1..3, y 0..2, z 1.
        assertArrayEquals(new int[]{1, 0, 1, 3, 2, 1}, s.getMarquee3DBounds());
        s.finish3DMarquee(v);
        // Only (1,1,1) and (3,2,1) fall inside that box; (5,5,5) stays out.
        assertEquals(Set.of(pack(1, 1, 1), pack(3, 2, 1)), s.getFloatingVoxels().keySet());
        s.start3DMarquee(5, 5, 5, true, v, history);
        s.finish3DMarquee(v);
        assertEquals(3, s.getFloatingVoxels().size());
        // (0,7,0) holds no block, and without shift the selection ends up empty.
        s.start3DMarquee(0, 7, 0, false, v, history);
        s.finish3DMarquee(v);
        assertFalse(s.hasSelection());
    }

    @Test
    void duplicateFlipAndDeleteAreEachOneUndoableStep() {
        v.setBlock(0, 0, 0, STONE);
        v.setBlock(1, 0, 0, DIRT);
        s.selectAll(v, history);
        s.duplicate(v, history);
        s.translate(0, 1, 0, v);
        // The copy moves up one row, then the flip mirrors it along X within its own x span 0..1,
        // so stone and dirt swap places.
        s.flip(Direction.Axis.X, v);
        s.commit(v, history);
        assertSame(STONE, v.getBlock(0, 0, 0));
        assertSame(DIRT, v.getBlock(0, 1, 0));
        assertSame(STONE, v.getBlock(1, 1, 0));
        // One undo takes back the duplicate together with its move and flip, leaving only the two
        // originals.
        history.undo(v);
        assertEquals(2, v.getVoxelCount());

        s.selectAll(v, history);
        s.translate(1, 0, 0, v);
        s.deleteSelected(v, history);
        assertEquals(0, v.getVoxelCount());
        // Undoing the delete puts the dirt back at x 1, where it sat before the move, not at x 2.
        history.undo(v);
        assertSame(DIRT, v.getBlock(1, 0, 0));
        assertEquals(2, v.getVoxelCount());
    }

    @Test
    void aMoveOffTheCanvasIsRefusedAndAStaleLiftIsDropped() {
        v.setBlock(0, 0, 0, STONE);
        s.selectAll(v, history);
        // x -1 lies outside the volume, so the move is refused and nothing is lifted.
        s.translate(-1, 0, 0, v);
        assertFalse(s.isLifted());
        s.translate(1, 0, 0, v);
        // Clearing the canvas under a lift must not bring the floating voxels back.
        v.clear();
        s.clearSelection(v, history);
        assertEquals(0, v.getVoxelCount());
    }

    @Test
    void paintRepaintsOnlyExposedVoxels() {
        for (int x = 0; x < 3; x++) for (int y = 0; y < 3; y++) for (int z = 0; z < 3; z++) v.setBlock(x, y, z, STONE);
        s.selectAll(v, history);
        // Of the 27 cube voxels only the centre (1,1,1) is covered on all six sides, so 26 are
        // repainted.
        assertEquals(26, s.paintSelectedSurface(new ToolManager(), DIRT, List.of(DIRT), v, history));
        assertSame(STONE, v.getBlock(1, 1, 1));
        assertSame(DIRT, v.getBlock(0, 1, 1));
        history.undo(v);
        assertSame(STONE, v.getBlock(0, 1, 1));
    }
}
