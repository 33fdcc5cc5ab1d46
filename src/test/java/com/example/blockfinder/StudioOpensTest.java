/*
 * Checks, through the studio harness, that starting the mod registers the studio and hologram
 * keys, that a click of the studio key opens the architect studio once the client ticks, and that
 * Escape then leaves no screen. It also checks that VoxelPos packs each coordinate triple in a
 * range just around 0 to 32 into a key that unpacks to the same numbers.
 */
package com.example.blockfinder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.blockfinder.architect.ArchitectStudioScreen;
import com.example.blockfinder.architect.model.VoxelPos;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.KeyMapping;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

class StudioOpensTest {
    @TempDir
    File dir;

    @Test
    void theModsKeyOpensTheStudioAndEscapeReturnsToTheWorld() {
        List<KeyMapping> keys = StudioHarness.startMod();
        assertTrue(keys.containsAll(List.of(KeyBindings.OPEN_STUDIO_KEY, KeyBindings.TOGGLE_HOLOGRAM_KEY, KeyBindings.CYCLE_HOLOGRAM_MODE_KEY)));
        StudioHarness h = new StudioHarness(dir);
        // The screen is cleared first, so the instanceof check after the tick can only pass
        // because the key click opened the studio.
        h.mc.setScreen(null);

        KeyMapping.click(KeyBindings.OPEN_STUDIO_KEY.getKey());
        h.mc.tick();
        assertTrue(h.mc.screen instanceof ArchitectStudioScreen);
        h.frame(320, 180);

        h.key(GLFW.GLFW_KEY_ESCAPE, 0);
        assertNull(h.mc.screen);
    }

    @Test
    void packedCellsRoundTripAndOutsideNeighboursKeepTheirOwnKeys() {
        Set<Long> keys = new HashSet<>();
        for (int x = -1; x <= 33; x++) {
            for (int y = -1; y <= 33; y++) {
                for (int z = -1; z <= 33; z++) {
                    long k = VoxelPos.pack(x, y, z);
                    assertEquals(x, VoxelPos.unpackX(k));
                    assertEquals(y, VoxelPos.unpackY(k));
                    assertEquals(z, VoxelPos.unpackZ(k));
                    keys.add(k);
                }
            }
        }
        // Each axis runs from -1 to 33, which is 35 values, so there are 42875 triples; a set of
        // that size means no two triples, negatives included, share a key.
        assertEquals(35 * 35 * 35, keys.size());
    }
}
