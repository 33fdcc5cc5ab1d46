package com.example.blockfinder.architect.hologram;

import com.example.blockfinder.architect.model.VoxelVolume;

import java.util.List;
import java.util.Set;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

// Placeholder: issue 8 writes the holograms.
public class HologramManager {
    public enum DisplayMode {
        TRANSLUCENT, SOLID;

        public String getLabel() { return name(); }
    }

    public static class HologramProject {
        public boolean isVisible() { return true; }
        public VoxelVolume getVolume() { return null; }
        public BlockPos getAnchorPos() { return BlockPos.ZERO; }
        public int getRotationDeg() { return 0; }
        public List<VoxelVolume.VoxelEntry> getRenderableVoxels() { return List.of(); }
        public DisplayMode getDisplayMode() { return DisplayMode.TRANSLUCENT; }
        public boolean isVoxelCompleted(int x, int y, int z) { return false; }
        public boolean isShowBoundingBox() { return true; }
        public int getWrongCount() { return 0; }
        public float getProgressPercentage() { return 0f; }
        public boolean isCelebrationActive(long gameTime) { return false; }
        public String getName() { return null; }
        public int getTotalBlockCount() { return 0; }
        public int getCompletedCount() { return 0; }
    }

    public static class TargetedGhostBlock {
        HologramProject project;
        BlockPos worldPos;
        BlockState state;
    }

    public static boolean isActive() { return false; }
    public static VoxelVolume getVolume() { return null; }
    public static boolean isBuildPending() { return false; }
    public static boolean isTransformMode() { return false; }
    public static void setTransformMode(boolean transform) { }
    public static HologramProject getFocusedProject() { return null; }
    public static List<HologramProject> getActiveProjects() { return List.of(); }
    public static int getFocusedIndex() { return 0; }
    public static TargetedGhostBlock getTargetedGhostBlock() { return null; }
    public static BlockPos getRotatedOffset(int x, int y, int z, int sizeX, int sizeZ, int rotDeg) { return new BlockPos(x, y, z); }
    public static BlockState rotateBlockState(BlockState state, int rotDeg) { return state; }
    public static Set<BlockPos> getAllWrongVoxelPositions() { return Set.of(); }
    public static int countBlockInInventory(LocalPlayer player, Block block) { return 0; }
    /** Client tick: progress of placed projects and the targeted ghost block. */
    public static void tick(net.minecraft.client.Minecraft mc) { }
    /** Keys of the build preview; true when the key was used. */
    public static boolean handleKeyInput(net.minecraft.client.Minecraft mc, int key, int action, boolean shiftDown) { return false; }
    /** A middle click; true when it picked the targeted ghost block. */
    public static boolean handlePickBlock(net.minecraft.client.Minecraft mc) { return false; }
    /** TOGGLE_HOLOGRAM_KEY. */
    public static void toggleVisible(net.minecraft.client.Minecraft mc) { }
    /** CYCLE_HOLOGRAM_MODE_KEY. */
    public static void cycleModeOrFocus(net.minecraft.client.Minecraft mc) { }
}
