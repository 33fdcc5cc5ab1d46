/*
 * Drives each studio tool the way a user would, through the harness's clicks, drags, key presses
 * and held modifiers on an empty 16-cell canvas, then checks the voxels, undo and redo, and the
 * tool manager's staged state. Screen points come from at(), which rebuilds the viewport transform
 * from the studio's own camera fields and projects a cell point. ray() casts back through the
 * inverse of that same matrix, so clicks and rays match the camera the studio currently holds.
 * Setup clears the placement animations and releases Shift, Control and Alt, so no state carries
 * over from one test to the next.
 */
package com.example.blockfinder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.lwjgl.glfw.GLFW.*;

import com.example.blockfinder.architect.engine.PlacementAnimator;
import com.example.blockfinder.architect.engine.RaycastEngine;
import com.example.blockfinder.architect.engine.VoxelHitResult;
import com.example.blockfinder.architect.model.VoxelVolume;
import com.example.blockfinder.architect.tools.ToolManager;
import com.example.blockfinder.architect.ui.MultiPaletteDock;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each tool driven by clicks and keys on the studio, and the viewport ray. */
class ToolsTest {
    @TempDir
    File dir;
    StudioHarness h;
    VoxelVolume v;
    ToolManager tm;

    @BeforeEach
    void open() {
        h = new StudioHarness(dir);
        v = h.emptyCanvas(16);
        PlacementAnimator.clear();
        tm = h.field("toolManager");
        h.hold(GLFW_MOD_SHIFT | GLFW_MOD_CONTROL | GLFW_MOD_ALT, false);
    }

    /** The viewport's forward transform at the studio's current camera. */
    Matrix4f modelView() {
        float zoom = h.field("dioramaZoom");
        // The scale is 100 over the canvas width, times zoom, so a 16-wide canvas at zoom 1 gives
        // 6.25; the other arguments are read from the studio, so the matrix matches its current
        // view.
        return RaycastEngine.buildModelView(320, 180, h.field("dioramaYaw"), h.field("dioramaPitch"), 100f / v.getSizeX() * zoom,
                h.field("dioramaPanX"), h.field("dioramaPanY"), v);
    }

    /** Screen point of (x+.5, y, z+.5): the ground cell at y, or the top of the voxel below y. */
    int[] at(int x, int y, int z) {
        Vector3f p = modelView().transformPosition(new Vector3f(x + .5f, y, z + .5f));
        return new int[] {Math.round(p.x), Math.round(p.y)};
    }

    void click(int[] p, int button) {
        h.click(p[0], p[1], button);
    }

    void cube(int x0, int y0, int z0, int x1, int y1, int z1) {
        for (int x = x0; x <= x1; x++) for (int y = y0; y <= y1; y++) for (int z = z0; z <= z1; z++) v.setBlock(x, y, z, Blocks.STONE.defaultBlockState());
    }

    void palette(Block... blocks) {
        h.<MultiPaletteDock>field("paletteDock").setSlotPalette(0, "t", List.of(blocks));
    }

    void radiusUp() {
        // Control with an upward scroll raises the tool radius one step: the eraser below works at
        // radius 1 after one call and the spray at radius 2 after two.
        h.hold(GLFW_MOD_CONTROL, true);
        h.studio.mouseScrolled(320, 180, 1.0);
        h.hold(GLFW_MOD_CONTROL, false);
    }

    VoxelHitResult ray(int[] p, int layer) {
        // The layer is a slice height, with -1 for none; cells above the slice are passed through.
        return RaycastEngine.raycastWithInverse(p[0], p[1], modelView().invert(), 0, v, layer);
    }

