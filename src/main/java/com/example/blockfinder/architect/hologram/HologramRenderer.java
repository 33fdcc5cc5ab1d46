/*
 * Draws hologram projects as ghost blocks relative to the camera each frame, along with outline
 * boxes for their bounds, anchor and targeted block, and a preview of a pending world-import
 * region. renderHolograms is the entry point. It first draws the import preview if one is active,
 * then collects projects, renders each one within 160 blocks, flushes the batches, and finally
 * outlines wrong blocks through terrain. Blocks whose render shape is MODEL go through the block
 * renderer. Other blocks go through the item renderer, with stacks and models cached per Block in
 * two static maps that clearModelCache empties. Grid, arrow and wrong-block lines use
 * VersionCompat's begin/end debug-line pair.
 */
package com.example.blockfinder.architect.hologram;

import com.example.blockfinder.architect.model.VoxelVolume;
import com.example.blockfinder.platform.VersionCompat;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Renders translucent block-model holograms in the 3D world.
 */
public class HologramRenderer {

    /**
     * Keyed by Block rather than BlockState, so each block type resolves its item model once and
     * shares it across every state, project and frame until clearModelCache runs.
     */
    private static final Map<Block, BakedModel> MODEL_CACHE = new HashMap<>();
    private static final Map<Block, ItemStack> STACK_CACHE = new HashMap<>();

    /** Clears the cached item models and stacks. */
    public static void clearModelCache() {
        MODEL_CACHE.clear();
        STACK_CACHE.clear();
    }

    /**
     * Builds the stack from the block itself on first request, so every later lookup for the same
     * block returns that same stack instance.
     */
    private static ItemStack getCachedStack(Block block) {
        return STACK_CACHE.computeIfAbsent(block, ItemStack::new);
    }

    /**
     * Applies a Y rotation for non-model blocks rendered through the item renderer,
     * based on the state's ROTATION_16, HORIZONTAL_FACING or horizontal FACING property.
     */
    private static void applyFallbackRotation(PoseStack pose, BlockState state) {
        // A null state leaves the pose unrotated. The properties are checked in order, and only
        // the first one present applies. For ROTATION_16 each step is 22.5°, so rot16 = 4 turns
        // the pose by -90°.
        if (state == null) return;
        if (state.hasProperty(BlockStateProperties.ROTATION_16)) {
            int rot16 = state.getValue(BlockStateProperties.ROTATION_16);
            pose.mulPose(Axis.YP.rotationDegrees(-rot16 * 22.5f));
        } else if (state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) {
            Direction dir = state.getValue(BlockStateProperties.HORIZONTAL_FACING);
            pose.mulPose(Axis.YP.rotationDegrees(-dir.toYRot()));
        } else if (state.hasProperty(BlockStateProperties.FACING)) {
            Direction dir = state.getValue(BlockStateProperties.FACING);
            // UP and DOWN facings fall through with no rotation, because only a Y-axis turn is
            // applied here.
            if (dir.getAxis().isHorizontal()) {
                pose.mulPose(Axis.YP.rotationDegrees(-dir.toYRot()));
            }
        }
    }

    private static void drawLine(BufferBuilder buffer, Matrix4f mat,
                                 float x1, float y1, float z1,
                                 float x2, float y2, float z2,
                                 float r, float g, float b, float a) {
        VersionCompat.addLine(buffer, mat, x1, y1, z1, x2, y2, z2, r, g, b, a);
    }

