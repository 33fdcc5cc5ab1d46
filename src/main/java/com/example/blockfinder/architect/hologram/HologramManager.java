package com.example.blockfinder.architect.hologram;

import com.example.blockfinder.architect.model.VoxelVolume;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import org.lwjgl.glfw.GLFW;

/**
 * Canvases exported into the world as holograms. A new one is first a build preview (the focused
 * project in build-pending transform mode) that the keys move; once placed it is a build guide
 * whose progress each client tick reads from the world.
 */
public class HologramManager {
    /** About 5 s at 20 ticks per second. */
    private static final long CELEBRATION_TICKS = 100L;

    public enum DisplayMode {
        TRANSLUCENT, SOLID;

        public String getLabel() {
            return I18n.get("architect.hologram.mode." + name().toLowerCase(Locale.ROOT));
        }
    }

    public static class HologramProject {
        private final String name;
        private final VoxelVolume volume;
        private final List<VoxelVolume.VoxelEntry> voxels;
        /** Built cells by canvas index, see index. */
        private final boolean[] built;
        private final Set<BlockPos> wrongPositions = new HashSet<>();
        private BlockPos anchorPos;
        private int rotationDeg;
        private DisplayMode displayMode = DisplayMode.TRANSLUCENT;
        private boolean visible = true;
        private int completedCount;
        private long celebrationStart = -1L;

        /** voxels lists the blocks of volume; the anchor is set before the project is listed. */
        HologramProject(String name, VoxelVolume volume, List<VoxelVolume.VoxelEntry> voxels) {
            this.name = name;
            this.volume = volume;
            this.voxels = voxels;
            this.built = new boolean[volume.getSizeX() * volume.getSizeY() * volume.getSizeZ()];
        }

        public boolean isVisible() { return visible; }
        public VoxelVolume getVolume() { return volume; }
        public BlockPos getAnchorPos() { return anchorPos; }
        public int getRotationDeg() { return rotationDeg; }
        public List<VoxelVolume.VoxelEntry> getRenderableVoxels() { return voxels; }
        public DisplayMode getDisplayMode() { return displayMode; }
        /** Every project shows its bounds. */
        public boolean isShowBoundingBox() { return true; }
        public int getWrongCount() { return wrongPositions.size(); }
        public String getName() { return name; }
        public int getTotalBlockCount() { return voxels.size(); }
        public int getCompletedCount() { return completedCount; }

        public boolean isVoxelCompleted(int x, int y, int z) {
            return volume.isInside(x, y, z) && built[index(x, y, z)];
        }

        private int index(int x, int y, int z) {
            return x + volume.getSizeX() * (y + volume.getSizeY() * z);
        }

        public float getProgressPercentage() {
            return voxels.isEmpty() ? 0f : 100f * completedCount / voxels.size();
        }

        /** True for a short while after the last tick that found every block built. */
        public boolean isCelebrationActive(long gameTime) {
            return celebrationStart >= 0 && completedCount == voxels.size() && gameTime - celebrationStart < CELEBRATION_TICKS;
        }

        /** Where a canvas cell stands in the world: the anchor is the minimum corner of the rotated bounds. */
        private BlockPos worldPos(VoxelVolume.VoxelEntry v) {
            BlockPos o = getRotatedOffset(v.x, v.y, v.z, volume.getSizeX(), volume.getSizeZ(), rotationDeg);
            return anchorPos.offset(o.getX(), o.getY(), o.getZ());
        }

        /**
         * Compares each voxel with the world: the right block is built, another non-air block is
         * wrong. The right block in any state counts, since a placed block takes its facing from
         * the player; a turn never changes the block, so only the targeted state is turned. Each
         * voxel's cell of built is rewritten; no other cell is ever set. Returns the unbuilt voxel
         * at the look cell, if any.
         */
        private TargetedGhostBlock update(Minecraft mc, ClientLevel level, BlockPos lookCell) {
            boolean wasComplete = completedCount == voxels.size();
            wrongPositions.clear();
            completedCount = 0;
            TargetedGhostBlock target = null;
            for (VoxelVolume.VoxelEntry v : voxels) {
                BlockPos pos = worldPos(v);
                BlockState actual = level.getBlockState(pos);
                boolean matched = actual.getBlock() == v.state.getBlock();
                built[index(v.x, v.y, v.z)] = matched;
                if (matched) {
                    completedCount++;
                } else if (!actual.isAir()) {
                    wrongPositions.add(pos);
                } else if (pos.equals(lookCell)) {
                    target = new TargetedGhostBlock(this, pos, rotateBlockState(v.state, rotationDeg));
                }
            }
            if (completedCount == voxels.size() && !wasComplete) {
                celebrationStart = level.getGameTime();
                if (mc.player != null) {
                    mc.player.playSound(SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, 0.8f, 1.0f);
                }
            }
            return target;
        }
    }

