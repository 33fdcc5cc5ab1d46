/*
 * Drives the studio's SELECT tool through keys, clicks and drags on a 16-sided canvas, and checks
 * the selection manager's floating voxels, the volume and the undo history. Before each test,
 * open() builds a new harness, draws a frame and presses V; the tests below rely on SELECT then
 * being the active tool. screen() and dragCells() project volume cells to screen points using the
 * studio's own camera fields, so the drags still land on the intended cells after the camera is
 * orbited. Modal buttons are found from the modal's private x, y, w and h fields through num().
 */
package com.example.blockfinder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.blockfinder.architect.engine.RaycastEngine;
import com.example.blockfinder.architect.model.VoxelPos;
import com.example.blockfinder.architect.model.VoxelVolume;
import com.example.blockfinder.architect.selection.CadSelectionManager;
import com.example.blockfinder.architect.tools.VoxelTool;
import com.example.blockfinder.architect.ui.CadIconButton;
import com.example.blockfinder.architect.ui.ToolFlyoutMenu;

import java.io.File;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import org.joml.Vector3f;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

/** The SELECT tool, its flyout and the canvas confirmations, driven through the studio. */
class SelectionStudioTest {
    /**
     * One shared default state, so assertSame can check that a block came back unchanged.
     */
    static final BlockState STONE = Blocks.STONE.defaultBlockState();

    @TempDir
    File dir;
    StudioHarness h;
    VoxelVolume vol;
    CadSelectionManager sel;

    @BeforeEach
    void open() {
        h = new StudioHarness(dir);
        vol = h.emptyCanvas(16);
        sel = h.field("selectionManager");
        h.frame(320, 180);
        // V makes SELECT the active tool. The flyout check relies on this, since a second click on
        // the active tool's button is what opens it.
        h.key(GLFW.GLFW_KEY_V, 0);
    }

