// Stand-in for Mojang's BufferBuilder (not the game): collects transformed vertices as lines
// (two per primitive) or quads (four per primitive) with their colours.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

public class BufferBuilder implements VertexConsumer {
    public enum Mode {
        LINES(2), QUADS(4);

        public final int primitiveLength;

        Mode(int primitiveLength) {
            this.primitiveLength = primitiveLength;
        }
    }

    private final Mode mode;
    /** x, y, z, r, g, b, a per vertex, in the space the vertices were given in. */
    private final List<float[]> vertices = new ArrayList<>();
    private final float[] pending = new float[7];

    public BufferBuilder(Mode mode) {
        this.mode = mode;
    }

    public Mode mode() {
        return mode;
    }

    @Override
    public VertexConsumer vertex(double x, double y, double z) {
        pending[0] = (float) x;
        pending[1] = (float) y;
        pending[2] = (float) z;
        pending[3] = pending[4] = pending[5] = pending[6] = 1f;
        return this;
    }

    @Override
    public VertexConsumer color(float r, float g, float b, float a) {
        pending[3] = r;
        pending[4] = g;
        pending[5] = b;
        pending[6] = a;
        return this;
    }

    @Override
    public VertexConsumer normal(float x, float y, float z) {
        return this;
    }

    @Override
    public void endVertex() {
        vertices.add(pending.clone());
    }

    public List<float[]> vertices() {
        return vertices;
    }

    public boolean isEmpty() {
        return vertices.isEmpty();
    }
}
