// Stand-in for Mojang's Lighting (not the game): the stand-in draws without lighting.
package com.mojang.blaze3d.platform;

public final class Lighting {
    private Lighting() {
    }

    public static void setupForFlatItems() {
    }
}
