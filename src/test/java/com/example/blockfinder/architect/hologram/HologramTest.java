/*
 * Exercises HologramManager's static state. It covers export from the studio into a build preview,
 * the preview's movement, rotation and snapping keys, progress and wrong-block tracking of a
 * placed project, and the renderer's choice of buffers. It also covers picking blocks from the
 * hologram, the rotation maths, and the visibility, mode and focus controls. Setup clears the
 * project list and resets the private buildPending and focusedIndex fields by reflection, because
 * they survive from one test to the next. placeAtFeet is the common route to a placed project: a
 * fresh preview, P, R presses for quarter turns, then Enter, returning the focused project.
 */
package com.example.blockfinder.architect.hologram;

import static org.junit.jupiter.api.Assertions.*;

import com.example.blockfinder.StudioHarness;
import com.example.blockfinder.architect.model.VoxelVolume;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

class HologramTest {
    @TempDir
    File dir;
    StudioHarness h;

    @BeforeEach
    void setUp() throws ReflectiveOperationException {
        HologramManager.getActiveProjects().clear();
        StudioHarness.declaredField(HologramManager.class, "buildPending").set(null, false);
        StudioHarness.declaredField(HologramManager.class, "focusedIndex").set(null, 0);
        h = new StudioHarness(dir);
    }

    private boolean key(int key) {
        // Keys go straight to the manager as presses, and the result says whether it took the key.
        return HologramManager.handleKeyInput(h.mc, key, GLFW.GLFW_PRESS);
    }

    private void look(BlockPos pos, Direction face) {
        h.mc.hitResult = new BlockHitResult(Vec3.ZERO, face, pos, false);
    }

    /** Places a 2x1x1 canvas (stone, second) at the player's feet with the given quarter turns. */
    private HologramManager.HologramProject placeAtFeet(int turns, Block second) {
        h.mc.setScreen(null);
        VoxelVolume v = new VoxelVolume(2, 1, 1);
        v.setBlock(0, 0, 0, Blocks.STONE.defaultBlockState());
        v.setBlock(1, 0, 0, second.defaultBlockState());
        HologramManager.startBuildPreview(h.mc, "G", v);
        // After P, the first canvas cell sits in the block at the player's feet: with the player
        // at (0.5, 64, 0.5), the stone lands at (0, 64, 0).
        key(GLFW.GLFW_KEY_P);
        for (int i = 0; i < turns; i++) key(GLFW.GLFW_KEY_R);
        key(GLFW.GLFW_KEY_ENTER);
        return HologramManager.getFocusedProject();
    }

    private void setBlock(int x, int y, int z, Block b) {
        h.mc.level.setBlock(new BlockPos(x, y, z), b.defaultBlockState(), 3);
    }

    @Test
    void exportFromStudioRefusesAnEmptyCanvasThenStartsThePreview() {
        VoxelVolume canvas = h.field("volume");
        canvas.clear();
        h.click(h.field("btnExportWorld"), 0);
        assertNotNull(h.field("activeModal"));
        // Enter on the dialog with an empty canvas is refused: the studio and the dialog stay, and
        // no hologram volume exists.
        h.key(GLFW.GLFW_KEY_ENTER, 0);
        assertSame(h.studio, h.mc.screen);
        assertNotNull(h.field("activeModal"));
        assertNull(HologramManager.getVolume());

        canvas.setBlock(1, 0, 2, Blocks.STONE.defaultBlockState());
        canvas.setBlock(2, 3, 2, Blocks.GLASS.defaultBlockState());
        h.type("!");
        h.key(GLFW.GLFW_KEY_ENTER, 0);
        assertNull(h.mc.screen);
        assertNull(h.field("activeModal"));
        assertTrue(HologramManager.isBuildPending() && HologramManager.isTransformMode());
        HologramManager.HologramProject p = HologramManager.getFocusedProject();
        // The typed character was added to the end of the prefilled name, Hologram 1.
        assertEquals("Hologram 1!", p.getName());
        canvas.clear();
        // The count stays 2 after the canvas is cleared, so later canvas edits don't reach the
        // preview.
        assertEquals(2, HologramManager.getVolume().getVoxelCount());
    }

