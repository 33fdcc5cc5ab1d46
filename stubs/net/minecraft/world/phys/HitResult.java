// Stand-in for Minecraft's HitResult (not the game): what the player's look ray struck.
package net.minecraft.world.phys;

public abstract class HitResult {
    public abstract Type getType();

    public enum Type {
        MISS, BLOCK, ENTITY
    }
}
