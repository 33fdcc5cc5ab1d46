// Stand-in for Mojang's VertexConsumer (not the game): receives vertices, one attribute at a time.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;

public interface VertexConsumer {
    VertexConsumer vertex(double x, double y, double z);

    VertexConsumer color(float r, float g, float b, float a);

    VertexConsumer normal(float x, float y, float z);

    void endVertex();

    default VertexConsumer vertex(Matrix4f pose, float x, float y, float z) {
        org.joml.Vector4f v = pose.transform(new org.joml.Vector4f(x, y, z, 1f));
        return vertex(v.x, v.y, v.z);
    }
}
