// Stand-in for Minecraft's GuiGraphics (not the game): 2D drawing in GUI units (a pixel is a unit
// times the window's GUI scale) under the pose, into the main render target. Text is Java2D text
// on the fixed 6-unit advance Font measures; item icons are small flat-coloured cubes.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

import org.joml.Matrix4f;

public class GuiGraphics {
    /** The colours of the § codes 0-9 and a-f. */
    private static final int[] FORMAT_COLORS = {0x000000, 0x0000AA, 0x00AA00, 0x00AAAA, 0xAA0000, 0xAA00AA, 0xFFAA00, 0xAAAAAA,
            0x555555, 0x5555FF, 0x55FF55, 0x55FFFF, 0xFF5555, 0xFF55FF, 0xFFFF55, 0xFFFFFF};
    /** A logical font, so symbols missing from its face come from fontconfig's fallbacks. */
    private static final java.awt.Font GLYPHS = new java.awt.Font("Dialog", java.awt.Font.PLAIN, 9);
    /** The widest a glyph is drawn, leaving a gap in its 6-unit cell. */
    private static final float GLYPH_WIDTH = 5.4f;

    private final Minecraft minecraft;
    private final MultiBufferSource.BufferSource bufferSource;
    private final PoseStack pose = new PoseStack();
    private final Deque<Rectangle> scissors = new ArrayDeque<>();

    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource bufferSource) {
        this.minecraft = minecraft;
        this.bufferSource = bufferSource;
        // 3D drawn under this pose (the studio's viewport) lands in GUI units; larger z is nearer.
        RenderSystem.setProjectionMatrix(new Matrix4f().setOrtho(0, guiWidth(), guiHeight(), 0, -10000, 10000));
    }

    public int guiWidth() {
        return minecraft.getWindow().getGuiScaledWidth();
    }

    public int guiHeight() {
        return minecraft.getWindow().getGuiScaledHeight();
    }

    public PoseStack pose() {
        return pose;
    }

    public void flush() {
        bufferSource.endBatch();
    }

    /** A Graphics2D whose user space is GUI units under the pose; the caller disposes it. */
    private Graphics2D graphics() {
        Graphics2D g = minecraft.getMainRenderTarget().graphics();
        double scale = minecraft.getWindow().getGuiScale();
        Matrix4f m = pose.last().pose();
        g.scale(scale, scale);
        g.transform(new AffineTransform(m.m00(), m.m01(), m.m10(), m.m11(), m.m30(), m.m31()));
        return g;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        if (color >>> 24 == 0) return;
        Graphics2D g = graphics();
        g.setColor(new Color(color, true));
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
        g.dispose();
    }

    public void renderOutline(int x, int y, int width, int height, int color) {
        fill(x, y, x + width, y + 1, color);
        fill(x, y + height - 1, x + width, y + height, color);
        fill(x, y + 1, x + 1, y + height - 1, color);
        fill(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    /** Honours § colour codes (0-9, a-f) and §r; other codes are skipped. Returns the end x. */
    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        if (text == null || text.isEmpty()) return x;
        // As in the game, a colour with no alpha bits is drawn opaque.
        if ((color & 0xFC000000) == 0) color |= 0xFF000000;
        Graphics2D g = graphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setFont(GLYPHS);
        if (shadow) drawText(g, text, x + 1, y + 1, color, true);
        drawText(g, text, x, y, color, false);
        g.dispose();
        return x + font.width(text) + (shadow ? 1 : 0);
    }

    public int drawString(Font font, String text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color, true);
    }

    /** Draws the text run by run, one run per colour, each code point in its own cell. */
    private static void drawText(Graphics2D g, String text, float x, float y, int color, boolean shadow) {
        int current = color;
        StringBuilder run = new StringBuilder();
        float runX = x;
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            if (cp == '\u00A7' && i + 1 < text.length()) {
                char code = Character.toLowerCase(text.charAt(i + 1));
                int digit = Character.digit(code, 16);
                if (digit >= 0 || code == 'r') {
                    runX = drawRun(g, run, runX, y, current, shadow);
                    current = digit >= 0 ? color & 0xFF000000 | FORMAT_COLORS[digit] : color;
                }
                i += 2;
                continue;
            }
            run.appendCodePoint(cp);
            i += Character.charCount(cp);
        }
        drawRun(g, run, runX, y, current, shadow);
    }

    private static float drawRun(Graphics2D g, StringBuilder run, float x, float y, int color, boolean shadow) {
        if (run.length() == 0) return x;
        String s = run.toString();
        run.setLength(0);
        if (shadow) color = color & 0xFF000000 | (color & 0xFCFCFC) >> 2;
        GlyphVector gv = GLYPHS.createGlyphVector(g.getFontRenderContext(), s);
        for (int i = 0; i < gv.getNumGlyphs(); i++) {
            int cell = s.codePointCount(0, gv.getGlyphCharIndex(i));
            float advance = gv.getGlyphMetrics(i).getAdvance();
            float w = Math.min(advance, GLYPH_WIDTH);
            if (advance > GLYPH_WIDTH) gv.setGlyphTransform(i, AffineTransform.getScaleInstance(GLYPH_WIDTH / advance, 1));
            gv.setGlyphPosition(i, new Point2D.Float(cell * Font.CHAR_WIDTH + (Font.CHAR_WIDTH - 1 - w) / 2f, 0f));
        }
        g.setColor(new Color(color, true));
        g.drawGlyphVector(gv, x, y + 7.5f);
        return x + s.codePointCount(0, s.length()) * Font.CHAR_WIDTH;
    }

    public void renderTooltip(Font font, Component text, int mouseX, int mouseY) {
        renderComponentTooltip(font, List.of(text), mouseX, mouseY);
    }

    /** A dark box with the lines beside the pointer, moved to stay on screen. */
    public void renderComponentTooltip(Font font, List<Component> lines, int mouseX, int mouseY) {
        if (lines.isEmpty()) return;
        int w = 0;
        for (Component line : lines) w = Math.max(w, font.width(line.getString()));
        int h = lines.size() * 10 - 2;
        int x = mouseX + 12, y = mouseY - 12;
        if (x + w + 4 > guiWidth()) x = mouseX - 16 - w;
        x = Math.max(4, x);
        y = Math.max(4, Math.min(y, guiHeight() - h - 4));
        fill(x - 3, y - 3, x + w + 3, y + h + 3, 0xF0100010);
        renderOutline(x - 3, y - 3, w + 6, h + 6, 0xFF3A2A70);
        for (int i = 0; i < lines.size(); i++) {
            drawString(font, lines.get(i).getString(), x, y + i * 10, 0xFFFFFFFF, true);
        }
    }

    /** The item's block as a 16x16 isometric cube in its colour: a light top and two shaded sides. */
    public void renderFakeItem(ItemStack stack, int x, int y) {
        if (!(stack.getItem() instanceof BlockItem item)) return;
        Block block = item.getBlock();
        int rgb = block.getColor();
        int alpha = block.canOcclude() ? 255 : 150;
        Graphics2D g = graphics();
        g.translate(x, y);
        int[][][] faces = {{{8, 15, 8, 1}, {1, 4, 8, 4}}, {{1, 8, 8, 1}, {4, 8, 15, 11}}, {{8, 15, 15, 8}, {8, 4, 11, 15}}};
        float[] shade = {1f, 0.8f, 0.6f};
        for (int f = 0; f < 3; f++) {
            g.setColor(new Color((int) ((rgb >> 16 & 255) * shade[f]), (int) ((rgb >> 8 & 255) * shade[f]), (int) ((rgb & 255) * shade[f]), alpha));
            g.fillPolygon(new Polygon(faces[f][0], faces[f][1], 4));
        }
        g.dispose();
    }

    /** Clips drawing to the box (GUI units), within any box already set, until disableScissor. */
    public void enableScissor(int x1, int y1, int x2, int y2) {
        Rectangle box = new Rectangle(x1, y1, x2 - x1, y2 - y1);
        scissors.push(scissors.isEmpty() ? box : box.intersection(scissors.peek()));
        applyScissor();
    }

    public void disableScissor() {
        scissors.pop();
        applyScissor();
    }

    private void applyScissor() {
        Rectangle box = scissors.peek();
        if (box == null) {
            RenderSystem.disableScissor();
            return;
        }
        double s = minecraft.getWindow().getGuiScale();
        RenderSystem.enableScissor((int) (box.x * s), (int) (box.y * s), (int) (box.width * s), (int) (box.height * s));
    }
}