    /**
     * The pose must not already carry the camera offset: each project and box is placed by
     * subtracting camPos from world coordinates.
     */
    public static void renderHolograms(PoseStack pose, Vec3 camPos,
                                       MultiBufferSource.BufferSource bufferSource,
                                       float partialTick) {
        Minecraft mc = Minecraft.getInstance();
        // Without a level or player, nothing is drawn, not even the import preview.
        if (mc.level == null || mc.player == null) return;

        // The import preview depends only on WorldImportManager, so it still draws when
        // HologramManager is inactive.
        if (WorldImportManager.isActive()) {
            renderImportRegion(pose, camPos, bufferSource);
        }

        if (!HologramManager.isActive()) return;

        BlockRenderDispatcher blockRenderer = mc.getBlockRenderer();
        ItemRenderer itemRenderer = mc.getItemRenderer();

        List<HologramManager.HologramProject> projects = new ArrayList<>();
        // While a build is pending, only the focused project is drawn, whatever its visibility
        // flag. Otherwise every visible project with a volume is drawn.
        if (HologramManager.isBuildPending()) {
            HologramManager.HologramProject p = HologramManager.getFocusedProject();
            if (p != null) projects.add(p);
        } else {
            for (HologramManager.HologramProject p : HologramManager.getActiveProjects()) {
                if (p.isVisible() && p.getVolume() != null) {
                    projects.add(p);
                }
            }
        }
        if (projects.isEmpty()) return;

        HologramManager.HologramProject focused = HologramManager.getFocusedProject();
        HologramManager.TargetedGhostBlock target = HologramManager.getTargetedGhostBlock();

        // The alpha wrapper is built once per frame and shared by every TRANSLUCENT-mode project.
        // Other modes write straight into bufferSource at full opacity.
        MultiBufferSource translucentWrapper = VersionCompat.createAlphaBufferSource(bufferSource, 0.45f);

        for (HologramManager.HologramProject proj : projects) {
            VoxelVolume volume = proj.getVolume();
            BlockPos anchor = proj.getAnchorPos();
            double distSq = anchor.distToCenterSqr(camPos);
            // The check uses squared distance from the anchor block's centre, so a large project
            // whose anchor lies beyond 160 blocks is skipped entirely, even if part of it is
            // closer.
            if (distSq > 160.0 * 160.0) continue;

            pose.pushPose();
            pose.translate(anchor.getX() - camPos.x, anchor.getY() - camPos.y, anchor.getZ() - camPos.z);

            int rot = proj.getRotationDeg();
            int sizeX = volume.getSizeX();
            int sizeZ = volume.getSizeZ();
            List<VoxelVolume.VoxelEntry> voxels = proj.getRenderableVoxels();
            boolean isTranslucent = proj.getDisplayMode() == HologramManager.DisplayMode.TRANSLUCENT;
            MultiBufferSource renderBuffer = isTranslucent ? translucentWrapper : bufferSource;

            for (VoxelVolume.VoxelEntry v : voxels) {
                Block block = v.state.getBlock();
                // Completed voxels are skipped so a ghost block disappears once the matching real
                // block is in place.
                if (block == Blocks.AIR) continue;
                if (proj.isVoxelCompleted(v.x, v.y, v.z)) continue;

                // The offset is rotated inside the sizeX by sizeZ footprint, and the state is
                // rotated by the same angle so facing blocks still match the rotated layout.
                BlockPos offset = HologramManager.getRotatedOffset(v.x, v.y, v.z, sizeX, sizeZ, rot);
                BlockState oriented = HologramManager.rotateBlockState(v.state, rot);

                if (oriented.getRenderShape() == RenderShape.MODEL) {
                    pose.pushPose();
                    pose.translate(offset.getX(), offset.getY(), offset.getZ());

                    try {
                        // Both render paths pass the same fixed light value, so ghosts do not
                        // follow world lighting. Any exception is swallowed per voxel, so one
                        // failing block does not stop the rest, and the pose is still popped
                        // afterwards.
                        blockRenderer.renderSingleBlock(oriented, pose, renderBuffer,
                            15728880, OverlayTexture.NO_OVERLAY);
                    } catch (Throwable ignored) {
                    }
                    pose.popPose();
                } else {
                    pose.pushPose();
                    // Items render around the origin, so the pose moves to the block centre first.
                    // That also makes the fallback rotation pivot on the centre.
                    pose.translate(offset.getX() + 0.5f, offset.getY() + 0.5f, offset.getZ() + 0.5f);

                    applyFallbackRotation(pose, oriented);

                    ItemStack stack = getCachedStack(oriented.getBlock());
                    // The model is fetched with no level or entity and seed 0, so it is the same
                    // for every voxel of that block.
                    BakedModel model = MODEL_CACHE.computeIfAbsent(oriented.getBlock(),
                        b -> itemRenderer.getModel(stack, null, null, 0));

                    try {
                        itemRenderer.render(stack,
                            ItemDisplayContext.NONE,
                            false,
                            pose,
                            renderBuffer,
                            15728880,
                            OverlayTexture.NO_OVERLAY,
                            model);
                    } catch (Throwable ignored) {
                    }
                    pose.popPose();
                }
            }

            if (target != null && target.project == proj) {
                // The pose is still at the anchor, so subtracting the anchor gives the target's
                // offset in that space. Two boxes are drawn: a slightly oversized cyan one and a
                // slightly inset amber one.
                BlockPos tOffset = target.worldPos.subtract(anchor);
                pose.pushPose();
                pose.translate(tOffset.getX(), tOffset.getY(), tOffset.getZ());
                LevelRenderer.renderLineBox(pose, bufferSource.getBuffer(RenderType.lines()),
                    -0.005, -0.005, -0.005, 1.005, 1.005, 1.005,
                    0f, 1f, 0.9f, 1f);
                LevelRenderer.renderLineBox(pose, bufferSource.getBuffer(RenderType.lines()),
                    0.02, 0.02, 0.02, 0.98, 0.98, 0.98,
                    1f, 0.85f, 0f, 0.85f);
                pose.popPose();
            }

            boolean isFocused = proj == focused;
            boolean isTransform = isFocused && HologramManager.isTransformMode();
            boolean isBuildPending = HologramManager.isBuildPending();

            if (proj.isShowBoundingBox() || isTransform) {
                // At 90 or 270 degrees the footprint's X and Z swap. For example, sizeX = 5 and
                // sizeZ = 3 at rot 90 give a box 3 wide in X and 5 deep in Z.
                int boundX = (rot == 90 || rot == 270) ? sizeZ : sizeX;
                int boundY = volume.getSizeY();
                int boundZ = (rot == 90 || rot == 270) ? sizeX : sizeZ;

                // The colour priority is build pending, then transform mode, then focused, then
                // others. Alpha skips the build-pending case and depends only on transform and
                // focus.
                float boxR = isBuildPending ? 0f : (isTransform ? 1f : (isFocused ? 0f : 0.2f));
                float boxG = isBuildPending ? 0.95f : (isTransform ? 0.65f : (isFocused ? 0.9f : 0.4f));
                float boxB = isBuildPending ? 0.45f : (isTransform ? 0f : (isFocused ? 1f : 0.6f));
                float boxA = isTransform ? 0.95f : (isFocused ? 0.75f : 0.4f);

                LevelRenderer.renderLineBox(pose, bufferSource.getBuffer(RenderType.lines()),
                    0, 0, 0, boundX, boundY, boundZ, boxR, boxG, boxB, boxA);

                // This is a flat marker 0.2 high on the anchor block: yellow when the project is
                // focused, grey otherwise.
                LevelRenderer.renderLineBox(pose, bufferSource.getBuffer(RenderType.lines()),
                    0, 0, 0, 1, 0.2, 1, isFocused ? 1f : 0.5f, isFocused ? 0.8f : 0.5f, 0f, 0.95f);

                if (isTransform) {
                    // Transform mode adds a thin plate across the floor of the bounds and a column
                    // reaching 16 blocks below the anchor.
                    LevelRenderer.renderLineBox(pose, bufferSource.getBuffer(RenderType.lines()),
                        0, 0.01, 0, boundX, 0.02, boundZ, 1f, 0.85f, 0f, 0.9f);

                    LevelRenderer.renderLineBox(pose, bufferSource.getBuffer(RenderType.lines()),
                        0, -16, 0, 1, 0, 1, 1f, 0.5f, 0f, 0.65f);
                }
            }

            pose.popPose();
        }

        // Flush hologram batches before drawing the X-ray wrong-block boxes.
        try {
            // Ending these batches here submits the hologram geometry while depth testing is still
            // on, before the x-ray pass turns it off.
            bufferSource.endBatch(RenderType.translucent());
            bufferSource.endBatch(RenderType.lines());
            bufferSource.endBatch();
        } catch (Throwable ignored) {
        }

        // These are world positions gathered across projects, not offsets from an anchor.
        Set<BlockPos> wrongPositions = HologramManager.getAllWrongVoxelPositions();
        if (!wrongPositions.isEmpty()) {
            renderXrayWrongBlocks(pose, camPos, wrongPositions);
        }
    }

