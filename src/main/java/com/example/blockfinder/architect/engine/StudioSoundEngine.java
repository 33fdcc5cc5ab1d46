package com.example.blockfinder.architect.engine;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The studio's sounds, played as UI sounds (no position) through the game's sound manager. Muting
 * silences every one of them.
 */
public final class StudioSoundEngine {
    private static boolean muted;

    private StudioSoundEngine() {
    }

    public static void playTick(float pitch, float volume) {
        play(SoundEvents.UI_BUTTON_CLICK.value(), pitch, volume);
    }

    /**
     * The block's own break sound, pitched and levelled as the game plays a broken block; without
     * loud it is played at half that level.
     */
    public static void playBreak(BlockState state, boolean loud) {
        SoundType type = state.getSoundType();
        play(type.getBreakSound(), type.getPitch() * 0.8f, (type.getVolume() + 1f) / 2f * (loud ? 1f : 0.5f));
    }

    public static boolean isMuted() {
        return muted;
    }

    public static void toggleMuted() {
        muted = !muted;
    }

    private static void play(SoundEvent sound, float pitch, float volume) {
        if (muted) return;
        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(sound, pitch, volume));
    }
}
