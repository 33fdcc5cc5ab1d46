// Stand-in for Minecraft's LocalPlayer (not the game): the player on this client. Creative or
// survival is fixed at launch; messages go to the in-game GUI and sounds to the sound manager.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    private final Minecraft minecraft;
    private final boolean creative;

    public LocalPlayer(Minecraft minecraft, boolean creative) {
        this.minecraft = minecraft;
        this.creative = creative;
    }

    @Override
    public boolean isCreative() {
        return creative;
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        if (actionBar) {
            minecraft.gui.setOverlayMessage(message, false);
        } else {
            minecraft.gui.getChat().addMessage(message);
        }
    }

    @Override
    public void playSound(SoundEvent sound, float volume, float pitch) {
        minecraft.getSoundManager().play(new SimpleSoundInstance(sound, volume, pitch));
    }
}
