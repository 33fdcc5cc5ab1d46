// Stand-in for Minecraft's KeyMapping (not the game): a named key that counts its presses while
// no screen is open.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();

    private final int key;
    private int clickCount;

    /** The name and category only label the key in the game's controls screen, which the stand-in lacks. */
    public KeyMapping(String name, int key, String category) {
        this.key = key;
        ALL.add(this);
    }

    /** A press of the key with no screen open. */
    public static void click(int key) {
        for (KeyMapping m : ALL) {
            if (m.key == key) m.clickCount++;
        }
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public int getKey() {
        return key;
    }

    /** The key's name as printed on it, such as "H" or "F1". */
    public Component getTranslatedKeyMessage() {
        if (key >= GLFW.GLFW_KEY_A && key <= GLFW.GLFW_KEY_Z || key >= GLFW.GLFW_KEY_0 && key <= GLFW.GLFW_KEY_9) {
            return Component.literal(String.valueOf((char) key));
        }
        if (key >= GLFW.GLFW_KEY_F1 && key <= GLFW.GLFW_KEY_F12) return Component.literal("F" + (key - GLFW.GLFW_KEY_F1 + 1));
        return Component.literal("Key " + key);
    }
}
