// Stand-in for Mojang's Axis (not the game): rotations about the coordinate axes.
package com.mojang.math;

import org.joml.Quaternionf;

@FunctionalInterface
public interface Axis {
    Axis XP = rad -> new Quaternionf().rotationX(rad);
    Axis XN = rad -> new Quaternionf().rotationX(-rad);
    Axis YP = rad -> new Quaternionf().rotationY(rad);
    Axis YN = rad -> new Quaternionf().rotationY(-rad);
    Axis ZP = rad -> new Quaternionf().rotationZ(rad);
    Axis ZN = rad -> new Quaternionf().rotationZ(-rad);

    Quaternionf rotation(float radians);

    default Quaternionf rotationDegrees(float degrees) {
        return rotation((float) Math.toRadians(degrees));
    }
}
