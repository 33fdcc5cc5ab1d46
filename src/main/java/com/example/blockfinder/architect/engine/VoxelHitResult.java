package com.example.blockfinder.architect.engine;

import net.minecraft.core.Direction;

/**
 * What the viewport ray struck. A VOXEL hit names the solid cell, the face the ray entered and the
 * empty cell beside that face; a GROUND hit lies on the grid plane, with the cell on the plane as
 * both hit and place cell; a miss struck nothing.
 */
public class VoxelHitResult {
    public enum HitType {
        MISS, VOXEL, GROUND
    }

    private static final VoxelHitResult MISS = new VoxelHitResult(HitType.MISS, 0, 0, 0, null, 0, 0, 0);

    public final HitType type;
    public final int hitX, hitY, hitZ;
    public final Direction hitFace;
    public final int placeX, placeY, placeZ;

    public VoxelHitResult(HitType type, int hitX, int hitY, int hitZ, Direction hitFace, int placeX, int placeY, int placeZ) {
        this.type = type;
        this.hitX = hitX;
        this.hitY = hitY;
        this.hitZ = hitZ;
        this.hitFace = hitFace;
        this.placeX = placeX;
        this.placeY = placeY;
        this.placeZ = placeZ;
    }

    public static VoxelHitResult miss() {
        return MISS;
    }

    public boolean isHit() {
        return type != HitType.MISS;
    }
}
