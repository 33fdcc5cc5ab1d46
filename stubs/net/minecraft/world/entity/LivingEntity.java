// Stand-in for Minecraft's LivingEntity (not the game).
package net.minecraft.world.entity;

public abstract class LivingEntity extends Entity {
}