    /** The unbuilt voxel where the player's look would place a block. */
    public static class TargetedGhostBlock {
        final HologramProject project;
        final BlockPos worldPos;
        final BlockState state;

        TargetedGhostBlock(HologramProject project, BlockPos worldPos, BlockState state) {
            this.project = project;
            this.worldPos = worldPos;
            this.state = state;
        }
    }

    private static final List<HologramProject> projects = new ArrayList<>();
    private static final Set<BlockPos> allWrong = new HashSet<>();
    private static int focusedIndex = 0;
    private static boolean buildPending = false;
    private static TargetedGhostBlock targeted = null;

    /** Something to draw: a build preview, or at least one shown project. */
    public static boolean isActive() {
        return buildPending || projects.stream().anyMatch(HologramProject::isVisible);
    }

    public static VoxelVolume getVolume() {
        HologramProject p = getFocusedProject();
        return p != null ? p.getVolume() : null;
    }

    public static boolean isBuildPending() { return buildPending; }

    /** Transform mode, where the keys move the focused project, lasts as long as a build preview. */
    public static boolean isTransformMode() { return buildPending; }

    /**
     * Turning transform mode off (the world import does so before taking the same keys) drops a
     * pending build preview. Only a new build preview turns it on.
     */
    public static void setTransformMode(boolean transform) {
        if (!transform && buildPending) {
            dropPreview(Minecraft.getInstance());
        }
    }

    public static HologramProject getFocusedProject() {
        return projects.isEmpty() ? null : projects.get(focusedIndex);
    }

    public static List<HologramProject> getActiveProjects() { return projects; }
    public static int getFocusedIndex() { return focusedIndex; }
    public static TargetedGhostBlock getTargetedGhostBlock() { return targeted; }
    public static Set<BlockPos> getAllWrongVoxelPositions() { return allWrong; }

    /**
     * Turns a cell of a sizeX by sizeZ grid clockwise (seen from above) by rotDeg, like
     * Rotation.CLOCKWISE_90 turns a facing, and keeps it inside the turned bounds: at 90 or 270
     * the footprint is sizeZ wide and sizeX deep. Any other angle leaves the cell as it is.
     */
    public static BlockPos getRotatedOffset(int x, int y, int z, int sizeX, int sizeZ, int rotDeg) {
        return switch (rotDeg) {
            case 90 -> new BlockPos(sizeZ - 1 - z, y, x);
            case 180 -> new BlockPos(sizeX - 1 - x, y, sizeZ - 1 - z);
            case 270 -> new BlockPos(z, y, sizeX - 1 - x);
            default -> new BlockPos(x, y, z);
        };
    }

    public static BlockState rotateBlockState(BlockState state, int rotDeg) {
        return switch (rotDeg) {
            case 90 -> state.rotate(Rotation.CLOCKWISE_90);
            case 180 -> state.rotate(Rotation.CLOCKWISE_180);
            case 270 -> state.rotate(Rotation.COUNTERCLOCKWISE_90);
            default -> state;
        };
    }

    public static int countBlockInInventory(LocalPlayer player, Block block) {
        return player.getInventory().countItem(block.asItem());
    }

