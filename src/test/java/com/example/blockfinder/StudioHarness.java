package com.example.blockfinder;

import com.example.blockfinder.architect.ArchitectStudioScreen;
import com.example.blockfinder.architect.model.VoxelVolume;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

import org.lwjgl.glfw.GLFW;

/**
 * Runs the game stand-in without a window: a level, a creative player and the studio screen,
 * driven by the same calls the window makes (frames, clicks, drags, keys).
 */
public class StudioHarness {
    private static List<KeyMapping> modKeys;
    public final Minecraft mc;
    public final ArchitectStudioScreen studio;

    public StudioHarness(File gameDir) {
        mc = new Minecraft(gameDir, new Window(1280, 720, 2));
        mc.level = new ClientLevel();
        mc.player = new LocalPlayer(mc, true);
        studio = new ArchitectStudioScreen();
        mc.setScreen(studio);
    }

    /**
     * Constructs the mod once per JVM, as the loader does, and returns the keys it registered: its
     * listeners go on the static game bus.
     */
    public static synchronized List<KeyMapping> startMod() {
        if (modKeys == null) {
            IEventBus modBus = BusBuilder.builder().build();
            new BlockFinderMod(modBus);
            modKeys = new ArrayList<>();
            modBus.post(new RegisterKeyMappingsEvent(modKeys));
        }
        return modKeys;
    }

    /** Draws one frame with the pointer at (x, y); the studio picks what lies under it. */
    public void frame(double x, double y) {
        mc.screen.render(new GuiGraphics(mc, mc.renderBuffers().bufferSource()), (int) x, (int) y, 0f);
    }

    public void click(double x, double y, int button) {
        frame(x, y);
        mc.screen.mouseClicked(x, y, button);
        mc.screen.mouseReleased(x, y, button);
    }

    /** Clicks just inside the widget's top left corner. */
    public void click(AbstractWidget w, int button) {
        click(w.getX() + 2, w.getY() + 2, button);
    }

    public void drag(double x1, double y1, double x2, double y2, int button) {
        frame(x1, y1);
        mc.screen.mouseClicked(x1, y1, button);
        int steps = 8;
        for (int i = 1; i <= steps; i++) {
            double x = x1 + (x2 - x1) * i / steps, y = y1 + (y2 - y1) * i / steps;
            frame(x, y);
            mc.screen.mouseDragged(x, y, button, (x2 - x1) / steps, (y2 - y1) / steps);
        }
        mc.screen.mouseReleased(x2, y2, button);
    }

    /** Presses and releases a key, with the modifier keys held as GLFW modifier bits say. */
    public void key(int key, int mods) {
        hold(mods, true);
        mc.screen.keyPressed(key, 0, mods);
        hold(mods, false);
    }

    public void type(String text) {
        for (char c : text.toCharArray()) mc.screen.charTyped(c, 0);
    }

    public void hold(int mods, boolean down) {
        if ((mods & GLFW.GLFW_MOD_SHIFT) != 0) InputConstants.setKeyDown(GLFW.GLFW_KEY_LEFT_SHIFT, down);
        if ((mods & GLFW.GLFW_MOD_CONTROL) != 0) InputConstants.setKeyDown(GLFW.GLFW_KEY_LEFT_CONTROL, down);
        if ((mods & GLFW.GLFW_MOD_ALT) != 0) InputConstants.setKeyDown(GLFW.GLFW_KEY_LEFT_ALT, down);
    }

    /** The studio's canvas, emptied and sized to size³: the canvas is shared by every studio. */
    public VoxelVolume emptyCanvas(int size) {
        VoxelVolume v = field("volume");
        v.clear();
        v.resize(size, size, size);
        return v;
    }

    /** Reads a private field of the studio (or a static one), for checking what a job did. */
    public <T> T field(String name) {
        return get(studio, name);
    }

    /** Reads a private field that the class of o declares. */
    @SuppressWarnings("unchecked")
    public static <T> T get(Object o, String name) {
        try {
            return (T) declaredField(o.getClass(), name).get(o);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A field that c declares, private or static, opened for a test to read or reset. */
    public static Field declaredField(Class<?> c, String name) {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f;
        } catch (NoSuchFieldException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Draws one frame with the pointer at (x, y) and returns where each string was drawn. */
    public Map<String, int[]> texts(int x, int y) {
        TextRecorder r = new TextRecorder(mc);
        mc.screen.render(r, x, y, 0f);
        return r.texts;
    }

    /** Draws as usual and records where each string was drawn (the last place, if drawn twice). */
    public static class TextRecorder extends GuiGraphics {
        public final Map<String, int[]> texts = new HashMap<>();

        public TextRecorder(Minecraft mc) {
            super(mc, mc.renderBuffers().bufferSource());
        }

        @Override
        public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
            texts.put(text, new int[] {x, y});
            return super.drawString(font, text, x, y, color, shadow);
        }
    }
}
