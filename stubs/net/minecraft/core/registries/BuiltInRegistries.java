// Stand-in for Minecraft's BuiltInRegistries (not the game): the block registry.
package net.minecraft.core.registries;

import net.minecraft.core.DefaultedRegistry;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class BuiltInRegistries {
    public static final DefaultedRegistry<Block> BLOCK = new DefaultedRegistry<>("air");

    static {
        // Filling the registry here means a lookup by id finds every block even before any code
        // has touched Blocks.
        Blocks.bootstrap();
    }

    private BuiltInRegistries() {
    }
}
