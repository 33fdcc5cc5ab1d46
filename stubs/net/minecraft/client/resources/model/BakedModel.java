// Stand-in for Minecraft's BakedModel (not the game): the model of an item, here its block.
package net.minecraft.client.resources.model;

import net.minecraft.world.level.block.Block;

public interface BakedModel {
    /** The block the stand-in draws for this model, or null when the item is no block. */
    Block block();
}
