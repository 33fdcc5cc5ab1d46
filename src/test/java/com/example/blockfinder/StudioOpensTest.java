package com.example.blockfinder;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StudioOpensTest {
    @TempDir
    File dir;

    @Test
    void studioOpensAndDrawsAFrame() {
        StudioHarness h = new StudioHarness(dir);
        h.frame(320, 180);
        assertSame(h.studio, h.mc.screen);
        assertNotNull(h.field("volume"));
    }
}
