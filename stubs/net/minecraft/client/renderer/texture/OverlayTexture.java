// Stand-in for Minecraft's OverlayTexture (not the game).
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
    public static final int NO_OVERLAY = 655360;
}
