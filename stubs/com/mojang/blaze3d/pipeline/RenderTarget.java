// Stand-in for Mojang's RenderTarget (not the game): the image every frame is drawn into.
package com.mojang.blaze3d.pipeline;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import com.mojang.blaze3d.systems.RenderSystem;

public class RenderTarget {
    private final BufferedImage image;

    public RenderTarget(int width, int height) {
        image = new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_RGB);
    }

    public BufferedImage image() {
        return image;
    }

    /** A Graphics2D on the image, clipped to the scissor box if one is set; the caller disposes it. */
    public Graphics2D graphics() {
        Graphics2D g = image.createGraphics();
        if (RenderSystem.scissor() != null) g.clip(RenderSystem.scissor());
        return g;
    }
}
