/*
 * Runs a client-side adjust mode in which the player places and sizes a box in the world, then
 * copies the blocks inside it into a VoxelVolume canvas. startAdjustMode fills the shared static
 * state and closes the open screen. Key presses routed to handleKeyInput then nudge, resize,
 * rotate or snap the box, and each move or resize marks the non-air count dirty so tickCount
 * recounts it. confirmAndImport hands that state to captureIntoVolume and reopens the studio.
 * Because every field is static, only one session exists at a time, and a new start overwrites the
 * old one.
 */
package com.example.blockfinder.architect.hologram;

import com.example.blockfinder.architect.ArchitectStudioScreen;
import com.example.blockfinder.architect.history.HistoryManager;
import com.example.blockfinder.architect.model.VoxelVolume;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import org.lwjgl.glfw.GLFW;

public final class WorldImportManager {
    /**
     * Upper bound for each box side; clampDim keeps every side in 1..64, so one recount reads at
     * most 64*64*64 = 262,144 positions.
     */
    public static final int MAX_DIM = 64;

    /**
     * True between startAdjustMode and confirm, cancel or reset; handleKeyInput and tickCount do
     * nothing while it is false.
     */
    private static boolean active = false;
    /**
     * Lowest corner of the box: both scans add only non-negative offsets to it, so the box always
     * extends toward positive x, y and z whatever way the player faces.
     */
    private static BlockPos anchorPos = BlockPos.ZERO;
    private static int sizeX = 16;
    private static int sizeY = 16;
    private static int sizeZ = 16;
    /**
     * Kept in 0..359 by startAdjustMode and rotate; captureIntoVolume swaps axes only for exactly
     * 90 or 270.
     */
    private static int rotationDeg = 0;
    private static boolean ignoreAir = true;
    private static boolean autoResizeCanvas = true;

    /**
     * Canvas the import writes into; it and targetHistory are nulled whenever the mode ends, while
     * returnScreen is left as it was.
     */
    private static VoxelVolume targetVolume = null;
    private static HistoryManager targetHistory = null;
    /**
     * Screen that was open when the mode started; confirmAndImport reopens it only if it is an
     * ArchitectStudioScreen, and cancel does not reopen it.
     */
    private static Screen returnScreen = null;

    /**
     * Recomputed by tickCount when countDirty is set or at least 20 game ticks have passed; the
     * start value of -100 for lastCountTick lets a first tick at game time 0 pass the 20-tick test
     * (0 - -100 = 100).
     */
    private static int cachedNonAirCount = 0;
    private static boolean countDirty = true;
    private static long lastCountTick = -100L;

    private WorldImportManager() {
    }

    /**
     * Each size is clamped on entry, so sx = 0 becomes 1 and sx = 100 becomes 64; leaving hologram
     * transform mode first keeps the two modes from running together.
     */
    public static void startAdjustMode(
            BlockPos anchor,
            int sx,
            int sy,
            int sz,
            int rotation,
            boolean ignoreAirBlocks,
            boolean autoResize,
            VoxelVolume volume,
            HistoryManager history) {
        HologramManager.setTransformMode(false);
        anchorPos = anchor != null ? anchor : BlockPos.ZERO;
        sizeX = clampDim(sx);
        sizeY = clampDim(sy);
        sizeZ = clampDim(sz);
        // The double modulo keeps negative input in range: -90 % 360 is -90, adding 360 gives 270,
        // and 270 % 360 stays 270.
        rotationDeg = ((rotation % 360) + 360) % 360;
        ignoreAir = ignoreAirBlocks;
        autoResizeCanvas = autoResize;
        targetVolume = volume;
        targetHistory = history;
        active = true;
        countDirty = true;
        cachedNonAirCount = 0;

        // Counts at once so getCachedNonAirCount is valid before any tick; countDirty stays true,
        // so the next tickCount counts again.
        Minecraft mc = Minecraft.getInstance();
        if (mc.level != null) {
            recountNonAirBlocks(mc.level);
        }
        if (mc.player != null) {
            mc.player.playSound(SoundEvents.UI_BUTTON_CLICK.value(), 0.55f, 1.4f);
            mc.player.sendSystemMessage(Component.literal(
                    I18n.get("architect.world_import.live_started")));
            mc.player.sendSystemMessage(Component.literal(
                    I18n.get("architect.world_import.live_hint")));
        }
        // Saved before setScreen(null), since mc.screen is null afterwards and the studio could
        // not be found again.
        returnScreen = mc.screen;
        mc.setScreen(null);
    }

