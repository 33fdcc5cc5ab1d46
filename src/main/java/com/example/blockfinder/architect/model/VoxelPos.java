package com.example.blockfinder.architect.model;

/**
 * Packs a cell into one long and back: 21 signed bits per axis, so the -1 and size+1 neighbours
 * of any canvas cell get keys of their own and never alias onto another cell.
 */
public final class VoxelPos {
    private static final int BITS = 21;
    private static final long MASK = (1L << BITS) - 1;

    private VoxelPos() {
    }

    public static long pack(int x, int y, int z) {
        return ((x & MASK) << (2 * BITS)) | ((y & MASK) << BITS) | (z & MASK);
    }

    public static int unpackX(long packed) {
        return signExtend(packed >>> (2 * BITS));
    }

    public static int unpackY(long packed) {
        return signExtend(packed >>> BITS);
    }

    public static int unpackZ(long packed) {
        return signExtend(packed);
    }

    private static int signExtend(long bits) {
        return (int) ((bits & MASK) << (64 - BITS) >> (64 - BITS));
    }
}
