/*
 * Draws a small rounded navigation widget in which six signed axis directions are rotated by the
 * camera yaw and pitch and projected to 2D points around the widget centre. updateProjection
 * writes screen position and depth into each node and re-sorts the shared node list back to front.
 * render draws lines, dots and labels in that order, and findHoveredNode hit-tests against those
 * stored positions. Tooltips therefore reuse the positions from the last render, while
 * mouseClicked reprojects with the yaw and pitch it is given before hit-testing, then reports the
 * chosen view through the callback.
 */
package com.example.blockfinder.architect.ui;

import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * 3D Viewcube Navigation Gizmo.
 * Projects 3D axes to 2D with depth sorting. Supports hover tooltips and single-click view snapping.
 */
public class ViewCubeGizmo {
    public static final int SIZE = 36;
    /**
     * Projected endpoints lie at most 12.5 px from the centre, which keeps dots inside the 36 px
     * box whose half-size is 18.
     */
    private static final float AXIS_RADIUS = 12.5f;

    public interface CameraSnapCallback {
        void onSnapView(float yaw, float pitch, boolean isIso, String viewName);
    }

    private int x;
    private int y;

    private static class AxisNode {
        final String label;
        final String viewKey;
        final Vector3f localDir;
        final float snapYaw;
        final float snapPitch;
        final int color;
        final boolean positive;

        /**
         * Overwritten by every updateProjection call and zero until the first one.
         */
        float screenX;
        float screenY;
        float depthZ;

        AxisNode(String label, String viewKey, float x, float y, float z, float snapYaw, float snapPitch, int color, boolean positive) {
            this.label = label;
            this.viewKey = viewKey;
            this.localDir = new Vector3f(x, y, z);
            this.snapYaw = snapYaw;
            this.snapPitch = snapPitch;
            this.color = color;
            this.positive = positive;
        }
    }

    /**
     * Reordered in place by the depth sort, so a node's index changes with the camera and does not
     * identify an axis.
     */
    private final List<AxisNode> nodes = new ArrayList<>();
    private final Matrix4f rotMatrix = new Matrix4f();
    private final Vector3f tempVec = new Vector3f();

