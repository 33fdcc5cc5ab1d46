package com.example.blockfinder.architect.engine;

import net.minecraft.world.level.block.state.BlockState;

// Placeholder: issue 3 writes the sounds.
public class StudioSoundEngine {
    private static boolean muted;

    public static void playTick(float pitch, float volume) { }
    public static void playBreak(BlockState state, boolean loud) { }
    public static boolean isMuted() { return muted; }
    public static void toggleMuted() { muted = !muted; }
}
