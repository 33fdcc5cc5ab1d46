// Stand-in for Minecraft's SoundManager (not the game). A sound device is not rebuilt here: every
// sound is accepted and nothing is heard.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    public void play(SoundInstance sound) {
    }
}