    public ViewCubeGizmo() {
        nodes.add(new AxisNode("X", "architect.gizmo.east", 1, 0, 0, -90f, 0f, 0xFFEF4444, true));
        nodes.add(new AxisNode("W", "architect.gizmo.west", -1, 0, 0, 90f, 0f, 0xFF992C2C, false));

        nodes.add(new AxisNode("Y", "architect.gizmo.top", 0, 1, 0, -45f, 85f, 0xFF22C55E, true));
        nodes.add(new AxisNode("D", "architect.gizmo.bottom", 0, -1, 0, -45f, -85f, 0xFF166534, false));

        nodes.add(new AxisNode("Z", "architect.gizmo.south", 0, 0, 1, 0f, 0f, 0xFF06B6D4, true));
        nodes.add(new AxisNode("N", "architect.gizmo.north", 0, 0, -1, 180f, 0f, 0xFF155E75, false));
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() { return x; }
    public int getY() { return y; }
    public int getSize() { return SIZE; }

    /**
     * Smooth circular hit area centered at (x + 18, y + 18) with 19 pixel radius.
     */
    public boolean isHovered(double mouseX, double mouseY) {
        double cx = x + 18;
        double cy = y + 18;
        double dx = mouseX - cx;
        double dy = mouseY - cy;
        // The 19 px radius reaches the box edge midpoints, e.g. (x + 36, y + 18) gives 18² = 324 ≤
        // 361, but excludes the corners, e.g. (x, y) gives 648 > 361.
        return (dx * dx + dy * dy) <= (19 * 19);
    }

    private void updateProjection(float yaw, float pitch) {
        rotMatrix.identity();
        // transformDirection computes M·v with M = Rx(pitch)·Ry(yaw), so the yaw turn is applied
        // to each direction first and the pitch tilt second.
        rotMatrix.rotate(Axis.XP.rotationDegrees(pitch));
        rotMatrix.rotate(Axis.YP.rotationDegrees(yaw));

        float cx = x + 18f;
        float cy = y + 18f;

        for (AxisNode node : nodes) {
            tempVec.set(node.localDir);
            rotMatrix.transformDirection(tempVec);

            node.screenX = cx + tempVec.x * AXIS_RADIUS;
            // Screen y grows downward, so y is subtracted; at yaw 0 and pitch 0 the +Y node lands
            // 12.5 px above the centre.
            node.screenY = cy - tempVec.y * AXIS_RADIUS;
            node.depthZ = tempVec.z;
        }

        // Ascending depth means nodes with larger z come last and are painted over the others.
        nodes.sort(Comparator.comparingDouble(n -> n.depthZ));
    }

    public void render(GuiGraphics guiGraphics, float yaw, float pitch, int mouseX, int mouseY, Font font) {
        updateProjection(yaw, pitch);

        boolean hovered = isHovered(mouseX, mouseY);
        int cx = x + 18;
        int cy = y + 18;

        int bg = hovered ? 0xE61C2230 : 0xDC161922;
        int border = hovered ? 0xFF06B6D4 : 0xFF2F3440;
        // Two overlapping fills, one inset horizontally and one vertically, leave each 2×2 corner
        // unpainted to give a rounded look.
        guiGraphics.fill(x + 2, y, x + SIZE - 2, y + SIZE, bg);
        guiGraphics.fill(x, y + 2, x + SIZE, y + SIZE - 2, bg);
        guiGraphics.renderOutline(x + 1, y + 1, SIZE - 2, SIZE - 2, border);

        AxisNode hoveredNode = findHoveredNode(mouseX, mouseY);

        for (AxisNode node : nodes) {
            int nx = Math.round(node.screenX);
            int ny = Math.round(node.screenY);

            // Negative axes get only a dot unless hovered, which keeps the widget readable.
            if (node.positive || node == hoveredNode) {
                drawBresenhamLine(guiGraphics, cx, cy, nx, ny, node.color);
            }

            boolean isNodeHov = (node == hoveredNode);
            // fill's end bounds are exclusive, hence the +1 below; half sizes 4, 3 and 2 give
            // squares 9, 7 and 5 px wide.
            int halfDot = isNodeHov ? 4 : (node.positive ? 3 : 2);
            int dotColor = isNodeHov ? 0xFFFFFFFF : node.color;

            guiGraphics.fill(nx - halfDot, ny - halfDot, nx + halfDot + 1, ny + halfDot + 1, dotColor);

            if (node.positive || isNodeHov) {
                guiGraphics.pose().pushPose();
                float scale = 0.62f;
                // The width is scaled before halving so the label centres on the dot; a 6 px label
                // gives lw = (int) 3.72 = 3 and a shift of 1.0 px left.
                int lw = (int) (font.width(node.label) * scale);
                guiGraphics.pose().translate(nx - lw / 2f + 0.5f, ny - 2.3f, 0);
                guiGraphics.pose().scale(scale, scale, 1.0f);
                guiGraphics.drawString(font, node.label, 0, 0, isNodeHov ? 0xFF101218 : 0xFFFFFFFF, false);
                guiGraphics.pose().popPose();
            }
        }

        // Center anchor dot
        guiGraphics.fill(cx - 1, cy - 1, cx + 2, cy + 2, (hovered && hoveredNode == null) ? 0xFF06B6D4 : 0xFF94A3B8);
    }

    public boolean renderDeferredTooltip(GuiGraphics guiGraphics, int mouseX, int mouseY, Font font) {
        // Returning false lets the caller draw another tooltip instead.
        if (!isHovered(mouseX, mouseY)) return false;
        AxisNode hoveredNode = findHoveredNode(mouseX, mouseY);

        List<Component> lines = new ArrayList<>();
        lines.add(Component.literal("§b" + I18n.get("architect.gizmo.title")));
        if (hoveredNode != null) {
            lines.add(Component.literal("§e" + I18n.get("architect.gizmo.snap_to", I18n.get(hoveredNode.viewKey))));
        } else {
            lines.add(Component.literal("§e" + I18n.get("architect.gizmo.reset_iso")));
        }
        lines.add(Component.literal("§7" + I18n.get("architect.gizmo.hint")));
        guiGraphics.renderComponentTooltip(font, lines, mouseX, mouseY);
        return true;
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button, float yaw, float pitch, CameraSnapCallback callback) {
        if (!isHovered(mouseX, mouseY) || callback == null) return false;

        // Node positions are only refreshed by rendering, so they are recomputed here to match the
        // yaw and pitch passed in.
        updateProjection(yaw, pitch);

        // Button 1 resets to the isometric view whichever node is under the cursor.
        if (button == 1) {
            callback.onSnapView(-45f, 30f, true, I18n.get("architect.gizmo.iso"));
            return true;
        }

        if (button == 0) {
            AxisNode hit = findHoveredNode(mouseX, mouseY);
            if (hit != null) {
                callback.onSnapView(hit.snapYaw, hit.snapPitch, false, I18n.get(hit.viewKey));
            } else {
                callback.onSnapView(-45f, 30f, true, I18n.get("architect.gizmo.iso"));
            }
            return true;
        }

        return false;
    }

    private AxisNode findHoveredNode(double mouseX, double mouseY) {
        AxisNode best = null;
        // 28 is a squared distance, so only nodes within about 5.3 px qualify, and the bound
        // shrinks to each accepted distance.
        double bestDistSq = 28.0;

        // Walking from the end visits the front-most node first; a later node replaces it only
        // when at least as close.
        for (int i = nodes.size() - 1; i >= 0; i--) {
            AxisNode n = nodes.get(i);
            double dx = mouseX - n.screenX;
            double dy = mouseY - n.screenY;
            double dSq = dx * dx + dy * dy;
            if (dSq <= bestDistSq) {
                bestDistSq = dSq;
                best = n;
            }
        }
        return best;
    }

    private static void drawBresenhamLine(GuiGraphics g, int x0, int y0, int x1, int y1, int color) {
        int dx = Math.abs(x1 - x0);
        int dy = Math.abs(y1 - y0);
        int sx = x0 < x1 ? 1 : -1;
        int sy = y0 < y1 ? 1 : -1;
        // err tracks how far the plotted pixel has drifted from the ideal line; e.g. (0,0) to
        // (3,1) starts at err = 2 and plots (0,0), (1,0), (2,1), (3,1).
        int err = dx - dy;

        while (true) {
            g.fill(x0, y0, x0 + 1, y0 + 1, color);
            // Both endpoints are plotted, because the check comes after the fill.
            if (x0 == x1 && y0 == y1) break;
            int e2 = 2 * err;
            // Each test can step x, y or both in one pass, which yields diagonal moves.
            if (e2 > -dy) { err -= dy; x0 += sx; }
            if (e2 < dx) { err += dx; y0 += sy; }
        }
    }
}
