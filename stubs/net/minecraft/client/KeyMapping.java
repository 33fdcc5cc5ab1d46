// Stand-in for Minecraft's KeyMapping (not the game): a named key that counts its presses while
// no screen is open.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();

    private final String name;
    private final int key;
    private final String category;
    private int clickCount;
    private boolean down;

    public KeyMapping(String name, int key, String category) {
        this.name = name;
        this.key = key;
        this.category = category;
        ALL.add(this);
    }

    /** A press of the key with no screen open. */
    public static void click(int key) {
        for (KeyMapping m : ALL) {
            if (m.key == key) m.clickCount++;
        }
    }

    public static void set(int key, boolean down) {
        for (KeyMapping m : ALL) {
            if (m.key == key) m.down = down;
        }
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public boolean isDown() {
        return down;
    }

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }

    public int getKey() {
        return key;
    }

    /** The key's name as printed on it, such as "H" or "Enter". */
    public Component getTranslatedKeyMessage() {
        String n;
        try {
            n = GLFW.glfwGetKeyName(key, 0);
        } catch (LinkageError headless) {
            // Without the native GLFW library (headless runs) the key is named from its code.
            n = null;
        }
        return Component.literal(n != null ? n.toUpperCase() : keyName(key));
    }

    private static String keyName(int key) {
        if (key >= GLFW.GLFW_KEY_A && key <= GLFW.GLFW_KEY_Z) return String.valueOf((char) key);
        if (key >= GLFW.GLFW_KEY_0 && key <= GLFW.GLFW_KEY_9) return String.valueOf((char) key);
        if (key >= GLFW.GLFW_KEY_F1 && key <= GLFW.GLFW_KEY_F12) return "F" + (key - GLFW.GLFW_KEY_F1 + 1);
        return "Key " + key;
    }
}
