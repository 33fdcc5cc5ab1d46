// Stand-in for Minecraft's SoundType (not the game): the sounds of a block material.
package net.minecraft.world.level.block;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;

public class SoundType {
    public static final SoundType STONE = new SoundType(SoundEvents.STONE_BREAK);
    public static final SoundType WOOD = new SoundType(SoundEvents.WOOD_BREAK);
    public static final SoundType GRASS = new SoundType(SoundEvents.GRASS_BREAK);
    public static final SoundType GLASS = new SoundType(SoundEvents.GLASS_BREAK);
    public static final SoundType WOOL = new SoundType(SoundEvents.WOOL_BREAK);

    /**
     * Only the break sound is kept; the game also has step, place, hit, fall.
     */
    private final SoundEvent breakSound;

    public SoundType(SoundEvent breakSound) {
        this.breakSound = breakSound;
    }

    public SoundEvent getBreakSound() {
        return breakSound;
    }

    public float getVolume() {
        return 1.0f;
    }

    public float getPitch() {
        return 1.0f;
    }
}
