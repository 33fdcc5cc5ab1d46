// Stand-in for Minecraft's ItemRenderer (not the game): draws an item's block, as the block renderer
// shapes it, centred on the pose.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

public class ItemRenderer {
    public BakedModel getModel(ItemStack stack, Level level, LivingEntity entity, int seed) {
        BlockItem item = stack.getItem() instanceof BlockItem b ? b : null;
        return () -> item == null ? null : item.getBlock();
    }

    /**
     * Ignores context and leftHand and draws only blocks; Minecraft applies the context's model
     * transform and draws any item model.
     */
    public void render(ItemStack stack, ItemDisplayContext context, boolean leftHand, PoseStack pose,
                       MultiBufferSource buffers, int light, int overlay, BakedModel model) {
        Block block = model == null ? null : model.block();
        if (block == null) return;
        pose.pushPose();
        pose.translate(-0.5f, -0.5f, -0.5f);
        Minecraft.getInstance().getBlockRenderer().renderSingleBlock(block.defaultBlockState(), pose, buffers, light, overlay);
        pose.popPose();
    }
}