    public static boolean isActive() {
        return active;
    }

    public static BlockPos getAnchorPos() {
        return anchorPos;
    }

    public static int getSizeX() {
        return sizeX;
    }

    public static int getSizeY() {
        return sizeY;
    }

    public static int getSizeZ() {
        return sizeZ;
    }

    public static int getRotationDeg() {
        return rotationDeg;
    }

    public static boolean isIgnoreAir() {
        return ignoreAir;
    }

    public static boolean isAutoResizeCanvas() {
        return autoResizeCanvas;
    }

    public static int getCachedNonAirCount() {
        return cachedNonAirCount;
    }

    /**
     * Ends the session with no sound and no screen change; anchor, sizes, rotation and
     * returnScreen keep their values.
     */
    public static void reset() {
        active = false;
        targetVolume = null;
        targetHistory = null;
        cachedNonAirCount = 0;
        countDirty = true;
    }

    public static void nudgeRelative(Direction playerFacing, int forward, int strafe) {
        anchorPos = offsetRelative(anchorPos, playerFacing, forward, strafe);
        countDirty = true;
    }

    /** The move of nudgeRelative applied to any position; the build preview shares it. */
    public static BlockPos offsetRelative(BlockPos pos, Direction playerFacing, int forward, int strafe) {
        // A null facing is treated as NORTH. Forward follows the facing step and strafe follows
        // its clockwise neighbour: facing NORTH (z step -1) with forward 1 and strafe 1, right is
        // EAST, so dx = 1 and dz = -1; y never changes.
        if (playerFacing == null) {
            playerFacing = Direction.NORTH;
        }
        int dx = playerFacing.getStepX() * forward;
        int dz = playerFacing.getStepZ() * forward;
        Direction right = playerFacing.getClockWise();
        dx += right.getStepX() * strafe;
        dz += right.getStepZ() * strafe;
        return pos.offset(dx, 0, dz);
    }

    public static void nudgeY(int dy) {
        anchorPos = anchorPos.offset(0, dy, 0);
        countDirty = true;
    }

    /**
     * Width runs across the player's view and depth along it: facing NORTH or SOUTH, width is x
     * and depth is z, otherwise they swap, so facing EAST with dWidth 1 grows sizeZ. Growth still
     * goes toward positive axes from the anchor.
     */
    public static void resizeRelative(Direction playerFacing, int dWidth, int dDepth, int dHeight) {
        if (playerFacing == null) {
            playerFacing = Direction.NORTH;
        }
        if (playerFacing.getAxis() == Direction.Axis.Z) {
            sizeX = clampDim(sizeX + dWidth);
            sizeZ = clampDim(sizeZ + dDepth);
        } else {
            sizeZ = clampDim(sizeZ + dWidth);
            sizeX = clampDim(sizeX + dDepth);
        }
        sizeY = clampDim(sizeY + dHeight);
        countDirty = true;
    }

    /**
     * Each side is clamped on its own, so sizes 64, 10, 1 with delta 1 become 64, 11, 2.
     */
    public static void resizeUniform(int delta) {
        sizeX = clampDim(sizeX + delta);
        sizeY = clampDim(sizeY + delta);
        sizeZ = clampDim(sizeZ + delta);
        countDirty = true;
    }

    /**
     * Changes only how the capture is laid into the canvas, not which world blocks the box covers,
     * so the count is not marked dirty.
     */
    public static void rotate() {
        rotationDeg = (rotationDeg + 90) % 360;
    }

    /**
     * Does nothing when the look hits no block; the anchor becomes the hit block itself, not the
     * air next to the hit face.
     */
    public static void snapToLook(Minecraft mc) {
        BlockPos looked = lookedAtBlock(mc);
        if (looked == null) {
            return;
        }

        anchorPos = looked;
        countDirty = true;
        notifySnapped(mc, anchorPos, 1.8f);
    }

    /**
     * The anchor becomes the block position the player stands in.
     */
    public static void snapToPlayer(Minecraft mc) {
        if (mc.player == null) {
            return;
        }
        anchorPos = mc.player.blockPosition();
        countDirty = true;
        notifySnapped(mc, anchorPos, 1.6f);
    }

