// Stand-in for Minecraft's RenderType (not the game): which batch geometry goes to.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;

public final class RenderType {
    private static final RenderType SOLID = new RenderType("solid", BufferBuilder.Mode.QUADS);
    private static final RenderType TRANSLUCENT = new RenderType("translucent", BufferBuilder.Mode.QUADS);
    private static final RenderType LINES = new RenderType("lines", BufferBuilder.Mode.LINES);

    private final String name;
    private final BufferBuilder.Mode mode;

    private RenderType(String name, BufferBuilder.Mode mode) {
        this.name = name;
        this.mode = mode;
    }

    public static RenderType solid() {
        return SOLID;
    }

    public static RenderType translucent() {
        return TRANSLUCENT;
    }

    public static RenderType lines() {
        return LINES;
    }

    public BufferBuilder.Mode mode() {
        return mode;
    }

    @Override
    public String toString() {
        return name;
    }
}
