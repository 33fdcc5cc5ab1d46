package com.example.blockfinder.architect.engine;

import com.example.blockfinder.architect.model.VoxelVolume;

import org.joml.Matrix4f;

// Placeholder: issue 3 writes the ray.
public class RaycastEngine {
    public static Matrix4f buildInverseModelView(int centerX, int centerY, float yaw, float pitch, float baseScale,
                                                 float panX, float panY, VoxelVolume volume) { return new Matrix4f(); }
    public static VoxelHitResult raycastWithInverse(int mouseX, int mouseY, Matrix4f invModelView, int gridElevationY,
                                                    VoxelVolume volume, int activeLayerY) { return VoxelHitResult.miss(); }
}