    /** The block the crosshair rests on, or null when the look hits no block. */
    public static BlockPos lookedAtBlock(Minecraft mc) {
        BlockHitResult hit = blockHit(mc);
        return hit != null ? hit.getBlockPos() : null;
    }

    /** The look's hit when it rests on a block, else null; the build preview shares it. */
    public static BlockHitResult blockHit(Minecraft mc) {
        return mc.hitResult instanceof BlockHitResult hit && hit.getType() == HitResult.Type.BLOCK ? hit : null;
    }

    /** The sound and note of an anchor snapped to pos; the build preview shares them. */
    public static void notifySnapped(Minecraft mc, BlockPos pos, float pitch) {
        if (mc.player != null) {
            mc.player.playSound(SoundEvents.PLAYER_LEVELUP, 0.5f, pitch);
            mc.player.displayClientMessage(
                    Component.literal(I18n.get("architect.hud.msg_snapped", pos.toShortString())),
                    true);
        }
    }

    /** The sound and note of a quarter turn to deg; the build preview shares them. */
    public static void notifyFacing(Minecraft mc, int deg) {
        if (mc.player != null) {
            mc.player.playSound(SoundEvents.UI_BUTTON_CLICK.value(), 0.5f, 1.8f);
            mc.player.displayClientMessage(
                    Component.literal(I18n.get("architect.hud.msg_facing", deg)),
                    true);
        }
    }

    /**
     * Recounts after any box change, and also every 20 ticks even when nothing changed, since
     * world edits inside the box set no flag here.
     */
    public static void tickCount(Level level, long gameTime) {
        if (!active || level == null) {
            return;
        }
        if (countDirty || gameTime - lastCountTick >= 20L) {
            lastCountTick = gameTime;
            countDirty = false;
            recountNonAirBlocks(level);
        }
    }

    /**
     * Costs sizeX*sizeY*sizeZ getBlockState calls, 4096 at the default 16 per side.
     */
    private static void recountNonAirBlocks(Level level) {
        int count = 0;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        int ax = anchorPos.getX();
        int ay = anchorPos.getY();
        int az = anchorPos.getZ();
        for (int y = 0; y < sizeY; y++) {
            for (int z = 0; z < sizeZ; z++) {
                for (int x = 0; x < sizeX; x++) {
                    cursor.set(ax + x, ay + y, az + z);
                    if (!level.getBlockState(cursor).isAir()) {
                        count++;
                    }
                }
            }
        }
        cachedNonAirCount = count;
    }

    /**
     * Runs the capture with the current box and settings, reports how many blocks were written,
     * then leaves adjust mode and reopens the studio it was started from, whose undo history holds
     * the import. If there is no level or no target canvas, it only resets and imports nothing.
     */
    public static void confirmAndImport(Minecraft mc) {
        // A second confirm after the first finds active false and returns, so the import cannot
        // run twice.
        if (!active || mc == null) {
            return;
        }
        ClientLevel level = mc.level;
        // On this path returnScreen is not reopened, so the player stays in the world with no
        // screen.
        if (level == null || targetVolume == null) {
            reset();
            return;
        }

        int imported = captureIntoVolume(
                level,
                anchorPos,
                sizeX,
                sizeY,
                sizeZ,
                rotationDeg,
                ignoreAir,
                autoResizeCanvas,
                targetVolume,
                targetHistory);

        if (mc.player != null) {
            mc.player.playSound(SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, 0.7f, 1.25f);
            mc.player.displayClientMessage(
                    Component.literal(I18n.get("architect.world_import.imported_chat", imported)),
                    false);
        }

        // When the saved screen is null or of another type, a new ArchitectStudioScreen opens
        // instead.
        active = false;
        targetVolume = null;
        targetHistory = null;
        mc.setScreen(returnScreen instanceof ArchitectStudioScreen ? returnScreen : new ArchitectStudioScreen());
    }

    /**
     * Closes no screen and opens none; only the session and its canvas links end.
     */
    public static void cancel(Minecraft mc) {
        if (!active) {
            return;
        }
        active = false;
        targetVolume = null;
        targetHistory = null;
        if (mc != null && mc.player != null) {
            mc.player.playSound(SoundEvents.DISPENSER_DISPENSE, 0.8f, 0.8f);
            mc.player.displayClientMessage(
                    Component.literal(I18n.get("architect.world_import.live_cancelled")),
                    true);
        }
    }