    /**
     * Starts the build preview of a copy of the canvas in front of the player, from the cell a
     * block placed where they look would fill, or else from the cell ahead of their feet, and
     * closes the screen so the keys reach the game. A preview still pending is replaced, and the
     * world import's adjust mode, which takes the same keys, is ended.
     */
    public static void startBuildPreview(Minecraft mc, String name, VoxelVolume canvas) {
        WorldImportManager.cancel(mc);
        if (buildPending) {
            dropPreview(mc);
        }
        List<VoxelVolume.VoxelEntry> voxels = canvas.getAllVoxels();
        VoxelVolume copy = new VoxelVolume(canvas.getSizeX(), canvas.getSizeY(), canvas.getSizeZ());
        for (VoxelVolume.VoxelEntry v : voxels) {
            copy.setBlock(v.x, v.y, v.z, v.state);
        }
        Direction facing = mc.player != null ? mc.player.getDirection() : Direction.NORTH;
        BlockPos cell = lookCell(mc);
        if (cell == null) {
            cell = mc.player != null ? mc.player.blockPosition().relative(facing) : BlockPos.ZERO;
        }
        HologramProject p = new HologramProject(name, copy, voxels);
        p.anchorPos = anchorInFront(p, cell, facing);
        projects.add(p);
        focusedIndex = projects.size() - 1;
        buildPending = true;
        if (mc.player != null) {
            mc.player.playSound(SoundEvents.UI_BUTTON_CLICK.value(), 0.55f, 1.4f);
        }
        mc.setScreen(null);
    }

    /** The cell a block placed on the looked-at face would fill, or null when the look hits no block. */
    private static BlockPos lookCell(Minecraft mc) {
        BlockHitResult hit = WorldImportManager.blockHit(mc);
        return hit != null ? hit.getBlockPos().relative(hit.getDirection()) : null;
    }

    /**
     * The anchor that stands the turned bounds of p in front of a player with the given facing:
     * from cell away from the player, centred across the view.
     */
    private static BlockPos anchorInFront(HologramProject p, BlockPos cell, Direction facing) {
        boolean turned = p.rotationDeg == 90 || p.rotationDeg == 270;
        int w = turned ? p.volume.getSizeZ() : p.volume.getSizeX();
        int d = turned ? p.volume.getSizeX() : p.volume.getSizeZ();
        int x = cell.getX() - (facing.getStepX() > 0 ? 0 : facing.getStepX() < 0 ? w - 1 : w / 2);
        int z = cell.getZ() - (facing.getStepZ() > 0 ? 0 : facing.getStepZ() < 0 ? d - 1 : d / 2);
        return new BlockPos(x, cell.getY(), z);
    }

    /** Client tick: progress of each placed project, the wrong blocks and the targeted ghost block. */
    public static void tick(Minecraft mc) {
        targeted = null;
        allWrong.clear();
        if (mc.level == null) {
            return;
        }
        BlockPos lookCell = lookCell(mc);
        for (HologramProject p : projects) {
            if (buildPending && p == getFocusedProject()) {
                continue;
            }
            TargetedGhostBlock t = p.update(mc, mc.level, lookCell);
            allWrong.addAll(p.wrongPositions);
            if (targeted == null && p.isVisible()) {
                targeted = t;
            }
        }
    }

    /**
     * Keys of the build preview, laid out as the world import's: arrows
     * move relative to the player's facing, PageUp/PageDown move in Y, R rotates, N and P snap to
     * the look (in front, as at the start) and to the player, Enter places, Backspace or Escape
     * drops. True when the key was used.
     */
    public static boolean handleKeyInput(Minecraft mc, int key, int action) {
        HologramProject p = getFocusedProject();
        if (!buildPending || p == null || mc == null || mc.screen != null || mc.player == null) {
            return false;
        }
        if (action == GLFW.GLFW_PRESS || action == GLFW.GLFW_REPEAT) {
            int forward = key == GLFW.GLFW_KEY_UP ? 1 : key == GLFW.GLFW_KEY_DOWN ? -1 : 0;
            int strafe = key == GLFW.GLFW_KEY_RIGHT ? 1 : key == GLFW.GLFW_KEY_LEFT ? -1 : 0;
            int dy = key == GLFW.GLFW_KEY_PAGE_UP ? 1 : key == GLFW.GLFW_KEY_PAGE_DOWN ? -1 : 0;
            if (forward != 0 || strafe != 0 || dy != 0) {
                p.anchorPos = WorldImportManager.offsetRelative(p.anchorPos, mc.player.getDirection(), forward, strafe)
                        .offset(0, dy, 0);
                mc.player.playSound(SoundEvents.UI_BUTTON_CLICK.value(), 0.35f, 1.5f);
                return true;
            }
        }
        if (action != GLFW.GLFW_PRESS) {
            return false;
        }
        switch (key) {
            case GLFW.GLFW_KEY_R -> {
                p.rotationDeg = (p.rotationDeg + 90) % 360;
                WorldImportManager.notifyFacing(mc, p.rotationDeg);
            }
            case GLFW.GLFW_KEY_N -> {
                BlockPos cell = lookCell(mc);
                if (cell != null) {
                    p.anchorPos = anchorInFront(p, cell, mc.player.getDirection());
                    WorldImportManager.notifySnapped(mc, p.anchorPos, 1.8f);
                }
            }
            case GLFW.GLFW_KEY_P -> {
                p.anchorPos = mc.player.blockPosition();
                WorldImportManager.notifySnapped(mc, p.anchorPos, 1.6f);
            }
            case GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> {
                mc.player.playSound(SoundEvents.PLAYER_LEVELUP, 0.6f, 1.2f);
                message(mc, I18n.get("architect.hologram.placed", p.getName()));
                buildPending = false;
            }
            case GLFW.GLFW_KEY_BACKSPACE, GLFW.GLFW_KEY_ESCAPE -> dropPreview(mc);
            default -> {
                return false;
            }
        }
        return true;
    }

