package com.example.blockfinder;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.block.Block;

/**
 * Random-place weights, one per block and shared by every palette: the dock's chips raise and
 * lower them and the RANDOM colour mode picks blocks in proportion to them.
 */
public final class WorldEditExporter {
    /** Only weights above 1 are kept; a block missing here weighs 1. */
    private static final Map<Block, Integer> WEIGHTS = new HashMap<>();

    private WorldEditExporter() {
    }

    public static int getWeight(Block block) {
        return WEIGHTS.getOrDefault(block, 1);
    }

    public static void incrementWeight(Block block) {
        WEIGHTS.put(block, getWeight(block) + 1);
    }

    /** Never goes below 1. */
    public static void decrementWeight(Block block) {
        int w = getWeight(block);
        if (w > 2) WEIGHTS.put(block, w - 1);
        else WEIGHTS.remove(block);
    }
}
