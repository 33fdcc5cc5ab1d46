// Stand-in for Mojang's RenderSystem (not the game): the render state the drawing reads.
package com.mojang.blaze3d.systems;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public final class RenderSystem {
    private static boolean depthTest;
    private static boolean depthMask = true;
    private static boolean blend;
    private static Matrix4f projection = new Matrix4f();

    private RenderSystem() {
    }

    public static void clear(int mask, boolean onOsx) {
    }

    public static void enableDepthTest() {
        depthTest = true;
    }

    public static void disableDepthTest() {
        depthTest = false;
    }

    public static boolean isDepthTestEnabled() {
        return depthTest;
    }

    public static void depthFunc(int func) {
    }

    public static void depthMask(boolean mask) {
        depthMask = mask;
    }

    public static void enableBlend() {
        blend = true;
    }

    public static void disableBlend() {
        blend = false;
    }

    public static void defaultBlendFunc() {
    }

    public static void setShaderLights(Vector3f light0, Vector3f light1) {
    }

    public static void setProjectionMatrix(Matrix4f matrix) {
        projection = new Matrix4f(matrix);
    }

    public static Matrix4f getProjectionMatrix() {
        return projection;
    }
}