    /** Import region preview: bounding boxes, floor grid, axis lines and rotation arrow. */
    private static void renderImportRegion(PoseStack pose, Vec3 camPos, MultiBufferSource.BufferSource bufferSource) {
        BlockPos anchor = WorldImportManager.getAnchorPos();
        int sx = WorldImportManager.getSizeX();
        int sy = WorldImportManager.getSizeY();
        int sz = WorldImportManager.getSizeZ();
        int rot = WorldImportManager.getRotationDeg();

        pose.pushPose();
        pose.translate(anchor.getX() - camPos.x, anchor.getY() - camPos.y, anchor.getZ() - camPos.z);

        // The three boxes are the region padded by 0.01, the anchor block padded by 0.02, and a
        // thin floor plate at y 0.02–0.04.
        LevelRenderer.renderLineBox(pose, bufferSource.getBuffer(RenderType.lines()),
                -0.01, -0.01, -0.01, sx + 0.01, sy + 0.01, sz + 0.01, 0f, 0.92f, 1f, 0.98f);
        LevelRenderer.renderLineBox(pose, bufferSource.getBuffer(RenderType.lines()),
                -0.02, -0.02, -0.02, 1.02, 1.02, 1.02, 1f, 0.82f, 0.12f, 0.98f);
        LevelRenderer.renderLineBox(pose, bufferSource.getBuffer(RenderType.lines()),
                0, 0.02, 0, sx, 0.04, sz, 0.2f, 1f, 0.65f, 0.85f);

        try {
            // The lines batch is ended before the debug-line buffer is begun, so the boxes are
            // submitted first.
            bufferSource.endBatch(RenderType.lines());
        } catch (Throwable ignored) {
        }

        BufferBuilder buffer = VersionCompat.beginDebugLines();

        Matrix4f mat = pose.last().pose();
        float gy = 0.04f;
        // Grid lines fall every 4 blocks strictly inside the region, with the edges excluded. For
        // example, sx = 10 gives lines at x = 4 and x = 8.
        for (int gx = 4; gx < sx; gx += 4) {
            drawLine(buffer, mat, gx, gy, 0, gx, gy, sz, 0f, 0.85f, 0.95f, 0.38f);
        }
        for (int gz = 4; gz < sz; gz += 4) {
            drawLine(buffer, mat, 0, gy, gz, sx, gy, gz, 0f, 0.85f, 0.95f, 0.38f);
        }

        // Red-tinted and blue-tinted lines mark the X and Z edges running from the anchor corner,
        // just above the grid.
        drawLine(buffer, mat, 0, gy + 0.02f, 0, sx, gy + 0.02f, 0, 1f, 0.3f, 0.25f, 0.95f);
        drawLine(buffer, mat, 0, gy + 0.02f, 0, 0, gy + 0.02f, sz, 0.15f, 0.8f, 1f, 0.95f);

        float cx = sx * 0.5f;
        float cz = sz * 0.5f;
        // The arrow is 35% of the shorter side, but never under 1.5. For example, sx = 10 and sz =
        // 6 give 2.1, and the head is then min(1, 0.945) = 0.945.
        float arrowLen = Math.max(1.5f, Math.min(sx, sz) * 0.35f);
        float dirX = 0f;
        float dirZ = -1f;
        // The rotation maps 0 to -Z, 90 to -X, 180 to +Z and 270 to +X. Any other value keeps -Z.
        if (rot == 90) { dirX = -1f; dirZ = 0f; }
        else if (rot == 180) { dirX = 0f; dirZ = 1f; }
        else if (rot == 270) { dirX = 1f; dirZ = 0f; }

        float headLen = Math.min(1f, arrowLen * 0.45f);
        // This is the direction turned 90° in the XZ plane, used to spread the two arrowhead barbs
        // sideways.
        float perpX = -dirZ;
        float perpZ = dirX;

        // The same arrow is drawn twice: just above the floor grid and just above the region's
        // top.
        for (float ay : new float[]{gy + 0.05f, sy + 0.05f}) {
            float tx = cx + dirX * arrowLen;
            float tz = cz + dirZ * arrowLen;
            // The shaft starts 0.45 × arrowLen behind the centre and ends at the tip, arrowLen
            // ahead.
            float sx0 = cx - dirX * (arrowLen * 0.45f);
            float sz0 = cz - dirZ * (arrowLen * 0.45f);
            drawLine(buffer, mat, sx0, ay, sz0, tx, ay, tz, 0.2f, 1f, 0.55f, 1f);
            // Each barb steps back headLen from the tip along the shaft and 0.6 × headLen to one
            // side.
            drawLine(buffer, mat, tx, ay, tz,
                    tx - dirX * headLen + perpX * (headLen * 0.6f), ay, tz - dirZ * headLen + perpZ * (headLen * 0.6f),
                    0.2f, 1f, 0.55f, 1f);
            drawLine(buffer, mat, tx, ay, tz,
                    tx - dirX * headLen - perpX * (headLen * 0.6f), ay, tz - dirZ * headLen - perpZ * (headLen * 0.6f),
                    0.2f, 1f, 0.55f, 1f);
        }

        VersionCompat.endDebugLines(buffer, true);

        pose.popPose();
    }