    @Test
    void movedAndRotatedSelectionCommitsAndOneUndoRestoresIt() {
        BlockState stair = Blocks.OAK_STAIRS.defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH);
        vol.setBlock(2, 0, 2, stair);
        vol.setBlock(2, 0, 3, STONE);
        // Ctrl+A selects every voxel. The arrow, PageUp and R then all act on that one selection
        // while it stays lifted.
        h.key(GLFW.GLFW_KEY_A, GLFW.GLFW_MOD_CONTROL);
        h.key(GLFW.GLFW_KEY_RIGHT, 0);
        h.key(GLFW.GLFW_KEY_PAGE_UP, 0);
        h.key(GLFW.GLFW_KEY_R, 0);
        assertTrue(sel.isLifted());
        // While lifted, the voxels are out of the volume, so the count is 0 until Enter commits
        // them.
        assertEquals(0, vol.getVoxelCount());
        h.key(GLFW.GLFW_KEY_ENTER, 0);
        // Turned clockwise about the low corner (2,2): the north stair lands east of the stone, facing east.
        assertEquals(Direction.EAST, vol.getBlock(4, 1, 2).getValue(BlockStateProperties.HORIZONTAL_FACING));
        assertSame(STONE, vol.getBlock(3, 1, 2));
        assertEquals(2, vol.getVoxelCount());
        // One Ctrl+Z undoes the move, the raise, the turn and the commit together, putting both
        // blocks back in their original cells.
        h.key(GLFW.GLFW_KEY_Z, GLFW.GLFW_MOD_CONTROL);
        assertSame(stair, vol.getBlock(2, 0, 2));
        assertSame(STONE, vol.getBlock(2, 0, 3));
        assertEquals(2, vol.getVoxelCount());
    }

    @Test
    void escapeCancelsALift() {
        vol.setBlock(5, 0, 5, STONE);
        h.key(GLFW.GLFW_KEY_A, GLFW.GLFW_MOD_CONTROL);
        // The arrow key lifts the selection, so Escape has to put the stone back where it was.
        h.key(GLFW.GLFW_KEY_LEFT, 0);
        h.key(GLFW.GLFW_KEY_ESCAPE, 0);
        assertSame(STONE, vol.getBlock(5, 0, 5));
        assertFalse(sel.hasSelection());
        h.key(GLFW.GLFW_KEY_Z, GLFW.GLFW_MOD_CONTROL);
        assertSame(STONE, vol.getBlock(5, 0, 5), "nothing was recorded");
    }

    /** A 3x3x3 cube: its core is hidden from every side, its top centre only from below. */
    @Test
    void marqueeModesFromTwoCameraAngles() {
        for (int x = 7; x <= 9; x++) for (int y = 0; y <= 2; y++) for (int z = 7; z <= 9; z++) vol.setBlock(x, y, z, STONE);
        long top = VoxelPos.pack(8, 2, 8), core = VoxelPos.pack(8, 1, 8), bottom = VoxelPos.pack(8, 0, 8);

        h.drag(240, 90, 400, 240, 0);
        Set<Long> seen = sel.getFloatingVoxels().keySet();
        // 19 = 27 − 2×2×2, the cells on three faces of the cube. The top centre is among them,
        // while the core and the bottom centre are hidden.
        assertEquals(19, seen.size());
        assertTrue(seen.contains(top) && !seen.contains(core) && !seen.contains(bottom));

        // A right-button drag orbits the camera instead of selecting.
        h.drag(320, 290, 320, 210, 1); // orbit to look from below
        h.drag(240, 90, 400, 240, 0);
        seen = sel.getFloatingVoxels().keySet();
        assertTrue(seen.contains(bottom) && !seen.contains(core) && !seen.contains(top));

        // Second click on the active tool's button opens its flyout; the second option is THROUGH_2D.
        CadIconButton select = h.<Map<VoxelTool, CadIconButton>>field("toolButtonMap").get(VoxelTool.SELECT);
        h.click(select, 0);
        ToolFlyoutMenu flyout = h.field("flyoutMenu");
        assertTrue(flyout.isOpen());
        // A frame is drawn with the flyout open before its hover test is asked.
        h.frame(0, 0);
        // 8 right of the button's edge, and 14 + 14 + 4 below its top.
        int ox = select.getX() + select.getWidth() + 8, oy = select.getY() + 14 + 14 + 4;
        assertTrue(flyout.isHovered(ox, oy));
        h.click(ox, oy, 0);
        assertFalse(flyout.isOpen());
        assertSame(CadSelectionManager.SelectMode.THROUGH_2D, sel.getSelectMode());
        h.drag(240, 90, 400, 240, 0);
        // THROUGH_2D takes every cell inside the rectangle, hidden or not, so all 27 are selected,
        // the core included.
        assertEquals(27, sel.getFloatingVoxels().size());

        // Right click opens another tool's flyout; clicking its button again closes it, not reopens.
        CadIconButton brush = h.<Map<VoxelTool, CadIconButton>>field("toolButtonMap").get(VoxelTool.BRUSH);
        // The brush flyout opens with a right click even though SELECT stays the active tool.
        h.click(brush, 1);
        assertTrue(flyout.isOpen());
        h.click(brush, 1);
        assertFalse(flyout.isOpen());
    }

    /** Where a point of the volume is drawn, by the studio's current camera. */
    Vector3f screen(float x, float y, float z) {
        // The camera is rebuilt from the studio's own fields. At zoom 1 the scale is 100 / 16 =
        // 6.25.
        float zoom = h.field("dioramaZoom");
        return RaycastEngine.buildModelView(320, 180, h.field("dioramaYaw"), h.field("dioramaPitch"), 100f / 16 * zoom,
                h.field("dioramaPanX"), h.field("dioramaPanY"), vol).transformPosition(new Vector3f(x, y, z));
    }

    void dragCells(int[] from, int[] to) {
        // Adding .5 aims at each cell's centre, so the projected point falls inside that cell from
        // any angle.
        Vector3f a = screen(from[0] + .5f, from[1] + .5f, from[2] + .5f), b = screen(to[0] + .5f, to[1] + .5f, to[2] + .5f);
        h.drag(a.x, a.y, b.x, b.y, 0);
    }

    @Test
    void clicksAndTheBoxMarqueeFromTwoCameraAngles() {
        int[] a = {4, 0, 4}, b = {10, 0, 10}, c = {6, 0, 12};
        for (int[] p : new int[][]{a, b, c}) vol.setBlock(p[0], p[1], p[2], STONE);
        // A zero-length drag acts as a click on one cell.
        dragCells(a, a);
        h.hold(GLFW.GLFW_MOD_SHIFT, true);
        dragCells(b, b);
        h.hold(GLFW.GLFW_MOD_SHIFT, false);
        assertEquals(Set.of(VoxelPos.pack(4, 0, 4), VoxelPos.pack(10, 0, 10)), sel.getFloatingVoxels().keySet());
        // y = -1 is below the floor, so this click hits the grid under an empty cell and clears
        // the selection.
        dragCells(new int[]{1, -1, 14}, new int[]{1, -1, 14}); // the grid under an empty cell
        assertFalse(sel.hasSelection());

        sel.setSelectMode(CadSelectionManager.SelectMode.BOX_3D);
        for (int turn = 0; turn < 2; turn++) {
            // A box from a to b spans x and z 4..10, which takes a and b but leaves c out at z =
            // 12. A box from c to a spans x 4..6 and z 4..12, which takes a and c and drops b at x
            // = 10. A drag without Shift replaces the selection.
            dragCells(a, b);
            assertEquals(Set.of(VoxelPos.pack(4, 0, 4), VoxelPos.pack(10, 0, 10)), sel.getFloatingVoxels().keySet());
            dragCells(c, a);
            assertEquals(Set.of(VoxelPos.pack(4, 0, 4), VoxelPos.pack(6, 0, 12)), sel.getFloatingVoxels().keySet());
            // The second pass repeats both boxes after this turn, so the result must not depend on
            // the camera.
            h.drag(320, 290, 440, 290, 1); // a quarter turn of the camera
        }
    }

    @Test
    void clearAndShrinkAskFirstAndCancelDoesNothing() {
        vol.resize(32, 32, 32);
        vol.setBlock(20, 20, 20, STONE);
        CadIconButton clear = h.field("btnClear"), dim = h.field("btnDim");
        // Clear asks first. Escape closes the modal without clearing, so the stone at (20, 20, 20)
        // stays.
        h.click(clear, 0);
        assertNotNull(h.field("activeModal"));
        h.key(GLFW.GLFW_KEY_ESCAPE, 0);
        assertNull(h.field("activeModal"));
        assertEquals(1, vol.getVoxelCount());

        // The size button on this 32-sided canvas also opens a modal before it changes anything.
        h.click(dim, 0);
        assertNotNull(h.field("activeModal"));
        Object modal = h.field("activeModal");
        // The Cancel button sits left of Confirm at the panel's foot.
        h.click(num(modal, "x") + num(modal, "w") - 100, num(modal, "y") + num(modal, "h") - 12, 0);
        assertNull(h.field("activeModal"));
        assertEquals(32, vol.getSizeX());

        h.click(clear, 0);
        // Enter confirms the clear.
        h.key(GLFW.GLFW_KEY_ENTER, 0);
        assertEquals(0, vol.getVoxelCount());
    }

    /**
     * StudioHarness.get reads only fields declared by the object's own class, so these names must
     * belong to the modal's class itself.
     */
    static int num(Object o, String name) {
        return StudioHarness.<Integer>get(o, name);
    }
}