    @Test
    void rayHitsTheVoxelFaceTheGroundOrNothingAndSkipsCellsAboveTheSlice() {
        v.setBlock(5, 3, 5, Blocks.STONE.defaultBlockState());
        // Aiming at y 4 over (5, 5) hits the top face of the voxel at y 3, so the placement cell
        // is the one above it.
        VoxelHitResult hit = ray(at(5, 4, 5), -1);
        assertEquals(List.of(VoxelHitResult.HitType.VOXEL, 5, 3, 5, Direction.UP, 5, 4, 5),
                List.of(hit.type, hit.hitX, hit.hitY, hit.hitZ, hit.hitFace, hit.placeX, hit.placeY, hit.placeZ));
        hit = ray(at(10, 0, 3), -1);
        assertEquals(List.of(VoxelHitResult.HitType.GROUND, 10, 0, 3), List.of(hit.type, hit.placeX, hit.placeY, hit.placeZ));
        assertFalse(ray(new int[] {2, 60}, -1).isHit());
        cube(0, 6, 0, 15, 6, 15);
        // A full stone layer at y 6 now stands between the camera and that voxel, so the ray stops
        // at y 6; with slice 4 it passes through the layer to (5, 3, 5) again.
        assertEquals(6, ray(at(5, 4, 5), -1).hitY);
        hit = ray(at(5, 4, 5), 4);
        assertEquals(List.of(5, 3, 5), List.of(hit.hitX, hit.hitY, hit.hitZ));
    }

    @Test
    void pencilPlacesDragsUndoesRedoesAndMaskReplacesTheHitVoxel() throws InterruptedException {
        long before = System.currentTimeMillis();
        click(at(4, 0, 4), 0);
        assertSame(Blocks.STONE, v.getBlock(4, 0, 4).getBlock());
        assertTrue(PlacementAnimator.getScale(4, 0, 4, before) < 1 && PlacementAnimator.getScale(5, 0, 4, before) == 1);
        int[] p = at(6, 0, 4);
        h.frame(p[0], p[1]);
        h.studio.mouseClicked(p[0], p[1], 0);
        for (int x = 7; x <= 8; x++) {
            Thread.sleep(80);
            p = at(x, 0, 4);
            h.frame(p[0], p[1]);
            h.studio.mouseDragged(p[0], p[1], 0, 0, 0);
        }
        // The stroke adds cells 6, 7 and 8, which with the first click makes 4 voxels; one undo
        // then takes away only one of them.
        h.studio.mouseReleased(p[0], p[1], 0);
        assertEquals(4, v.getVoxelCount());
        h.key(GLFW_KEY_Z, GLFW_MOD_CONTROL);
        assertEquals(3, v.getVoxelCount());
        h.key(GLFW_KEY_Y, GLFW_MOD_CONTROL);
        assertEquals(4, v.getVoxelCount());
        palette(Blocks.OAK_PLANKS);
        h.key(GLFW_KEY_M, 0);
        // With mask on (M), clicking the top face of (4, 0, 4) replaces that voxel with planks
        // instead of placing above it; the right click then removes it, taking the count from 4 to
        // 3.
        click(at(4, 1, 4), 0);
        assertSame(Blocks.OAK_PLANKS, v.getBlock(4, 0, 4).getBlock());
        click(at(4, 1, 4), 1);
        assertEquals(3, v.getVoxelCount());
    }

    @Test
    void eraserRemovesTheBallAroundTheHitVoxel() {
        cube(6, 0, 6, 8, 2, 8);
        h.key(GLFW_KEY_X, 0);
        radiusUp();
        click(at(7, 3, 7), 0);
        // Radius 1 takes the 3x3x3 ball less its corners: 9 cells on the top layer, 5 below.
        assertEquals(27 - 14, v.getVoxelCount());
        // (6, 2, 6) goes with the full 3x3 middle layer, while (6, 1, 6), a corner of the layer
        // below, survives.
        assertTrue(v.isSolid(6, 1, 6) && !v.isSolid(7, 1, 7) && !v.isSolid(6, 2, 6));
    }

    @Test
    void brushInSurfaceScopeRepaintsTheClickedFace() {
        cube(6, 0, 6, 8, 2, 8);
        palette(Blocks.OAK_PLANKS);
        h.key(GLFW_KEY_B, 0);
        // The second B switches the brush to surface scope; clicking the top face of the corner
        // cell (8, 2, 6) then repaints the whole 3x3 top face and nothing else, giving nine
        // planks, all at y 2.
        h.key(GLFW_KEY_B, 0);
        click(at(8, 3, 6), 0);
        List<Integer> planksY = v.getAllVoxels().stream().filter(e -> e.state.getBlock() == Blocks.OAK_PLANKS).map(e -> e.y).toList();
        assertEquals(Collections.nCopies(9, 2), planksY);
    }

