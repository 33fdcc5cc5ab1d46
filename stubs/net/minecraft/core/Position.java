// Stand-in for Minecraft's Position (not the game): a point in the world.
package net.minecraft.core;

public interface Position {
    double x();

    double y();

    double z();
}
