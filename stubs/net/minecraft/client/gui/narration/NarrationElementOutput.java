// Stand-in for Minecraft's NarrationElementOutput (not the game): the stand-in has no narrator.
package net.minecraft.client.gui.narration;

public interface NarrationElementOutput {
}
