package com.example.blockfinder.architect.engine;

import com.example.blockfinder.architect.model.VoxelVolume;

import net.minecraft.core.Direction;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Picking in the viewport. The GUI projection is orthographic, so the ray under a screen point
 * runs straight into the screen (GUI z grows toward the viewer); the inverse model-view carries it
 * into volume space, where one cell is one unit.
 */
public final class RaycastEngine {
    /** Screen depth the ray starts from, in front of anything the viewport draws. */
    private static final float RAY_START_Z = 10000f;

    private RaycastEngine() {
    }

    /**
     * The viewport transform that ArchitectRenderer.renderViewport and the screen's 2D marquee
     * build: translate to the centre plus pan at z 300, scale (s, -s, s), pitch about X, yaw about
     * Y, then the volume centred on X/Z with its floor at 0.
     */
    public static Matrix4f buildModelView(int centerX, int centerY, float yaw, float pitch, float baseScale,
                                          float panX, float panY, VoxelVolume volume) {
        return new Matrix4f()
                .translate(centerX + panX, centerY + panY, 300f)
                .scale(baseScale, -baseScale, baseScale)
                .rotateX((float) Math.toRadians(pitch))
                .rotateY((float) Math.toRadians(yaw))
                .translate(-volume.getSizeX() / 2f, 0f, -volume.getSizeZ() / 2f);
    }

    /** The inverse of buildModelView, from the screen back into volume space. */
    public static Matrix4f buildInverseModelView(int centerX, int centerY, float yaw, float pitch, float baseScale,
                                                 float panX, float panY, VoxelVolume volume) {
        return buildModelView(centerX, centerY, yaw, pitch, baseScale, panX, panY, volume).invert();
    }

    /** The ray under a screen point in volume space: its origin, then its unit direction. */
    public static Vector3f[] screenRay(double mouseX, double mouseY, Matrix4f invModelView) {
        Vector3f origin = invModelView.transformPosition(new Vector3f((float) mouseX, (float) mouseY, RAY_START_Z));
        return new Vector3f[] {origin, viewDirection(invModelView)};
    }

    /** The unit direction, in volume space, of every ray into the screen: away from the viewer. */
    public static Vector3f viewDirection(Matrix4f invModelView) {
        return invModelView.transformDirection(new Vector3f(0f, 0f, -1f)).normalize();
    }

    /** Where the ray under a screen point crosses the plane y = planeY; null when it never does. */
    public static Vector3f intersectPlaneY(double mouseX, double mouseY, Matrix4f invModelView, float planeY) {
        Vector3f[] ray = screenRay(mouseX, mouseY, invModelView);
        if (Math.abs(ray[1].y) < 1e-6f) return null;
        float t = (planeY - ray[0].y) / ray[1].y;
        return t < 0 ? null : ray[0].fma(t, ray[1]);
    }

    /**
     * Walks the cells along the ray. The first solid voxel (at or below activeLayerY when slicing
     * is on) is a VOXEL hit, with the face the ray entered and the cell beside it to place into.
     * Failing that, the grid plane at gridElevationY inside the footprint is a GROUND hit on the
     * plane's cell; otherwise the ray misses.
     */
    public static VoxelHitResult raycastWithInverse(int mouseX, int mouseY, Matrix4f invModelView, int gridElevationY,
                                                    VoxelVolume volume, int activeLayerY) {
        Vector3f[] ray = screenRay(mouseX, mouseY, invModelView);
        float[] o = {ray[0].x, ray[0].y, ray[0].z};
        float[] d = {ray[1].x, ray[1].y, ray[1].z};
        int[] size = {volume.getSizeX(), volume.getSizeY(), volume.getSizeZ()};

        // Slab test: the stretch of the ray inside the volume's box, and the axis it enters by.
        float tEnter = Float.NEGATIVE_INFINITY, tExit = Float.POSITIVE_INFINITY;
        int axis = 0;
        for (int a = 0; a < 3; a++) {
            if (d[a] == 0f) {
                if (o[a] < 0 || o[a] > size[a]) tExit = Float.NEGATIVE_INFINITY;
                continue;
            }
            float t0 = -o[a] / d[a], t1 = (size[a] - o[a]) / d[a];
            if (Math.min(t0, t1) > tEnter) {
                tEnter = Math.min(t0, t1);
                axis = a;
            }
            tExit = Math.min(tExit, Math.max(t0, t1));
        }

        if (tEnter <= tExit) {
            int[] cell = new int[3];
            for (int a = 0; a < 3; a++) cell[a] = Math.max(0, Math.min(size[a] - 1, (int) Math.floor(o[a] + d[a] * tEnter)));
            int[] hit = walk(volume, o, d, cell, axis, activeLayerY);
            if (hit != null) {
                Direction face = face(hit[3], d[hit[3]] > 0 ? -1 : 1);
                return new VoxelHitResult(VoxelHitResult.HitType.VOXEL, hit[0], hit[1], hit[2], face,
                        hit[0] + face.getStepX(), hit[1] + face.getStepY(), hit[2] + face.getStepZ());
            }
        }

        if (d[1] != 0f) {
            float t = (gridElevationY - o[1]) / d[1];
            float x = o[0] + d[0] * t, z = o[2] + d[2] * t;
            if (t > 0 && x >= 0 && x < size[0] && z >= 0 && z < size[2]) {
                int cx = (int) Math.floor(x), cz = (int) Math.floor(z);
                return new VoxelHitResult(VoxelHitResult.HitType.GROUND, cx, gridElevationY, cz, Direction.UP, cx, gridElevationY, cz);
            }
        }
        return VoxelHitResult.miss();
    }

    /**
     * Steps cell by cell along the ray o + t·d, starting in the given cell, which the ray entered
     * across the given axis (0 x, 1 y, 2 z), until it leaves the volume; the start cell is moved
     * along. Returns {x, y, z, axis} of the first solid voxel (at or below sliceY when sliceY is 0
     * or more) with the axis crossed into it, or null.
     */
    public static int[] walk(VoxelVolume volume, float[] o, float[] d, int[] cell, int axis, int sliceY) {
        int[] step = new int[3];
        float[] tMax = new float[3], tDelta = new float[3];
        for (int a = 0; a < 3; a++) {
            step[a] = d[a] > 0 ? 1 : -1;
            tDelta[a] = d[a] == 0f ? Float.POSITIVE_INFINITY : 1f / Math.abs(d[a]);
            tMax[a] = d[a] == 0f ? Float.POSITIVE_INFINITY : ((step[a] > 0 ? cell[a] + 1 : cell[a]) - o[a]) / d[a];
        }
        while (volume.isInside(cell[0], cell[1], cell[2])) {
            if (volume.isSolid(cell[0], cell[1], cell[2]) && (sliceY < 0 || cell[1] <= sliceY)) {
                return new int[] {cell[0], cell[1], cell[2], axis};
            }
            axis = tMax[0] < tMax[1] ? (tMax[0] < tMax[2] ? 0 : 2) : (tMax[1] < tMax[2] ? 1 : 2);
            cell[axis] += step[axis];
            tMax[axis] += tDelta[axis];
        }
        return null;
    }

    /** The face whose normal points along the axis (0 x, 1 y, 2 z) with the sign given. */
    private static Direction face(int axis, int sign) {
        return switch (axis) {
            case 0 -> sign > 0 ? Direction.EAST : Direction.WEST;
            case 1 -> sign > 0 ? Direction.UP : Direction.DOWN;
            default -> sign > 0 ? Direction.SOUTH : Direction.NORTH;
        };
    }
}