    @Test
    void previewKeysMoveRotateSnapPlaceAndDrop() {
        h.mc.setScreen(null);
        h.mc.player.setPos(10.5, 64, 10.5);
        h.mc.player.setYRot(180);
        VoxelVolume v = new VoxelVolume(3, 1, 2);
        v.setBlock(0, 0, 0, Blocks.STONE.defaultBlockState());
        HologramManager.startBuildPreview(h.mc, "A", v);
        // Facing north with no block looked at, the 3 wide, 2 deep bounds stand centred on the
        // cell ahead of the feet and run away from the player.
        HologramManager.HologramProject p = HologramManager.getFocusedProject();
        assertEquals(new BlockPos(9, 64, 8), p.getAnchorPos());
        key(GLFW.GLFW_KEY_UP);
        key(GLFW.GLFW_KEY_RIGHT);
        key(GLFW.GLFW_KEY_PAGE_UP);
        // Up steps forward, north, to z 7, Right steps east to x 10, and Page Up raises y to 65.
        assertEquals(new BlockPos(10, 65, 7), p.getAnchorPos());
        key(GLFW.GLFW_KEY_R);
        assertEquals(90, p.getRotationDeg());
        // N stands the turned bounds (2 wide, 3 deep) on the block looked at, not in it.
        look(new BlockPos(3, 60, 3), Direction.UP);
        key(GLFW.GLFW_KEY_N);
        assertEquals(new BlockPos(2, 61, 1), p.getAnchorPos());
        assertTrue(key(GLFW.GLFW_KEY_ENTER));
        assertFalse(HologramManager.isBuildPending() || HologramManager.isTransformMode());
        // Enter places the project and ends the preview, after which the arrow keys are no longer
        // taken.
        assertFalse(key(GLFW.GLFW_KEY_UP));

        // A new preview starts where the player looks; Escape, or the world import taking the
        // keys, drops it and the placed project keeps the focus.
        HologramManager.startBuildPreview(h.mc, "B", v);
        // Still looking at (3, 60, 3), the unturned preview B anchors at (2, 61, 2).
        assertEquals(new BlockPos(2, 61, 2), HologramManager.getFocusedProject().getAnchorPos());
        key(GLFW.GLFW_KEY_ESCAPE);
        HologramManager.startBuildPreview(h.mc, "C", v);
        HologramManager.setTransformMode(false);
        // B and C are both dropped, leaving only the placed project, which keeps the focus.
        assertEquals(List.of(p), HologramManager.getActiveProjects());
        assertSame(p, HologramManager.getFocusedProject());
        assertFalse(HologramManager.isBuildPending());
    }

    @Test
    void placedProjectTracksProgressWrongBlocksAndCelebrates() {
        h.mc.player.setPos(0.5, 64, 0.5);
        // A quarter turn lays the stone-dirt row along +Z.
        HologramManager.HologramProject p = placeAtFeet(1, Blocks.DIRT);
        HologramManager.tick(h.mc);
        assertEquals(0f, p.getProgressPercentage());
        setBlock(0, 64, 0, Blocks.STONE);
        h.mc.level.tick();
        HologramManager.tick(h.mc);
        // Stone in the first of the two cells gives 50 percent once the level and the manager have
        // ticked.
        assertEquals(50f, p.getProgressPercentage());
        assertTrue(p.isVoxelCompleted(0, 0, 0) && !p.isVoxelCompleted(1, 0, 0));

        setBlock(0, 64, 1, Blocks.COBBLESTONE);
        HologramManager.tick(h.mc);
        // Cobblestone where dirt belongs counts as one wrong block at that world position.
        assertEquals(1, p.getWrongCount());
        assertEquals(Set.of(new BlockPos(0, 64, 1)), HologramManager.getAllWrongVoxelPositions());
        assertFalse(p.isCelebrationActive(h.mc.level.getGameTime()));

        setBlock(0, 64, 1, Blocks.DIRT);
        HologramManager.tick(h.mc);
        long t = h.mc.level.getGameTime();
        assertEquals(100f, p.getProgressPercentage());
        assertTrue(HologramManager.getAllWrongVoxelPositions().isEmpty());
        assertTrue(p.isCelebrationActive(t + 99));
        // The celebration lasts 100 ticks from the completing tick: active at t + 99, over at t +
        // 100.
        assertFalse(p.isCelebrationActive(t + 100));
        HologramHudOverlay.render(new GuiGraphics(h.mc, h.mc.renderBuffers().bufferSource()), 640, 360);
        // These draw calls carry no assertion; they only have to complete for a finished project.
        HologramRenderer.renderHolograms(new PoseStack(), Vec3.ZERO, h.mc.renderBuffers().bufferSource(), 0f);
    }

    @Test
    void aTranslucentHologramDrawsItsItemModelBlocksSeeThroughToo() {
        HologramManager.HologramProject p = placeAtFeet(0, Blocks.OAK_SIGN);
        assertEquals(HologramManager.DisplayMode.TRANSLUCENT, p.getDisplayMode());
        List<RenderType> drawn = new ArrayList<>();
        // Every render type requested is recorded, so the checks below prove that the translucent
        // hologram, the sign included, never asks for solid.
        HologramRenderer.renderHolograms(new PoseStack(), Vec3.ZERO, new MultiBufferSource.BufferSource() {
            @Override
            public VertexConsumer getBuffer(RenderType type) {
                drawn.add(type);
                return super.getBuffer(type);
            }
        }, 0f);
        assertTrue(drawn.contains(RenderType.translucent()));
        assertFalse(drawn.contains(RenderType.solid()));
    }

