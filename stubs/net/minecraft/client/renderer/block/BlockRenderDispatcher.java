// Stand-in for Minecraft's BlockRenderDispatcher (not the game): draws a block state as flat-coloured
// boxes in the unit cell of the pose (a cube, a slab's half, a stair's two boxes, a sign's post and
// board), each face shaded by its direction; see-through full blocks (glass) are translucent.
package net.minecraft.client.renderer.block;

import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.SlabType;

import org.joml.Matrix4f;

public class BlockRenderDispatcher {
    /** Brightness per face, by Direction order: down, up, north, south, west, east. */
    private static final float[] SHADE = {0.5f, 1f, 0.8f, 0.8f, 0.6f, 0.6f};
    private static final float[] CUBE = {0, 0, 0, 1, 1, 1};

    public void renderSingleBlock(BlockState state, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        if (state == null || state.isAir()) return;
        renderBatched(state, null, null, pose, buffers.getBuffer(RenderType.solid()), false);
    }

    /**
     * Draws the state at the pose's unit cell. With checkSides, a face on the cell's side is left out
     * when the neighbour there is an opaque full cube or the same see-through block.
     */
    public void renderBatched(BlockState state, BlockPos pos, BlockGetter level, PoseStack pose, VertexConsumer out, boolean checkSides) {
        int rgb = state.getBlock().getColor();
        float alpha = state.canOcclude() || state.getRenderShape() != RenderShape.MODEL ? 1f : 0.5f;
        pose.pushPose();
        if (state.hasProperty(BlockStateProperties.ROTATION_16)) {
            pose.translate(0.5f, 0f, 0.5f);
            pose.mulPose(Axis.YP.rotationDegrees(-state.getValue(BlockStateProperties.ROTATION_16) * 22.5f));
            pose.translate(-0.5f, 0f, -0.5f);
        }
        Matrix4f m = pose.last().pose();
        for (float[] box : shape(state)) {
            for (Direction d : Direction.values()) {
                int axis = d.getAxis().ordinal(), u = (axis + 1) % 3, v = (axis + 2) % 3;
                boolean positive = d.getStepX() + d.getStepY() + d.getStepZ() > 0;
                float side = positive ? box[axis + 3] : box[axis];
                if (checkSides && side == (positive ? 1f : 0f)) {
                    BlockPos nextPos = pos.relative(d);
                    BlockState next = level.getBlockState(nextPos);
                    if (next.isSolidRender(level, nextPos) || next.getBlock() == state.getBlock() && !state.canOcclude()) continue;
                }
                float s = SHADE[d.ordinal()];
                for (int i = 0; i < 4; i++) {
                    // Corners counter-clockwise seen from outside: (u,v) runs 00, 10, 11, 01 on a
                    // positive face and backwards on a negative one.
                    int c = positive ? i : 3 - i;
                    float[] p = new float[3];
                    p[axis] = side;
                    p[u] = c == 1 || c == 2 ? box[u + 3] : box[u];
                    p[v] = c >= 2 ? box[v + 3] : box[v];
                    out.vertex(m, p[0], p[1], p[2])
                            .color((rgb >> 16 & 255) / 255f * s, (rgb >> 8 & 255) / 255f * s, (rgb & 255) / 255f * s, alpha)
                            .normal(d.getStepX(), d.getStepY(), d.getStepZ()).endVertex();
                }
            }
        }
        pose.popPose();
    }

    /** The state's boxes as {minX, minY, minZ, maxX, maxY, maxZ} in the unit cell. */
    private static List<float[]> shape(BlockState state) {
        if (state.hasProperty(BlockStateProperties.SLAB_TYPE)) {
            SlabType type = state.getValue(BlockStateProperties.SLAB_TYPE);
            return List.of(type == SlabType.DOUBLE ? CUBE : half(type == SlabType.TOP));
        }
        if (state.hasProperty(BlockStateProperties.STAIRS_SHAPE)) {
            boolean top = state.getValue(BlockStateProperties.HALF) == Half.TOP;
            // The tall part of a stair stands on the side it faces.
            Direction f = state.getValue(BlockStateProperties.HORIZONTAL_FACING);
            float x0 = f == Direction.EAST ? 0.5f : 0f, x1 = f == Direction.WEST ? 0.5f : 1f;
            float z0 = f == Direction.SOUTH ? 0.5f : 0f, z1 = f == Direction.NORTH ? 0.5f : 1f;
            return List.of(half(top), new float[]{x0, top ? 0f : 0.5f, z0, x1, top ? 0.5f : 1f, z1});
        }
        if (state.getRenderShape() != RenderShape.MODEL) {
            // Signs and banners: a post and a board.
            return List.of(new float[]{0.4375f, 0f, 0.4375f, 0.5625f, 0.5f, 0.5625f}, new float[]{0f, 0.5f, 0.4375f, 1f, 1f, 0.5625f});
        }
        return List.of(CUBE);
    }

    private static float[] half(boolean top) {
        return new float[]{0f, top ? 0.5f : 0f, 0f, 1f, top ? 1f : 0.5f, 1f};
    }
}
