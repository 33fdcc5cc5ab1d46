// Stand-in for Mojang's BufferUploader (not the game): draws a finished buffer into the main
// render target. Every vertex, already through its pose, goes through the current projection to
// pixels. There is no depth buffer: quads are clipped at the near plane, those facing away are
// dropped and the rest are filled back to front (painter's algorithm); lines are drawn 1 px wide.
package com.mojang.blaze3d.vertex;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;

import org.joml.Matrix4f;
import org.joml.Vector4f;

public final class BufferUploader {
    /**
     * Clip-space w of the near plane. A perspective projection with this near distance gives w =
     * eye depth, so keeping w at or above it clips at its near plane; an orthographic w is always 1.
     */
    public static final float NEAR = 0.05f;

    private record Primitive(Path2D.Float path, float depth, Color color) {
    }

    private BufferUploader() {
    }

    public static void drawWithShader(BufferBuilder buffer) {
        RenderTarget target = Minecraft.getInstance().getMainRenderTarget();
        int width = target.image().getWidth();
        int height = target.image().getHeight();
        Matrix4f projection = RenderSystem.getProjectionMatrix();
        boolean quads = buffer.mode() == BufferBuilder.Mode.QUADS;
        int n = buffer.mode().primitiveLength;
        List<float[]> vertices = buffer.vertices();
        List<Primitive> primitives = new ArrayList<>(vertices.size() / n);
        for (int i = 0; i + n <= vertices.size(); i += n) {
            float[] first = vertices.get(i);
            if (first[6] <= 0f) continue;
            List<Vector4f> polygon = new ArrayList<>(n + 1);
            for (int k = 0; k < n; k++) {
                float[] v = vertices.get(i + k);
                polygon.add(projection.transform(new Vector4f(v[0], v[1], v[2], 1f)));
            }
            polygon = clipNear(polygon);
            if (polygon.size() < (quads ? 3 : 2)) continue;
            Path2D.Float path = new Path2D.Float();
            float depth = 0f, area = 0f;
            for (int k = 0; k < polygon.size(); k++) {
                Vector4f p = polygon.get(k), q = polygon.get((k + 1) % polygon.size());
                area += p.x / p.w * (q.y / q.w) - q.x / q.w * (p.y / p.w);
                depth += p.z / p.w;
                float px = (p.x / p.w + 1f) * 0.5f * width, py = (1f - p.y / p.w) * 0.5f * height;
                if (k == 0) path.moveTo(px, py);
                else path.lineTo(px, py);
            }
            // Faces are wound counter-clockwise seen from outside, so one facing away turns clockwise.
            if (quads && area <= 0f) continue;
            if (quads) path.closePath();
            primitives.add(new Primitive(path, depth / polygon.size(), new Color(unit(first[3]), unit(first[4]), unit(first[5]), unit(first[6]))));
        }
        if (quads) primitives.sort(Comparator.comparingDouble(p -> -p.depth()));
        Graphics2D g = target.graphics();
        for (Primitive p : primitives) {
            g.setColor(p.color());
            if (quads) g.fill(p.path());
            else g.draw(p.path());
        }
        g.dispose();
    }

    /** Sutherland-Hodgman against w >= NEAR; a line comes back as a (possibly doubled) segment. */
    private static List<Vector4f> clipNear(List<Vector4f> in) {
        List<Vector4f> out = new ArrayList<>(in.size() + 1);
        for (int i = 0; i < in.size(); i++) {
            Vector4f a = in.get(i), b = in.get((i + 1) % in.size());
            boolean aIn = a.w >= NEAR, bIn = b.w >= NEAR;
            if (aIn) out.add(a);
            if (aIn != bIn) out.add(new Vector4f(a).lerp(b, (NEAR - a.w) / (b.w - a.w)));
        }
        return out;
    }

    private static float unit(float v) {
        return Math.max(0f, Math.min(1f, v));
    }
}
