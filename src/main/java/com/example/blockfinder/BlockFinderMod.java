/*
 * Wires the game's event buses to the studio, the world import and the holograms. The constructor
 * adds one listener on the mod bus for key registration and five on the game bus. At the end of
 * each client tick the three mod keys are drained, the world import count is ticked, and hologram
 * progress is refreshed. The render events draw the HUD overlay and the holograms in the world.
 * Key presses go to the world import first and reach the build preview only when the import leaves
 * them unused.
 */
package com.example.blockfinder;

import com.example.blockfinder.architect.ArchitectStudioScreen;
import com.example.blockfinder.architect.hologram.HologramHudOverlay;
import com.example.blockfinder.architect.hologram.HologramManager;
import com.example.blockfinder.architect.hologram.HologramRenderer;
import com.example.blockfinder.architect.hologram.WorldImportManager;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.TickEvent;

import org.lwjgl.glfw.GLFW;

/**
 * The mod's start: registers the keys and hands the game's tick, render and input events to the
 * studio, the world import and the holograms.
 */
@Mod("blockfinder")
public class BlockFinderMod {
    public BlockFinderMod(IEventBus modBus) {
        // Key mappings are registered through the mod bus during setup, while the tick, render and
        // input events fire on the game bus.
        modBus.addListener(RegisterKeyMappingsEvent.class, BlockFinderMod::registerKeys);
        NeoForge.EVENT_BUS.addListener(TickEvent.ClientTickEvent.class, BlockFinderMod::onClientTick);
        NeoForge.EVENT_BUS.addListener(RenderGuiEvent.Post.class, BlockFinderMod::onRenderGui);
        NeoForge.EVENT_BUS.addListener(RenderLevelStageEvent.class, BlockFinderMod::onRenderLevel);
        NeoForge.EVENT_BUS.addListener(InputEvent.Key.class, BlockFinderMod::onKey);
        NeoForge.EVENT_BUS.addListener(InputEvent.InteractionKeyMappingTriggered.class, BlockFinderMod::onInteraction);
    }

    private static void registerKeys(RegisterKeyMappingsEvent event) {
        event.register(KeyBindings.OPEN_STUDIO_KEY);
        event.register(KeyBindings.TOGGLE_HOLOGRAM_KEY);
        event.register(KeyBindings.CYCLE_HOLOGRAM_MODE_KEY);
    }

    private static void onClientTick(TickEvent.ClientTickEvent event) {
        // The tick event fires in both a start and an end phase, so handling only END keeps this
        // work to once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.getInstance();
        // consumeClick yields true once per queued press, so each loop drains every press since
        // the last tick; the null screen check keeps repeated presses from opening a screen over
        // another.
        while (KeyBindings.OPEN_STUDIO_KEY.consumeClick()) {
            if (mc.screen == null) mc.setScreen(new ArchitectStudioScreen());
        }
        while (KeyBindings.TOGGLE_HOLOGRAM_KEY.consumeClick()) {
            HologramManager.toggleVisible(mc);
        }
        while (KeyBindings.CYCLE_HOLOGRAM_MODE_KEY.consumeClick()) {
            HologramManager.cycleModeOrFocus(mc);
        }
        // The import count reads the level and its game time, so it is skipped while no world is
        // loaded.
        if (mc.level != null) {
            WorldImportManager.tickCount(mc.level, mc.level.getGameTime());
        }
        // This refreshes the targeted ghost block and the wrong positions that the pick-block
        // handler and the renderer read until the next tick.
        HologramManager.tick(mc);
    }

    private static void onRenderGui(RenderGuiEvent.Post event) {
        GuiGraphics g = event.getGuiGraphics();
        HologramHudOverlay.render(g, g.guiWidth(), g.guiHeight());
    }

    private static void onRenderLevel(RenderLevelStageEvent event) {
        // The event fires once per render stage, so filtering to one stage draws the holograms
        // once per frame, after the world's translucent blocks.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
        Minecraft mc = Minecraft.getInstance();
        HologramRenderer.renderHolograms(event.getPoseStack(), event.getCamera().getPosition(),
                mc.renderBuffers().bufferSource(), event.getPartialTick());
    }

    private static void onKey(InputEvent.Key event) {
        Minecraft mc = Minecraft.getInstance();
        // GLFW reports modifier keys as a bitmask, so Shift is tested by its bit.
        boolean shift = (event.getModifiers() & GLFW.GLFW_MOD_SHIFT) != 0;
        // The import region and the build preview share the same keys; only one is active at once.
        if (!WorldImportManager.handleKeyInput(mc, event.getKey(), event.getAction(), shift)) {
            // Reached only when the import returned false.
            HologramManager.handleKeyInput(mc, event.getKey(), event.getAction());
        }
    }

    private static void onInteraction(InputEvent.InteractionKeyMappingTriggered event) {
        // The game's pick is cancelled only when handlePickBlock reports a targeted ghost block;
        // otherwise middle click behaves normally.
        if (event.isPickBlock() && HologramManager.handlePickBlock(Minecraft.getInstance())) {
            event.setCanceled(true);
        }
    }
}
