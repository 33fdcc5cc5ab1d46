/*
 * Declares the three key mappings that BlockFinderMod registers and polls each tick, all in one
 * controls category, with B, H and J as their default keys.
 */
package com.example.blockfinder;

import net.minecraft.client.KeyMapping;

import org.lwjgl.glfw.GLFW;

/** The mod's keys, registered by BlockFinderMod. */
public final class KeyBindings {
    public static final String CATEGORY = "key.categories.blockfinder";

    public static final KeyMapping OPEN_STUDIO_KEY = new KeyMapping("key.blockfinder.open_studio", GLFW.GLFW_KEY_B, CATEGORY);
    public static final KeyMapping TOGGLE_HOLOGRAM_KEY = new KeyMapping("key.blockfinder.toggle_hologram", GLFW.GLFW_KEY_H, CATEGORY);
    public static final KeyMapping CYCLE_HOLOGRAM_MODE_KEY = new KeyMapping("key.blockfinder.cycle_hologram_mode", GLFW.GLFW_KEY_J, CATEGORY);

    /**
     * Not instantiable, since the class only holds constants.
     */
    private KeyBindings() {
    }
}