    public static int captureIntoVolume(
            ClientLevel level,
            BlockPos anchor,
            int sx,
            int sy,
            int sz,
            int rotDeg,
            boolean ignoreAirBlocks,
            boolean autoResize,
            VoxelVolume volume,
            HistoryManager history) {
        // Quarter turns swap x and z in the output: a 4x3x10 box at 90 degrees fills a 10x3x4
        // canvas. With autoResize a canvas of another size is resized and its undo history
        // cleared, so nothing before the import can be undone; without it, cells that land outside
        // the canvas are skipped.
        int normRot = (rotDeg % 360 + 360) % 360;
        int outX = (normRot == 90 || normRot == 270) ? sz : sx;
        int outY = sy;
        int outZ = (normRot == 90 || normRot == 270) ? sx : sz;

        if (autoResize && (volume.getSizeX() != outX || volume.getSizeY() != outY || volume.getSizeZ() != outZ)) {
            volume.resize(outX, outY, outZ);
            if (history != null) {
                history.clear();
            }
        }

        HistoryManager.VoxelAction action = new HistoryManager.VoxelAction("World Import");
        int importedCount = 0;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();

        // Loops over world offsets in box space; the canvas position of each comes from
        // getRotatedOffset, which is given only sx, sz and the rotation.
        for (int x = 0; x < sx; x++) {
            for (int y = 0; y < sy; y++) {
                for (int z = 0; z < sz; z++) {
                    cursor.set(anchor.getX() + x, anchor.getY() + y, anchor.getZ() + z);
                    BlockState worldState = level.getBlockState(cursor);

                    // With ignoreAir off, air is written too, which clears canvas cells, and it
                    // goes into the action but not into the count.
                    if (worldState.isAir() && ignoreAirBlocks) {
                        continue;
                    }

                    BlockPos dest = HologramManager.getRotatedOffset(x, y, z, sx, sz, normRot);
                    if (!volume.isInside(dest.getX(), dest.getY(), dest.getZ())) {
                        continue;
                    }

                    // Air is copied as is; every other state is turned by rotateBlockState so its
                    // facing follows the turn of the layout.
                    BlockState oriented = worldState.isAir()
                            ? worldState
                            : HologramManager.rotateBlockState(worldState, normRot);
                    // Read before the write so the delta holds both the old and the new state of
                    // the cell.
                    BlockState oldState = volume.getBlock(dest.getX(), dest.getY(), dest.getZ());
                    volume.setBlock(dest.getX(), dest.getY(), dest.getZ(), oriented);
                    action.addDelta(dest.getX(), dest.getY(), dest.getZ(), oldState, oriented);
                    if (!oriented.isAir()) {
                        importedCount++;
                    }
                }
            }
        }

        // Nothing is pushed when no cell was written, so the history gains no empty step.
        if (history != null && !action.isEmpty()) {
            history.pushAction(action);
        }
        // Counts non-air cells written; air written over canvas cells is not counted.
        return importedCount;
    }

