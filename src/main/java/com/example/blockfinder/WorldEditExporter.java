package com.example.blockfinder;

import net.minecraft.world.level.block.Block;

// Placeholder: issue 5 writes the weights.
public class WorldEditExporter {
    public static int getWeight(Block block) { return 1; }
    public static void incrementWeight(Block block) { }
    public static void decrementWeight(Block block) { }
}