    private static void renderXrayWrongBlocks(PoseStack pose, Vec3 camPos, Set<BlockPos> wrongPositions) {
        // With depth testing off, these outlines show through terrain. It is switched back on
        // after the buffer is ended.
        RenderSystem.disableDepthTest();
        BufferBuilder buffer = VersionCompat.beginDebugLines();

        // This pose is not translated, so each position has camPos subtracted by hand.
        Matrix4f mat = pose.last().pose();
        boolean hasVertices = false;
        for (BlockPos pos : wrongPositions) {
            float x1 = (float) (pos.getX() - camPos.x);
            float y1 = (float) (pos.getY() - camPos.y);
            float z1 = (float) (pos.getZ() - camPos.z);
            float x2 = x1 + 1f;
            float y2 = y1 + 1f;
            float z2 = z1 + 1f;

            float r = 1f, g = 0.15f, b = 0.15f, a = 0.95f;

            // The twelve edges are the bottom ring, the top ring, then the four verticals.
            drawLine(buffer, mat, x1, y1, z1, x2, y1, z1, r, g, b, a);
            drawLine(buffer, mat, x2, y1, z1, x2, y1, z2, r, g, b, a);
            drawLine(buffer, mat, x2, y1, z2, x1, y1, z2, r, g, b, a);
            drawLine(buffer, mat, x1, y1, z2, x1, y1, z1, r, g, b, a);

            drawLine(buffer, mat, x1, y2, z1, x2, y2, z1, r, g, b, a);
            drawLine(buffer, mat, x2, y2, z1, x2, y2, z2, r, g, b, a);
            drawLine(buffer, mat, x2, y2, z2, x1, y2, z2, r, g, b, a);
            drawLine(buffer, mat, x1, y2, z2, x1, y2, z1, r, g, b, a);

            drawLine(buffer, mat, x1, y1, z1, x1, y2, z1, r, g, b, a);
            drawLine(buffer, mat, x2, y1, z1, x2, y2, z1, r, g, b, a);
            drawLine(buffer, mat, x2, y1, z2, x2, y2, z2, r, g, b, a);
            drawLine(buffer, mat, x1, y1, z2, x1, y2, z2, r, g, b, a);

            // Two orange diagonals cross the top face to form an X.
            drawLine(buffer, mat, x1, y2, z1, x2, y2, z2, 1f, 0.5f, 0f, 0.9f);
            drawLine(buffer, mat, x2, y2, z1, x1, y2, z2, 1f, 0.5f, 0f, 0.9f);

            // A 24-block red beam rises from the top centre, so the block can be spotted from
            // afar.
            drawLine(buffer, mat, x1 + 0.5f, y2, z1 + 0.5f, x1 + 0.5f, y2 + 24f, z1 + 0.5f, 1f, 0.2f, 0.2f, 0.85f);
            hasVertices = true;
        }

        // hasVertices tells endDebugLines whether anything was added. The caller only gets here
        // with a non-empty set.
        VersionCompat.endDebugLines(buffer, hasVertices);
        RenderSystem.enableDepthTest();
    }

}