    @Test
    void sprayScattersThePaletteOverExposedCellsOnly() {
        cube(4, 0, 4, 8, 4, 8);
        palette(Blocks.RED_WOOL, Blocks.OAK_PLANKS);
        h.key(GLFW_KEY_S, 0);
        radiusUp();
        radiusUp();
        click(at(6, 5, 6), 0);
        // Of the 51 cells in the radius-2 ball, 33 lie on the cube's surface; even in the single
        // colour mode they get a mix of the palette.
        List<Block> sprayed = v.getAllVoxels().stream().map(e -> e.state.getBlock()).filter(b -> b != Blocks.STONE).toList();
        assertEquals(33, sprayed.size());
        assertEquals(Set.of(Blocks.RED_WOOL, Blocks.OAK_PLANKS), Set.copyOf(sprayed));
        assertSame(Blocks.STONE, v.getBlock(6, 3, 6).getBlock());
    }

    @Test
    void boxIsStagedPreviewedAndBuiltSolidOrHollowOnA32Canvas() {
        v.resize(32, 32, 32);
        h.key(GLFW_KEY_F, 0);
        click(at(2, 0, 2), 0);
        click(at(6, 0, 6), 0);
        assertEquals(ToolManager.BoxStage.EXTRUDE_HEIGHT, tm.getBoxStage());
        h.key(GLFW_KEY_E, 0);
        h.key(GLFW_KEY_E, 0);
        int[] p = at(6, 0, 6);
        h.frame(p[0], p[1]);
        // After two E presses the bounds run from y 0 to 2, so the solid box holds 5 × 3 × 5 = 75
        // cells, and the preview lists exactly the cells that are then built.
        assertEquals(List.of(2, 0, 2, 6, 2, 6), Arrays.stream(tm.getActiveBoxBounds(v)).boxed().toList());
        assertEquals(75, tm.getPreviewVoxels(null, v).size());
        click(p, 0);
        assertEquals(75, v.getVoxelCount());
        h.key(GLFW_KEY_Z, GLFW_MOD_CONTROL);
        assertEquals(0, v.getVoxelCount());
        // Shift inverts the stored solid flag for the whole stage.
        h.hold(GLFW_MOD_SHIFT, true);
        click(at(2, 0, 2), 0);
        click(at(6, 0, 6), 0);
        assertTrue(tm.isEffectiveHollow() && !tm.isBoxHollow());
        h.key(GLFW_KEY_E, 0);
        h.key(GLFW_KEY_E, 0);
        click(p, 0);
        h.hold(GLFW_MOD_SHIFT, false);
        // Hollow leaves out the 3 × 1 × 3 core, 9 cells, centred on (4, 1, 4).
        assertEquals(75 - 9, v.getVoxelCount());
        assertFalse(v.isSolid(4, 1, 4));
    }

    @Test
    void aMaskedBoxAndASprayBoxStartedOnATopFaceReachTheTopUnderThePointer() {
        cube(0, 0, 0, 15, 0, 15);
        int[] p = at(6, 1, 6);
        h.key(GLFW_KEY_F, 0);
        h.key(GLFW_KEY_M, 0);
        for (int i = 0; i < 2; i++) {
            click(at(2, 1, 2), 0);
            h.frame(p[0], p[1]);
            // With mask on, the box stays in the floor's own layer, y 0, reaching from the start
            // voxel to the voxel under the pointer; Escape drops the stage, and the two S presses
            // switch to the spray tool for the second pass.
            assertEquals(List.of(2, 0, 2, 6, 0, 6), Arrays.stream(tm.getActiveBoxBounds(v)).boxed().toList());
            h.key(GLFW_KEY_ESCAPE, 0);
            h.key(GLFW_KEY_S, 0);
            h.key(GLFW_KEY_S, 0);
        }
    }

