// Stand-in for Mojang's InputConstants (not the game): which keys are held, as GLFW key codes.
package com.mojang.blaze3d.platform;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class InputConstants {
    private static final Set<Integer> DOWN = ConcurrentHashMap.newKeySet();

    private InputConstants() {
    }

    public static boolean isKeyDown(long window, int key) {
        return DOWN.contains(key);
    }

    /** Called by the stand-in's window as keys go down and up. */
    public static void setKeyDown(int key, boolean down) {
        if (down) {
            DOWN.add(key);
        } else {
            DOWN.remove(key);
        }
    }
}
