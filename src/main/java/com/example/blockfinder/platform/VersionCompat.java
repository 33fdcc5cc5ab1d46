package com.example.blockfinder.platform;

import com.mojang.blaze3d.vertex.BufferBuilder;

import net.minecraft.client.renderer.MultiBufferSource;

import org.joml.Matrix4f;

// Placeholder: issue 2 writes the line and alpha helpers.
public class VersionCompat {
    public static void addLine(BufferBuilder buf, Matrix4f mat, float x1, float y1, float z1, float x2, float y2, float z2,
                               float r, float g, float b, float a) {
        buf.vertex(mat, x1, y1, z1).color(r, g, b, a).endVertex();
        buf.vertex(mat, x2, y2, z2).color(r, g, b, a).endVertex();
    }

    public static BufferBuilder beginDebugLines() { return new BufferBuilder(BufferBuilder.Mode.LINES); }

    public static void endDebugLines(BufferBuilder buf, boolean hasVertices) { }

    public static MultiBufferSource createAlphaBufferSource(MultiBufferSource.BufferSource source, float alpha) { return source; }
}
