// Stand-in for Minecraft's BlockRenderDispatcher (not the game): draws a block state as a
// flat-coloured cube in the unit cell of the pose.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.block.state.BlockState;

public class BlockRenderDispatcher {
    public void renderSingleBlock(BlockState state, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        // TODO drawing
    }
}
