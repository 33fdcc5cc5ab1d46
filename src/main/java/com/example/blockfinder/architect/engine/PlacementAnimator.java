package com.example.blockfinder.architect.engine;

import com.example.blockfinder.architect.model.VoxelPos;

import java.util.HashMap;
import java.util.Map;

/**
 * Pop-in of newly placed cells: each is drawn small when placed and grows to full size over a
 * short time. Keyed by packed cell, so placing the same cell again restarts its pop.
 */
public final class PlacementAnimator {
    private static final long DURATION_MS = 160;
    private static final float START_SCALE = 0.3f;
    private static final Map<Long, Long> STARTS = new HashMap<>();

    private PlacementAnimator() {
    }

    public static void start(int x, int y, int z) {
        STARTS.put(VoxelPos.pack(x, y, z), System.currentTimeMillis());
    }

    public static void clear() {
        STARTS.clear();
    }

    /**
     * Finished pops are dropped here rather than only when drawn, so a cell that is never drawn
     * (hidden, or above the slice) cannot keep the renderer reading the clock.
     */
    public static boolean hasActiveAnimations() {
        if (STARTS.isEmpty()) return false;
        long now = System.currentTimeMillis();
        STARTS.values().removeIf(t -> now - t >= DURATION_MS);
        return !STARTS.isEmpty();
    }

    /** 1 when the cell is not popping; otherwise rises from START_SCALE with an ease-out. */
    public static float getScale(int x, int y, int z, long nowMs) {
        Long start = STARTS.get(VoxelPos.pack(x, y, z));
        if (start == null) return 1.0f;
        float t = Math.max(0f, (nowMs - start) / (float) DURATION_MS);
        if (t >= 1f) return 1.0f;
        float eased = 1f - (1f - t) * (1f - t);
        return START_SCALE + (1f - START_SCALE) * eased;
    }
}
