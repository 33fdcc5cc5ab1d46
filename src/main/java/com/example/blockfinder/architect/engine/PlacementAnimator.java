package com.example.blockfinder.architect.engine;

// Placeholder: issue 3 writes the animations.
public class PlacementAnimator {
    public static void clear() { }
    public static boolean hasActiveAnimations() { return false; }
    public static float getScale(int x, int y, int z, long nowMs) { return 1.0f; }
}
