// Stand-in for Minecraft's KeyboardHandler (not the game): the window's keys as GLFW codes. With a
// screen open they go to the screen; with none to the key mappings, the hotbar digits and the mods'
// key event. Escape with no screen only lets go of the pointer.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.lwjgl.glfw.GLFW;

public class KeyboardHandler {
    private final Minecraft minecraft;

    public KeyboardHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void keyPress(long window, int key, int scanCode, int action, int modifiers) {
        InputConstants.setKeyDown(key, action != GLFW.GLFW_RELEASE);
        if (minecraft.screen != null) {
            if (action != GLFW.GLFW_RELEASE) minecraft.screen.keyPressed(key, scanCode, modifiers);
            return;
        }
        if (action == GLFW.GLFW_PRESS) {
            KeyMapping.click(key);
            if (key >= GLFW.GLFW_KEY_1 && key <= GLFW.GLFW_KEY_9 && minecraft.player != null) {
                minecraft.player.getInventory().selected = key - GLFW.GLFW_KEY_1;
            }
            if (key == GLFW.GLFW_KEY_ESCAPE) minecraft.mouseHandler.releaseMouse();
        }
        NeoForge.EVENT_BUS.post(new InputEvent.Key(key, action, modifiers));
    }

    public void charTyped(long window, int codePoint, int modifiers) {
        if (minecraft.screen != null && Character.isBmpCodePoint(codePoint)) {
            minecraft.screen.charTyped((char) codePoint, modifiers);
        }
    }
}