    @Test
    void middleClickPicksTheTargetedGhostBlock() {
        h.mc.player.setPos(0.5, 64, 0.5);
        placeAtFeet(0, Blocks.DIRT);
        look(new BlockPos(1, 63, 0), Direction.UP);
        HologramManager.tick(h.mc);
        // Looking at the top of (1, 63, 0) targets the ghost above it, the dirt cell at (1, 64,
        // 0).
        assertEquals(new BlockPos(1, 64, 0), HologramManager.getTargetedGhostBlock().worldPos);
        assertTrue(HologramManager.handlePickBlock(h.mc));
        assertSame(Blocks.DIRT.asItem(), h.mc.player.getMainHandItem().getItem());

        LocalPlayer survivor = new LocalPlayer(h.mc, false);
        h.mc.player = survivor;
        survivor.getInventory().setItem(20, new ItemStack(Blocks.DIRT, 5));
        assertTrue(HologramManager.handlePickBlock(h.mc));
        // With dirt only in slot 20, outside the hotbar, the pick leaves the selection at slot 0;
        // once slot 4 also holds dirt, the count sums both stacks, 5 + 3, and the pick selects
        // slot 4.
        assertEquals(0, survivor.getInventory().selected);
        survivor.getInventory().setItem(4, new ItemStack(Blocks.DIRT, 3));
        assertEquals(8, HologramManager.countBlockInInventory(survivor, Blocks.DIRT));
        assertTrue(HologramManager.handlePickBlock(h.mc));
        assertEquals(4, survivor.getInventory().selected);

        h.mc.hitResult = null;
        HologramManager.tick(h.mc);
        // Without a looked-at block the tick drops the target, and picking fails.
        assertFalse(HologramManager.handlePickBlock(h.mc));
    }

    @Test
    void rotatedOffsetsFillTheTurnedBoundsAndFollowTheStateRotation() {
        BlockState east = Blocks.OAK_STAIRS.defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.EAST);
        int[] rots = {0, 90, 180, 270};
        for (int i = 0; i < 4; i++) {
            // Turns of 90 and 270 swap the 3 wide, 2 deep bounds to 2 by 3.
            int rot = rots[i], bx = rot % 180 == 0 ? 3 : 2, bz = rot % 180 == 0 ? 2 : 3;
            Set<BlockPos> cells = new HashSet<>();
            for (int x = 0; x < 3; x++) {
                for (int z = 0; z < 2; z++) {
                    BlockPos o = HologramManager.getRotatedOffset(x, 1, z, 3, 2, rot);
                    assertTrue(o.getX() >= 0 && o.getX() < bx && o.getY() == 1 && o.getZ() >= 0 && o.getZ() < bz, rot + " " + o);
                    cells.add(o);
                }
            }
            // Six distinct offsets inside the turned bounds mean the turn maps the canvas cells
            // one to one.
            assertEquals(6, cells.size());
            // A step east on the canvas lands one step along the turned facing of east.
            Direction turned = HologramManager.rotateBlockState(east, rot).getValue(BlockStateProperties.HORIZONTAL_FACING);
            // Rotation's values run none, 90, 180 and 270 degrees clockwise, matching rots by
            // index; at 90, east turns to south, so a canvas step east becomes a world step of (0,
            // 0, 1).
            assertEquals(Rotation.values()[i].rotate(Direction.EAST), turned);
            BlockPos step = HologramManager.getRotatedOffset(1, 0, 0, 3, 2, rot).subtract(HologramManager.getRotatedOffset(0, 0, 0, 3, 2, rot));
            assertEquals(new BlockPos(turned.getStepX(), 0, turned.getStepZ()), step);
        }
    }

    @Test
    void toggleHidesAndShowsAndCycleSwitchesModeOrFocus() {
        HologramManager.HologramProject a = placeAtFeet(0, Blocks.DIRT);
        HologramManager.cycleModeOrFocus(h.mc);
        // With one project, cycling switches its display mode, here from translucent to solid.
        assertEquals(HologramManager.DisplayMode.SOLID, a.getDisplayMode());
        HologramManager.toggleVisible(h.mc);
        assertFalse(HologramManager.isActive());
        HologramManager.toggleVisible(h.mc);
        assertTrue(HologramManager.isActive());

        placeAtFeet(0, Blocks.DIRT);
        assertEquals(1, HologramManager.getFocusedIndex());
        HologramManager.cycleModeOrFocus(h.mc);
        assertSame(a, HologramManager.getFocusedProject());
        // With two projects, the same call moves the focus from index 1 back to the first project
        // and leaves its mode as it was.
        assertEquals(HologramManager.DisplayMode.SOLID, a.getDisplayMode());
    }
}