    @Test
    void primitiveBuildsWhatItsPreviewShowsInsideTheBoxAndItsHeightSnapsToAHoveredVoxel() {
        cube(12, 0, 2, 12, 4, 2);
        h.key(GLFW_KEY_G, 0);
        click(at(2, 0, 2), 0);
        click(at(8, 0, 6), 0);
        int[] tower = at(12, 5, 2);
        h.frame(tower[0], tower[1]);
        // Hovering the top of the five-high tower at x 12 snaps the height target to that tower's
        // top voxel, y 4.
        assertTrue(tm.isSnapActive() && tm.getExtrudeTargetY() == 4);
        for (int i = 0; i < 3; i++) h.key(GLFW_KEY_E, 0);
        int[] p = at(8, 0, 6);
        h.frame(p[0], p[1]);
        int previewed = tm.getPreviewPlacements(null, Blocks.STONE.defaultBlockState(), null, v).size();
        click(p, 0);
        assertTrue(previewed > 7 * 5);
        assertEquals(previewed + 5, v.getVoxelCount());
        // Every voxel is either one of the tower's five at x 12 or inside the 7 × 5 footprint no
        // higher than y 3, and the total equals the preview plus those 5; building also returns
        // the tool to idle.
        assertTrue(v.getAllVoxels().stream().allMatch(e -> e.x == 12 || e.x >= 2 && e.x <= 8 && e.y <= 3 && e.z >= 2 && e.z <= 6));
        assertEquals(ToolManager.BoxStage.IDLE, tm.getBoxStage());
    }

    @Test
    void lineFillsTheCellsBetweenItsTwoClicksAndEscapeCancelsAStart() {
        h.key(GLFW_KEY_L, 0);
        click(at(2, 0, 2), 0);
        h.key(GLFW_KEY_ESCAPE, 0);
        assertFalse(tm.hasFirstPoint());
        click(at(2, 0, 2), 0);
        click(at(8, 0, 5), 0);
        assertEquals(7, v.getVoxelCount());
        // The line spans 7 cells along x, from 2 to 8, while z climbs 3; halfway, at x 5, z is
        // 3.5, and the cell kept is z 4.
        assertTrue(v.isSolid(2, 0, 2) && v.isSolid(5, 0, 4) && v.isSolid(8, 0, 5));
    }

    @Test
    void pushPullGrowsTheFaceRegionOutwardAndCarvesItInward() {
        cube(6, 0, 6, 8, 0, 8);
        v.setBlock(8, 1, 8, Blocks.OAK_PLANKS.defaultBlockState());
        h.key(GLFW_KEY_E, 0);
        click(at(6, 1, 6), 0);
        h.key(GLFW_KEY_E, 0);
        h.key(GLFW_KEY_E, 0);
        click(at(6, 1, 6), 0);
        // The planks block covers one cell of the face, so 8 columns grow by 2.
        assertEquals(10 + 16, v.getVoxelCount());
        click(at(6, 3, 6), 0);
        h.key(GLFW_KEY_Q, 0);
        int[] p = at(6, 3, 6);
        h.frame(p[0], p[1]);
        // Clicking the raised top at y 3 picks the new face; one Q gives depth -1, so the preview
        // carves and the click removes that face's 8 cells.
        assertTrue(tm.getPushPullDepth() == -1 && tm.isPreviewCarving());
        click(p, 0);
        assertEquals(26 - 8, v.getVoxelCount());
        h.key(GLFW_KEY_Z, GLFW_MOD_CONTROL);
        assertEquals(26, v.getVoxelCount());
    }

    @Test
    void altLeftDragOrbitsTheCameraInsteadOfPainting() {
        float yaw = h.field("dioramaYaw");
        h.hold(GLFW_MOD_ALT, true);
        h.drag(320, 200, 440, 200, 0);
        // A 120-pixel Alt drag turns the yaw by 90 degrees, 0.75 degrees per pixel, and places
        // nothing.
        assertEquals(yaw + 90f, h.<Float>field("dioramaYaw"), 0.01f);
        assertEquals(0, v.getVoxelCount());
    }

    @Test
    void aClickOverTheHudNeverEdits() {
        h.drag(320, 100, 320, 260, 2);
        int[] p = {320, 355};
        assertTrue(ray(p, -1).isHit());
        click(p, 0);
        // After the middle-button drag, a ray at (320, 355) does reach the canvas, yet the click
        // there sets no hit and places nothing, so a missed ray is not why the click does nothing.
        assertFalse(h.<VoxelHitResult>field("currentHit").isHit());
        assertEquals(0, v.getVoxelCount());
    }
}