    /**
     * Returns true only for a key it used, and false whenever the mode is off, a screen is open or
     * there is no player, so other input passes through. Moves and resizes act on press and
     * repeat, so holding a key keeps stepping. Rotate, snap, confirm and cancel need a fresh
     * press, so holding R turns only once.
     */
    public static boolean handleKeyInput(Minecraft mc, int key, int action, boolean shiftDown) {
        if (!active || mc == null || mc.screen != null || mc.player == null) {
            return false;
        }

        boolean isPressOrRepeat = action == GLFW.GLFW_PRESS || action == GLFW.GLFW_REPEAT;
        // Read on each key, so the same arrow moves the box relative to wherever the player faces
        // now.
        Direction facing = mc.player.getDirection();

        if (isPressOrRepeat) {
            // Shift turns arrows and page keys into resizes: left and right change width, up and
            // down change depth, and the page keys change height.
            if (shiftDown) {
                if (key == GLFW.GLFW_KEY_RIGHT) {
                    resizeRelative(facing, 1, 0, 0);
                    notifySize(mc, 1.55f);
                    return true;
                }
                if (key == GLFW.GLFW_KEY_LEFT) {
                    resizeRelative(facing, -1, 0, 0);
                    notifySize(mc, 1.35f);
                    return true;
                }
                if (key == GLFW.GLFW_KEY_UP) {
                    resizeRelative(facing, 0, 1, 0);
                    notifySize(mc, 1.6f);
                    return true;
                }
                if (key == GLFW.GLFW_KEY_DOWN) {
                    resizeRelative(facing, 0, -1, 0);
                    notifySize(mc, 1.3f);
                    return true;
                }
                if (key == GLFW.GLFW_KEY_PAGE_UP) {
                    resizeRelative(facing, 0, 0, 1);
                    notifySize(mc, 1.8f);
                    return true;
                }
                if (key == GLFW.GLFW_KEY_PAGE_DOWN) {
                    resizeRelative(facing, 0, 0, -1);
                    notifySize(mc, 1.2f);
                    return true;
                }
            } else {
                if (key == GLFW.GLFW_KEY_UP) {
                    nudgeRelative(facing, 1, 0);
                    mc.player.playSound(SoundEvents.UI_BUTTON_CLICK.value(), 0.35f, 1.6f);
                    return true;
                }
                if (key == GLFW.GLFW_KEY_DOWN) {
                    nudgeRelative(facing, -1, 0);
                    mc.player.playSound(SoundEvents.UI_BUTTON_CLICK.value(), 0.35f, 1.4f);
                    return true;
                }
                if (key == GLFW.GLFW_KEY_LEFT) {
                    nudgeRelative(facing, 0, -1);
                    mc.player.playSound(SoundEvents.UI_BUTTON_CLICK.value(), 0.35f, 1.5f);
                    return true;
                }
                if (key == GLFW.GLFW_KEY_RIGHT) {
                    nudgeRelative(facing, 0, 1);
                    mc.player.playSound(SoundEvents.UI_BUTTON_CLICK.value(), 0.35f, 1.5f);
                    return true;
                }
                if (key == GLFW.GLFW_KEY_PAGE_UP) {
                    nudgeY(1);
                    mc.player.playSound(SoundEvents.UI_BUTTON_CLICK.value(), 0.35f, 1.8f);
                    return true;
                }
                if (key == GLFW.GLFW_KEY_PAGE_DOWN) {
                    nudgeY(-1);
                    mc.player.playSound(SoundEvents.UI_BUTTON_CLICK.value(), 0.35f, 1.2f);
                    return true;
                }
            }

            // Reached with or without shift, since no shifted branch handles these keys.
            if (key == GLFW.GLFW_KEY_EQUAL || key == GLFW.GLFW_KEY_KP_ADD) {
                resizeUniform(1);
                notifySize(mc, 1.7f);
                return true;
            }
            if (key == GLFW.GLFW_KEY_MINUS || key == GLFW.GLFW_KEY_KP_SUBTRACT) {
                resizeUniform(-1);
                notifySize(mc, 1.25f);
                return true;
            }
        }

        if (action == GLFW.GLFW_PRESS) {
            if (key == GLFW.GLFW_KEY_R) {
                rotate();
                notifyFacing(mc, rotationDeg);
                return true;
            }
            if (key == GLFW.GLFW_KEY_N) {
                snapToLook(mc);
                return true;
            }
            if (key == GLFW.GLFW_KEY_P) {
                snapToPlayer(mc);
                return true;
            }
            if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) {
                confirmAndImport(mc);
                return true;
            }
            // Escape reaches here only when no screen is open, because the guard above returns
            // first while one is open.
            if (key == GLFW.GLFW_KEY_BACKSPACE || key == GLFW.GLFW_KEY_ESCAPE) {
                cancel(mc);
                return true;
            }
        }
        return false;
    }

    /**
     * Sends a click and an action-bar toast with the new sizes; the pitch differs by key, higher
     * for growth and lower for shrinking.
     */
    private static void notifySize(Minecraft mc, float pitch) {
        if (mc.player != null) {
            mc.player.playSound(SoundEvents.UI_BUTTON_CLICK.value(), 0.35f, pitch);
            mc.player.displayClientMessage(
                    Component.literal(I18n.get("architect.world_import.live_size_toast", sizeX, sizeY, sizeZ)),
                    true);
        }
    }

    /**
     * Clamps to 1..MAX_DIM: 0 gives 1, 70 gives 64 and 20 stays 20.
     */
    public static int clampDim(int v) {
        return Math.max(1, Math.min(MAX_DIM, v));
    }
}
