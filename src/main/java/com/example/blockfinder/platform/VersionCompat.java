package com.example.blockfinder.platform;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;

import org.joml.Matrix4f;

/** The few drawing calls whose shape differs between game versions, in one place. */
public class VersionCompat {
    /** One line segment, both ends through the pose matrix, into a LINES buffer. */
    public static void addLine(BufferBuilder buf, Matrix4f mat, float x1, float y1, float z1, float x2, float y2, float z2,
                               float r, float g, float b, float a) {
        buf.vertex(mat, x1, y1, z1).color(r, g, b, a).endVertex();
        buf.vertex(mat, x2, y2, z2).color(r, g, b, a).endVertex();
    }

    /** A fresh line buffer of its own, drawn by endDebugLines rather than by a buffer source. */
    public static BufferBuilder beginDebugLines() {
        return new BufferBuilder(BufferBuilder.Mode.LINES);
    }

    /** Draws the lines at once; callers say whether any were added, and an empty buffer is only dropped. */
    public static void endDebugLines(BufferBuilder buf, boolean hasVertices) {
        if (hasVertices) BufferUploader.drawWithShader(buf);
    }

    /**
     * A buffer source whose every buffer multiplies each vertex's alpha by alpha and sends the vertex
     * to the source's translucent buffer, so faded geometry is drawn with the translucent batch.
     */
    public static MultiBufferSource createAlphaBufferSource(MultiBufferSource.BufferSource source, float alpha) {
        return type -> {
            VertexConsumer out = source.getBuffer(RenderType.translucent());
            return new VertexConsumer() {
                @Override
                public VertexConsumer vertex(double x, double y, double z) {
                    out.vertex(x, y, z);
                    return this;
                }

                @Override
                public VertexConsumer color(float r, float g, float b, float a) {
                    out.color(r, g, b, a * alpha);
                    return this;
                }

                @Override
                public VertexConsumer normal(float x, float y, float z) {
                    out.normal(x, y, z);
                    return this;
                }

                @Override
                public void endVertex() {
                    out.endVertex();
                }
            };
        };
    }
}