    private static void dropPreview(Minecraft mc) {
        projects.remove(focusedIndex);
        focusedIndex = Math.max(0, projects.size() - 1);
        buildPending = false;
        if (mc.player != null) {
            mc.player.playSound(SoundEvents.DISPENSER_DISPENSE, 0.8f, 0.8f);
            message(mc, I18n.get("architect.hologram.dropped"));
        }
    }

    /**
     * A middle click on the targeted ghost block: in creative the block goes into the hand, in
     * survival the hotbar slot holding it is selected. True (the game's own pick is skipped)
     * whenever a ghost block is targeted.
     */
    public static boolean handlePickBlock(Minecraft mc) {
        if (targeted == null || mc.player == null) {
            return false;
        }
        Inventory inv = mc.player.getInventory();
        ItemStack stack = new ItemStack(targeted.state.getBlock());
        if (mc.player.isCreative()) {
            inv.setPickedItem(stack);
            return true;
        }
        int slot = inv.findSlotMatchingItem(stack);
        if (Inventory.isHotbarSlot(slot)) {
            inv.selected = slot;
        } else {
            // Only the server may move items into the hotbar in survival, so a block kept in the
            // main inventory is named rather than fetched.
            message(mc, I18n.get(slot < 0 ? "architect.hud.action_not_in_inventory" : "architect.hologram.not_in_hotbar"));
        }
        return true;
    }

    /** TOGGLE_HOLOGRAM_KEY: hides every project while any is shown, else shows them all. */
    public static void toggleVisible(Minecraft mc) {
        if (projects.isEmpty()) {
            return;
        }
        boolean show = projects.stream().noneMatch(HologramProject::isVisible);
        projects.forEach(p -> p.visible = show);
        message(mc, I18n.get(show ? "architect.hologram.shown" : "architect.hologram.hidden"));
    }

    /**
     * CYCLE_HOLOGRAM_MODE_KEY: with several projects it moves the focus on, otherwise it cycles
     * the focused project's display mode. A build preview keeps the focus, so it cycles its mode.
     */
    public static void cycleModeOrFocus(Minecraft mc) {
        HologramProject p = getFocusedProject();
        if (p == null) {
            return;
        }
        if (projects.size() > 1 && !buildPending) {
            focusedIndex = (focusedIndex + 1) % projects.size();
            message(mc, I18n.get("architect.hologram.focused", getFocusedProject().getName(), focusedIndex + 1, projects.size()));
        } else {
            DisplayMode[] modes = DisplayMode.values();
            p.displayMode = modes[(p.displayMode.ordinal() + 1) % modes.length];
            message(mc, I18n.get("architect.hologram.mode_set", p.displayMode.getLabel()));
        }
    }

    /** A note above the hotbar. */
    private static void message(Minecraft mc, String text) {
        if (mc.player != null) {
            mc.player.displayClientMessage(Component.literal(text), true);
        }
    }
}
