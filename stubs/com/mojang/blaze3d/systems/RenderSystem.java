// Stand-in for Mojang's RenderSystem (not the game): the render state the drawing reads. There is
// no depth buffer and colours always blend, so the depth and blend calls do nothing.
package com.mojang.blaze3d.systems;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import com.mojang.blaze3d.pipeline.RenderTarget;

import net.minecraft.client.Minecraft;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public final class RenderSystem {
    private static Matrix4f projection = new Matrix4f();
    private static Color clearColor = Color.BLACK;
    /** The scissor box in pixels of the main target (top-left origin), or null for none. */
    private static Rectangle scissor;

    private RenderSystem() {
    }

    public static void clearColor(float r, float g, float b, float a) {
        clearColor = new Color(r, g, b);
    }

    /** The colour bit (16384) fills the main target; the stand-in has no depth buffer to clear. */
    public static void clear(int mask, boolean onOsx) {
        if ((mask & 16384) == 0) return;
        RenderTarget target = Minecraft.getInstance().getMainRenderTarget();
        Graphics2D g = target.graphics();
        g.setColor(clearColor);
        g.fillRect(0, 0, target.image().getWidth(), target.image().getHeight());
        g.dispose();
    }

    /** Limits drawing to a box in pixels; unlike the game's, y counts from the top. */
    public static void enableScissor(int x, int y, int width, int height) {
        scissor = new Rectangle(x, y, Math.max(0, width), Math.max(0, height));
    }

    public static void disableScissor() {
        scissor = null;
    }

    public static Rectangle scissor() {
        return scissor;
    }

    public static void enableDepthTest() {
    }

    public static void disableDepthTest() {
    }

    public static void depthFunc(int func) {
    }

    public static void depthMask(boolean mask) {
    }

    public static void enableBlend() {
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
