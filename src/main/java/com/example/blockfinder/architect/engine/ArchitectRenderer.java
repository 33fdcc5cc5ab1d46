/*
 * Renders a voxel volume as a CAD viewport inside a GUI pose stack. renderViewport scales, rotates
 * and centres the volume, then draws in order: the optional ground grid, an active-layer slab, the
 * solid voxels, optional per-voxel wireframes, the floating selection with its box, the marquee
 * cage, and last the tool previews and stage guides. All line work goes through VersionCompat
 * debug-line buffers fed by emitBoxEdges and drawLine. Block and item geometry is queued into
 * Minecraft's shared buffer source, so the code calls endBatch to flush that queue before each
 * line pass. Item stacks and models are cached per block in two static maps that persist across
 * frames until clearModelCache runs.
 */
package com.example.blockfinder.architect.engine;

import com.example.blockfinder.architect.model.VoxelPos;
import com.example.blockfinder.architect.model.VoxelVolume;
import com.example.blockfinder.architect.selection.CadSelectionManager;
import com.example.blockfinder.architect.tools.PrimitiveGenerator;
import com.example.blockfinder.architect.tools.ToolManager;
import com.example.blockfinder.architect.tools.VoxelTool;
import com.example.blockfinder.platform.VersionCompat;
import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * CAD-style bounded viewport renderer:
 *   - Blender-style ground grid (gray lines + colored X/Z axes) at the configured elevation
 *   - Bounding-box wireframe of the project volume
 *   - Solid voxels rendered through the block dispatcher, with cached item models as fallback
 *   - Per-voxel wireframes for blocks and previews
 *   - Wireframe cages for selections, the marquee and the active layer
 *   - Semi-transparent (0.65 alpha) rendering for primitive placement previews
 */
public class ArchitectRenderer {

    /* Studio lighting directions used for the viewport */
    private static final Vector3f STUDIO_KEY_LIGHT = new Vector3f(-0.2f, -0.4f, 0.85f).normalize();
    /**
     * Both light vectors are normalized once, when the class loads. renderViewport hands them to
     * setShaderLights every frame.
     */
    private static final Vector3f STUDIO_FILL_LIGHT = new Vector3f(0.3f, -0.2f, 0.9f).normalize();

    /**
     * Keyed by Block, not BlockState, so every state of a block shares one item model. Entries are
     * filled lazily through computeIfAbsent in renderViewport and stay until clearModelCache.
     */
    private static final Map<Block, BakedModel> MODEL_CACHE = new HashMap<>();
    /**
     * Holds one stack per block, built by the ItemStack(Block) constructor. The same instance is
     * reused every frame when the item renderer draws fallback models and glass overlays.
     */
    private static final Map<Block, ItemStack> STACK_CACHE = new HashMap<>();

    /** Clear the model/stack caches. */
    public static void clearModelCache() {
        // Both maps are cleared together because each cached model was computed from the cached
        // stack of the same block. The next frame rebuilds both on demand.
        MODEL_CACHE.clear();
        STACK_CACHE.clear();
    }

    /**
     * Returns a cached ItemStack for the given block, creating it on first use.
     */
    private static ItemStack getCachedStack(Block block) {
        // The first call for a block builds the stack. Later calls return that same instance, so
        // callers must not change it.
        return STACK_CACHE.computeIfAbsent(block, ItemStack::new);
    }

    /* ══════════════════════════════════════════════════════════════════════
     *  Blender-style viewport grid lines & wireframe cages
     * ══════════════════════════════════════════════════════════════════════ */

    private static void drawLine(BufferBuilder buffer, Matrix4f mat, float x1, float y1, float z1, float x2, float y2, float z2, float r, float g, float b, float a) {
        // Every line in this class funnels through here, which keeps the version-specific vertex
        // emission inside VersionCompat.
        VersionCompat.addLine(buffer, mat, x1, y1, z1, x2, y2, z2, r, g, b, a);
    }

    /**
     * Emits the 12 bounding-box edges of the axis-aligned region [x1..x2] x [y1..y2] x [z1..z2].
     * Shared by the project cage, selections, marquee preview and active-stage guides.
     */
    private static void emitBoxEdges(BufferBuilder buffer, Matrix4f mat,
                                     float x1, float y1, float z1, float x2, float y2, float z2,
                                     float r, float g, float b, float a) {
        // 4 bottom edges
        drawLine(buffer, mat, x1, y1, z1, x2, y1, z1, r, g, b, a);
        // The four bottom edges walk the rectangle (x1,z1) -> (x2,z1) -> (x2,z2) -> (x1,z2) and
        // back. Each corner is shared by two consecutive segments only through its coordinates,
        // since each call emits an independent segment.
        drawLine(buffer, mat, x2, y1, z1, x2, y1, z2, r, g, b, a);
        drawLine(buffer, mat, x2, y1, z2, x1, y1, z2, r, g, b, a);
        drawLine(buffer, mat, x1, y1, z2, x1, y1, z1, r, g, b, a);
        // 4 top edges
        drawLine(buffer, mat, x1, y2, z1, x2, y2, z1, r, g, b, a);
        drawLine(buffer, mat, x2, y2, z1, x2, y2, z2, r, g, b, a);
        drawLine(buffer, mat, x2, y2, z2, x1, y2, z2, r, g, b, a);
        drawLine(buffer, mat, x1, y2, z2, x1, y2, z1, r, g, b, a);
        // 4 vertical pillars
        drawLine(buffer, mat, x1, y1, z1, x1, y2, z1, r, g, b, a);
        drawLine(buffer, mat, x2, y1, z1, x2, y2, z1, r, g, b, a);
        drawLine(buffer, mat, x2, y1, z2, x2, y2, z2, r, g, b, a);
        drawLine(buffer, mat, x1, y1, z2, x1, y2, z2, r, g, b, a);
    }

    /**
     * Renders the CAD ground grid and volume cage. Grid lines are drawn at elevation gridElevationY.
     */
    public static void renderBlenderGrid(PoseStack pose, int sizeX, int sizeY, int sizeZ, int gridElevationY) {
        // Of the line passes, only this one also turns depth writes on explicitly. The others set
        // just the depth test and function.
        RenderSystem.enableDepthTest();
        RenderSystem.depthFunc(515);
        RenderSystem.depthMask(true);

        // Opens a fresh line buffer. endDebugLines at the end of the method must close it.
        BufferBuilder buffer = VersionCompat.beginDebugLines();
        Matrix4f mat = pose.last().pose();

        // Height of the grid plane
        float y0 = gridElevationY;

        // Grid colors (neutral gray lines, colored axes)
        float rGrid = 0.32f, gGrid = 0.38f, bGrid = 0.46f, aGrid = 0.45f;
        float rAxisX = 0.90f, gAxisX = 0.25f, bAxisX = 0.25f, aAxis = 0.90f; // Red X
        float rAxisZ = 0.20f, gAxisZ = 0.75f, bAxisZ = 0.95f;             // Blue Z

        // Ground grid cells covering the volume footprint
        // 1. X-parallel grid lines
        for (int z = 0; z <= sizeZ; z++) {
            boolean isAxis = (z == 0);
            float r = isAxis ? rAxisX : rGrid;
            float g = isAxis ? gAxisX : gGrid;
            float b = isAxis ? bAxisX : bGrid;
            float a = isAxis ? aAxis : aGrid;
            drawLine(buffer, mat, 0, y0, z, sizeX, y0, z, r, g, b, a);
        }

        // 2. Z-parallel grid lines
        for (int x = 0; x <= sizeX; x++) {
            boolean isAxis = (x == 0);
            float r = isAxis ? rAxisZ : rGrid;
            float g = isAxis ? gAxisZ : gGrid;
            float b = isAxis ? bAxisZ : bGrid;
            float a = isAxis ? aAxis : aGrid;
            drawLine(buffer, mat, x, y0, 0, x, y0, sizeZ, r, g, b, a);
        }

        // Boundary cage around the project volume
        float rCage = 0.22f, gCage = 0.26f, bCage = 0.35f, aCage = 0.25f;
        // The cage always spans y = 0..sizeY from the origin, whatever the grid elevation.
        emitBoxEdges(buffer, mat, 0, 0, 0, sizeX, sizeY, sizeZ, rCage, gCage, bCage, aCage);

        // Passes true because this method always emits lines. Even with a size of zero, each grid
        // loop runs once and the cage adds 12 edges.
        VersionCompat.endDebugLines(buffer, true);
    }

    /**
     * 12-line wireframe box between the given min and max coordinates.
     */
    public static void renderBoxWireframe(PoseStack pose, float x1, float y1, float z1, float x2, float y2, float z2,
                                          float r, float g, float b, float a) {
        // Unlike the grid pass, this leaves the depth mask as it finds it.
        RenderSystem.enableDepthTest();
        RenderSystem.depthFunc(515);

        BufferBuilder buffer = VersionCompat.beginDebugLines();
        Matrix4f mat = pose.last().pose();

        // Draw 12 main lines bounds
        emitBoxEdges(buffer, mat, x1, y1, z1, x2, y2, z2, r, g, b, a);

        VersionCompat.endDebugLines(buffer, true);
    }

    /**
     * Draws a unit-cube wireframe around each voxel in one batch, skipping voxels above the active layer.
     */
    public static void renderBatchBlockWireframes(PoseStack pose, List<VoxelVolume.VoxelEntry> voxels, int activeLayerY,
                                                  float r, float g, float b, float a) {
        // Returns before opening a buffer, so an empty or null list costs no begin/end pair.
        if (voxels == null || voxels.isEmpty()) return;

        RenderSystem.enableDepthTest();
        RenderSystem.depthFunc(515);

        BufferBuilder buffer = VersionCompat.beginDebugLines();
        Matrix4f mat = pose.last().pose();
        // Tells endDebugLines whether any segment was emitted. It stays false, for example, when
        // every voxel sits above the active layer.
        boolean hasVertices = false;

        for (VoxelVolume.VoxelEntry entry : voxels) {
            // A negative activeLayerY turns the filter off. With activeLayerY = 3, a voxel at y =
            // 4 is skipped and one at y = 3 is drawn.
            if (activeLayerY >= 0 && entry.y > activeLayerY) continue;

            float x1 = entry.x;
            float y1 = entry.y;
            float z1 = entry.z;
            // The voxel coordinate is the minimum corner of its unit cell, so the cage spans
            // (x,y,z) to (x+1,y+1,z+1).
            emitBoxEdges(buffer, mat, x1, y1, z1, x1 + 1, y1 + 1, z1 + 1, r, g, b, a);
            hasVertices = true;
        }

        VersionCompat.endDebugLines(buffer, hasVertices);
    }

    /**
     * Draws a unit-cube wireframe around each coordinate inside the volume in one batch.
     */
    public static void renderBatchCoordsWireframes(PoseStack pose, List<int[]> coords,
                                                   VoxelVolume volume, float r, float g, float b, float a) {
        // Same early exit as the block-wireframe batch: no buffer is opened for null or empty
        // input.
        if (coords == null || coords.isEmpty()) return;

        RenderSystem.enableDepthTest();
        RenderSystem.depthFunc(515);

        BufferBuilder buffer = VersionCompat.beginDebugLines();
        Matrix4f mat = pose.last().pose();
        boolean hasVertices = false;

        for (int[] pos : coords) {
            // A null volume disables the bounds check. Otherwise, coordinates outside the volume
            // get no cage.
            if (volume != null && !volume.isInside(pos[0], pos[1], pos[2])) continue;

            float x1 = pos[0];
            float y1 = pos[1];
            float z1 = pos[2];
            emitBoxEdges(buffer, mat, x1, y1, z1, x1 + 1, y1 + 1, z1 + 1, r, g, b, a);
            hasVertices = true;
        }

        VersionCompat.endDebugLines(buffer, hasVertices);
    }

    /**
     * Thins large previews to their surface. Lists of 512 or fewer come back unchanged, as the
     * same object and without a bounds check. Larger lists keep only in-volume positions that lack
     * at least one of the six face neighbours. For a solid 10x10x10 cube (1000 voxels), the 8x8x8
     * interior (512) is dropped and 488 shell voxels remain. The volume must be non-null here;
     * renderViewport guarantees this by returning early on null.
     */
    private static List<int[]> filterVisiblePreviewShell(List<int[]> previewVoxels, VoxelVolume volume) {
        if (previewVoxels.size() <= 512) return previewVoxels;

        // Positions are packed into longs so each neighbour test is one set lookup. Positions
        // outside the volume are never added.
        Set<Long> packedSet = new HashSet<>(previewVoxels.size() * 2);
        for (int[] pos : previewVoxels) {
            if (volume.isInside(pos[0], pos[1], pos[2])) {
                packedSet.add(VoxelPos.pack(pos[0], pos[1], pos[2]));
            }
        }

        // The 4096 cap only limits the initial capacity; the list still grows past it if needed.
        List<int[]> shell = new ArrayList<>(Math.min(previewVoxels.size(), 4096));
        for (int[] pos : previewVoxels) {
            int x = pos[0];
            int y = pos[1];
            int z = pos[2];
            if (!volume.isInside(x, y, z)) continue;
            // A neighbour outside the volume is never in the set, so voxels on the volume boundary
            // are always kept.
            if (!packedSet.contains(VoxelPos.pack(x + 1, y, z))
                    || !packedSet.contains(VoxelPos.pack(x - 1, y, z))
                    || !packedSet.contains(VoxelPos.pack(x, y + 1, z))
                    || !packedSet.contains(VoxelPos.pack(x, y - 1, z))
                    || !packedSet.contains(VoxelPos.pack(x, y, z + 1))
                    || !packedSet.contains(VoxelPos.pack(x, y, z - 1))) {
                shell.add(pos);
            }
        }
        return shell;
    }

    /**
     * Turns fallback item models about Y to match the block's orientation. The rotation is about
     * the current origin, so callers first translate to the cell centre. The first matching
     * property wins: ROTATION_16 uses steps of 22.5 degrees (rot16 = 4 gives -90), then
     * HORIZONTAL_FACING, then FACING when it points sideways. Up/down facings, states without
     * these properties and null states are left unrotated.
     */
    private static void applyFallbackRotation(PoseStack pose, BlockState state) {
        if (state == null) return;
        if (state.hasProperty(BlockStateProperties.ROTATION_16)) {
            int rot16 = state.getValue(BlockStateProperties.ROTATION_16);
            pose.mulPose(Axis.YP.rotationDegrees(-rot16 * 22.5f));
        } else if (state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) {
            Direction dir = state.getValue(BlockStateProperties.HORIZONTAL_FACING);
            pose.mulPose(Axis.YP.rotationDegrees(-dir.toYRot()));
        } else if (state.hasProperty(BlockStateProperties.FACING)) {
            Direction dir = state.getValue(BlockStateProperties.FACING);
            if (dir.getAxis().isHorizontal()) {
                pose.mulPose(Axis.YP.rotationDegrees(-dir.toYRot()));
            }
        }
    }

    /**
     * Works like the preview-shell filter, but only non-stair, non-slab placements count as solid.
     * Stair and slab placements are therefore never in solidSet and always survive. A block beside
     * a stair or slab counts that side as open and is kept too. Lists of 512 or fewer are returned
     * unchanged.
     */
    private static List<PrimitiveGenerator.VoxelPlacement> filterVisiblePlacements(
            List<PrimitiveGenerator.VoxelPlacement> placements, VoxelVolume volume) {
        if (placements.size() <= 512) return placements;

        Set<Long> solidSet = new HashSet<>(placements.size() * 2);
        for (PrimitiveGenerator.VoxelPlacement vp : placements) {
            if (!volume.isInside(vp.x, vp.y, vp.z)) continue;
            // Only the presence of the STAIRS_SHAPE or SLAB_TYPE property is tested, not its
            // value. A double slab is still treated as not solid.
            if (vp.state.hasProperty(BlockStateProperties.STAIRS_SHAPE)
                    || vp.state.hasProperty(BlockStateProperties.SLAB_TYPE)) {
                continue;
            }
            solidSet.add(VoxelPos.pack(vp.x, vp.y, vp.z));
        }

        List<PrimitiveGenerator.VoxelPlacement> visible = new ArrayList<>(Math.min(placements.size(), 4096));
        for (PrimitiveGenerator.VoxelPlacement vp : placements) {
            int x = vp.x;
            int y = vp.y;
            int z = vp.z;
            if (!volume.isInside(x, y, z)) continue;
            // The first test keeps the placement itself when it was excluded from solidSet. Each
            // of the other six tests keeps it when one face neighbour is absent.
            if (!solidSet.contains(VoxelPos.pack(x, y, z))
                    || !solidSet.contains(VoxelPos.pack(x + 1, y, z))
                    || !solidSet.contains(VoxelPos.pack(x - 1, y, z))
                    || !solidSet.contains(VoxelPos.pack(x, y + 1, z))
                    || !solidSet.contains(VoxelPos.pack(x, y - 1, z))
                    || !solidSet.contains(VoxelPos.pack(x, y, z + 1))
                    || !solidSet.contains(VoxelPos.pack(x, y, z - 1))) {
                visible.add(vp);
            }
        }
        return visible;
    }

    /**
     * Viewport render pass using the block dispatcher and item renderer.
     * @param selectionManager selection manager whose floating voxels and bounds are drawn
     * @param hitResult current voxel hit under the cursor
     * @param centerX screen viewport center pixel x
     * @param centerY screen viewport center pixel y
     * @param yaw view rotation around Y (degrees)
     * @param pitch view tilt around X (degrees)
     * @param zoom scaling factor
     * @param panX horizontal screen pan
     * @param panY vertical screen pan
     * @param showGrid whether the ground grid is drawn
     * @param gridElevationY elevation of the grid plane
     * @param activeBrushState block state used for pencil previews
     */
    public static void renderViewport(GuiGraphics guiGraphics, VoxelVolume volume,
                                      ToolManager toolManager, CadSelectionManager selectionManager,
                                      VoxelHitResult hitResult,
                                      int centerX, int centerY, float yaw, float pitch, float zoom,
                                      float panX, float panY,
                                      boolean showGrid, int gridElevationY, BlockState activeBrushState,
                                      boolean blockWireframe) {
        // Delegates with activeLayerY = -1, which disables every layer filter, and with no
        // palette.
        renderViewport(guiGraphics, volume, toolManager, selectionManager, hitResult, centerX, centerY,
                yaw, pitch, zoom, panX, panY, showGrid, gridElevationY, activeBrushState, blockWireframe, -1, null);
    }

    /**
     * Viewport render pass with an active-layer filter: when activeLayerY is 0 or more, voxels
     * above that Y level are skipped.
     */
    public static void renderViewport(GuiGraphics guiGraphics, VoxelVolume volume,
                                      ToolManager toolManager, CadSelectionManager selectionManager,
                                      VoxelHitResult hitResult,
                                      int centerX, int centerY, float yaw, float pitch, float zoom,
                                      float panX, float panY,
                                      boolean showGrid, int gridElevationY, BlockState activeBrushState,
                                      boolean blockWireframe, int activeLayerY) {
        // Delegates with no palette; the primitive preview receives null for activePaletteStates.
        renderViewport(guiGraphics, volume, toolManager, selectionManager, hitResult, centerX, centerY,
                yaw, pitch, zoom, panX, panY, showGrid, gridElevationY, activeBrushState, blockWireframe, activeLayerY, null);
    }

    /**
     * Viewport render pass with layer filter and active palette for placement previews.
     */
    public static void renderViewport(GuiGraphics guiGraphics, VoxelVolume volume,
                                      ToolManager toolManager, CadSelectionManager selectionManager,
                                      VoxelHitResult hitResult,
                                      int centerX, int centerY, float yaw, float pitch, float zoom,
                                      float panX, float panY,
                                      boolean showGrid, int gridElevationY, BlockState activeBrushState,
                                      boolean blockWireframe, int activeLayerY,
                                      List<BlockState> activePaletteStates) {
        // Nothing is pushed before this check, so returning here leaves the pose stack balanced.
        if (volume == null) return;

        int sizeX = volume.getSizeX();
        int sizeY = volume.getSizeY();
        int sizeZ = volume.getSizeZ();
        int maxDim = Math.max(sizeX, Math.max(sizeY, sizeZ));

        Minecraft mc = Minecraft.getInstance();
        ItemRenderer itemRenderer = mc.getItemRenderer();
        MultiBufferSource.BufferSource bufferSource = mc.renderBuffers().bufferSource();

        PoseStack pose = guiGraphics.pose();
        // Pairs with the single popPose at the end. No return lies between them, so the stack
        // stays balanced on every path.
        pose.pushPose();

        // Moves the pivot to the viewport centre shifted by the pan offsets, in GUI pixels.
        pose.translate(centerX + panX, centerY + panY, 300.0f);
        
        // Fit the largest dimension into the viewport, then apply zoom and rotation
        float baseScale = (100.0f / maxDim) * zoom;
        // The negative Y scale flips the axis so that world Y grows upward on screen while GUI Y
        // grows downward.
        pose.scale(baseScale, -baseScale, baseScale);
        // Vertices pass through the later yaw first, so the model spins about its own vertical
        // axis and the result is then tilted by pitch.
        pose.mulPose(Axis.XP.rotationDegrees(pitch));
        pose.mulPose(Axis.YP.rotationDegrees(yaw));

        RenderSystem.enableDepthTest();
        // Set once here, the two lights apply to all block and item geometry drawn in this pass.
        RenderSystem.setShaderLights(STUDIO_KEY_LIGHT, STUDIO_FILL_LIGHT);

        // Center the volume horizontally around the pivot, keeping the ground floor at the origin
        float cx = sizeX / 2.0f;
        float cy = 0; // shift ground floor to bottom layout
        float cz = sizeZ / 2.0f;
        // After this translate, the local origin is the volume's minimum corner. Its horizontal
        // centre sits on the pivot, for example x = 8 for sizeX = 16, and its floor sits at pivot
        // height.
        pose.translate(-cx, -cy, -cz);

        // 1. Draw Blender-style ground grid lines at the configured elevation
        if (showGrid) {
            renderBlenderGrid(pose, sizeX, sizeY, sizeZ, gridElevationY);
        }

        // 1b. Draw active-layer highlight plane when working in XZ modeling mode.
        if (activeLayerY >= 0 && activeLayerY < sizeY) {
            renderBoxWireframe(pose, 0, activeLayerY, 0, sizeX, activeLayerY + 1.0f, sizeZ,
                    0.0f, 0.9f, 1.0f, 0.45f);
        }

        // 2. Draw solid blocks.
        // Layer filter (activeLayerY >= 0) skips voxels above the active layer here and in
        // the block wireframe pass below.
        List<VoxelVolume.VoxelEntry> visibleList = volume.getVisibleVoxels(activeLayerY);
        BlockRenderDispatcher blockRenderer = mc.getBlockRenderer();

        // Read the clock only while place-pop animations are in flight; idle frames skip it.
        long animNow = PlacementAnimator.hasActiveAnimations() ? System.currentTimeMillis() : 0L;
        for (VoxelVolume.VoxelEntry entry : visibleList) {
            // The loop repeats the layer test itself instead of relying on how getVisibleVoxels
            // filtered the list.
            if (activeLayerY >= 0 && entry.y > activeLayerY) continue;

            Block block = entry.state.getBlock();
            if (block == Blocks.AIR) continue;

            // Asks PlacementAnimator for the pop scale of this exact position at the shared
            // timestamp, so all voxels in one frame use the same clock.
            float popScale = animNow != 0L
                    ? PlacementAnimator.getScale(entry.x, entry.y, entry.z, animNow)
                    : 1.0f;

            // Model-shaped blocks go through the single-block dispatcher
            if (entry.state.getRenderShape() == RenderShape.MODEL) {
                // With a pop scale, the block is scaled about its cell centre. At popScale 0.5, a
                // voxel at x = 3 spans 3.25..3.75 on each axis. At scale 1, the plain corner
                // translate gives the same placement with two fewer transforms.
                pose.pushPose();
                if (popScale != 1.0f) {
                    pose.translate(entry.x + 0.5f, entry.y + 0.5f, entry.z + 0.5f);
                    pose.scale(popScale, popScale, popScale);
                    pose.translate(-0.5f, -0.5f, -0.5f);
                } else {
                    pose.translate(entry.x, entry.y, entry.z);
                }
                try {
                    // Any failure while rendering one block is swallowed, so the loop continues
                    // with the next voxel.
                    blockRenderer.renderSingleBlock(entry.state, pose, bufferSource, 15728880, OverlayTexture.NO_OVERLAY);
                } catch (Throwable ignored) {}
                pose.popPose();
            } else {
                // Other render shapes (e.g. block entities) fall back to the cached item model.
                pose.pushPose();
                // Item models are drawn around the current origin, so this path translates to the
                // cell centre. It rotates before scaling so the pop animation shrinks the
                // already-turned model.
                pose.translate(entry.x + 0.5f, entry.y + 0.5f, entry.z + 0.5f);
                applyFallbackRotation(pose, entry.state);
                if (popScale != 1.0f) pose.scale(popScale, popScale, popScale);
                
                ItemStack stack = getCachedStack(block);
                // The model comes from the cached stack with no level or entity and seed 0. It is
                // stored per block, so later states of the same block reuse it.
                BakedModel model = MODEL_CACHE.computeIfAbsent(block, b -> itemRenderer.getModel(stack, null, null, 0));
                
                try {
                    itemRenderer.render(stack, ItemDisplayContext.NONE, false, pose, bufferSource, 15728880, OverlayTexture.NO_OVERLAY, model);
                } catch (Throwable ignored) {}
                pose.popPose();
            }
        }

        // Per-voxel amber wireframes on every real block (utility toggle).
        if (blockWireframe) {
            // Flushes the queued block geometry before the line pass opens its own buffer.
            try { bufferSource.endBatch(); } catch (Throwable ignored) {}
            // Reuses the visible list and the layer value, so the wireframes match the solid pass
            // exactly.
            renderBatchBlockWireframes(pose, visibleList, activeLayerY, 0.95f, 0.72f, 0.22f, 0.75f);
        }

        // 3. Draw the current multi-block selection
        if (selectionManager != null && selectionManager.hasSelection()) {
            // Yellow glass overlay model for selected voxels
            ItemStack selStack = getCachedStack(Blocks.YELLOW_STAINED_GLASS);
            // The glass overlay shares the per-block caches, so it is built once and reused each
            // frame.
            BakedModel selModel = MODEL_CACHE.computeIfAbsent(Blocks.YELLOW_STAINED_GLASS, b -> itemRenderer.getModel(selStack, null, null, 0));

            // Floating voxels keep their packed source positions. The manager's current offsets
            // are added at draw time, so moving the selection only changes these three numbers.
            int offX = selectionManager.getOffsetX();
            int offY = selectionManager.getOffsetY();
            int offZ = selectionManager.getOffsetZ();

            Map<Long, BlockState> floating = selectionManager.getFloatingVoxels();
            for (Map.Entry<Long, BlockState> entry : floating.entrySet()) {
                int sx = CadSelectionManager.unpackX(entry.getKey()) + offX;
                int sy = CadSelectionManager.unpackY(entry.getKey()) + offY;
                int sz = CadSelectionManager.unpackZ(entry.getKey()) + offZ;

                Block blk = entry.getValue().getBlock();
                if (blk != Blocks.AIR) {
                    // render the selected block itself at its offset position
                    if (entry.getValue().getRenderShape() == RenderShape.MODEL) {
                        pose.pushPose();
                        pose.translate(sx, sy, sz);
                        try {
                            blockRenderer.renderSingleBlock(entry.getValue(), pose, bufferSource, 15728880, OverlayTexture.NO_OVERLAY);
                        } catch (Throwable ignored) {}
                        pose.popPose();
                    } else {
                        pose.pushPose();
                        pose.translate(sx + 0.5f, sy + 0.5f, sz + 0.5f);
                        applyFallbackRotation(pose, entry.getValue());
                        ItemStack bStack = getCachedStack(blk);
                        BakedModel bModel = MODEL_CACHE.computeIfAbsent(blk, b -> itemRenderer.getModel(bStack, null, null, 0));
                        try {
                            itemRenderer.render(bStack, ItemDisplayContext.NONE, false, pose, bufferSource, 15728880, OverlayTexture.NO_OVERLAY, bModel);
                        } catch (Throwable ignored) {}
                        pose.popPose();
                    }
                }

                // draw tinted selection glasses mesh on top of every block, 
                // but only for smaller selections (up to 2048 blocks)
                if (floating.size() <= 2048) {
                    pose.pushPose();
                    pose.translate(sx + 0.5f, sy + 0.5f, sz + 0.5f);
                    try {
                        itemRenderer.render(selStack, ItemDisplayContext.NONE, false, pose, bufferSource, 15728880, OverlayTexture.NO_OVERLAY, selModel);
                    } catch (Throwable ignored) {}
                    pose.popPose();
                }
            }

            // Yellow bounding box wireframe around the selection
            int[] sb = selectionManager.getBoundingBox();
            if (sb != null) {
                // Flushes the block and overlay geometry before the line pass.
                try { bufferSource.endBatch(); } catch (Throwable ignored) {}
                renderBoxWireframe(pose, sb[0], sb[1], sb[2], sb[3] + 1.0f, sb[4] + 1.0f, sb[5] + 1.0f, 1.0f, 0.85f, 0.20f, 0.95f);
            }
        }

        // 3b. Draw the active Marquee3D selection-creation preview (yellow cage).
        if (selectionManager != null && selectionManager.isMarquee3DDragging()) {
            // Uses the same inclusive min/max layout as the selection box, so 1 is added to each
            // max.
            int[] mb = selectionManager.getMarquee3DBounds();
            if (mb != null) {
                try { bufferSource.endBatch(); } catch (Throwable ignored) {}
                renderBoxWireframe(pose, mb[0], mb[1], mb[2], mb[3] + 1.0f, mb[4] + 1.0f, mb[5] + 1.0f, 1.0f, 0.85f, 0.20f, 0.95f);
            }
        }

        // 4. Live Build Placement Ghosting Previews
        boolean hasActiveStage = toolManager != null && toolManager.hasActiveStagePreview();
        // The SELECT tool never shows a placement preview. Other tools need either an active stage
        // or a current hit.
        if (toolManager != null && toolManager.getActiveTool() != VoxelTool.SELECT && (hasActiveStage || (hitResult != null && hitResult.isHit()))) {
            if (toolManager.getActiveTool() == VoxelTool.PRIMITIVE) {
                // When only the stage is active, hitResult may be null here. The preview list then
                // comes entirely from the tool manager's own state.
                List<PrimitiveGenerator.VoxelPlacement> placements = toolManager.getPreviewPlacements(hitResult, activeBrushState, activePaletteStates, volume);
                // Flushes the opaque geometry so the translucent placements go out in their own
                // batch.
                try { bufferSource.endBatch(); } catch (Throwable ignored) {}
                if (!placements.isEmpty()) {
                    List<PrimitiveGenerator.VoxelPlacement> renderable = filterVisiblePlacements(placements, volume);
                    // Wraps the shared buffer source so placements render at 0.65 alpha. Blending
                    // is enabled so that alpha takes effect.
                    MultiBufferSource alphaBuffer = VersionCompat.createAlphaBufferSource(bufferSource, 0.65f);
                    RenderSystem.enableBlend();
                    RenderSystem.defaultBlendFunc();
                    for (PrimitiveGenerator.VoxelPlacement vp : renderable) {
                        // Repeated because lists of 512 or fewer come back from the filter without
                        // any bounds check.
                        if (!volume.isInside(vp.x, vp.y, vp.z)) continue;
                        BlockState st = vp.state;
                        if (st.getRenderShape() == RenderShape.MODEL) {
                            pose.pushPose();
                            pose.translate(vp.x, vp.y, vp.z);
                            try {
                                blockRenderer.renderSingleBlock(st, pose, alphaBuffer, 15728880, OverlayTexture.NO_OVERLAY);
                            } catch (Throwable ignored) {}
                            pose.popPose();
                        } else {
                            pose.pushPose();
                            pose.translate(vp.x + 0.5f, vp.y + 0.5f, vp.z + 0.5f);
                            applyFallbackRotation(pose, st);
                            ItemStack bStack = getCachedStack(st.getBlock());
                            BakedModel bModel = MODEL_CACHE.computeIfAbsent(st.getBlock(), b -> itemRenderer.getModel(bStack, null, null, 0));
                            try {
                                itemRenderer.render(bStack, ItemDisplayContext.NONE, false, pose, alphaBuffer, 15728880, OverlayTexture.NO_OVERLAY, bModel);
                            } catch (Throwable ignored) {}
                            pose.popPose();
                        }
                    }
                    try {
                        // The translucent batch is ended before the general flush, so the ghost
                        // blocks are drawn first in their own batch.
                        bufferSource.endBatch(RenderType.translucent());
                        bufferSource.endBatch();
                    } catch (Throwable ignored) {}
                    // Without an active stage, the first placement is outlined in cyan as the
                    // anchor cell. The list was already checked as non-empty.
                    if (!hasActiveStage) {
                        PrimitiveGenerator.VoxelPlacement anchor = placements.get(0);
                        renderBoxWireframe(pose, anchor.x, anchor.y, anchor.z, anchor.x + 1.0f, anchor.y + 1.0f, anchor.z + 1.0f, 0.00f, 0.95f, 1.00f, 0.95f);
                    }
                }
            } else {
                // Every tool other than PRIMITIVE previews plain coordinates, not per-voxel
                // states.
                List<int[]> previewVoxels = toolManager.getPreviewVoxels(hitResult, volume);
                boolean isCarving = toolManager.isPreviewCarving();
                boolean isBoxSpray = toolManager.isPreviewBoxSpray();

                if (!previewVoxels.isEmpty()) {
                    List<int[]> renderablePreview = filterVisiblePreviewShell(previewVoxels, volume);
                    // Pick structural template block
                    Block previewBlock;
                    // Checks run in order and the first match wins. Eraser or carving gives red
                    // glass, pencil gives the brush block (white glass if there is no brush),
                    // brush or box spray gives yellow, and anything else gives cyan. A pencil
                    // preview that is carving therefore shows red.
                    if (toolManager.getActiveTool() == VoxelTool.ERASER || isCarving) {
                        previewBlock = Blocks.RED_STAINED_GLASS;
                    } else if (toolManager.getActiveTool() == VoxelTool.PENCIL) {
                        // render the REAL active placement block, not translucent glass
                        previewBlock = activeBrushState != null
                                ? activeBrushState.getBlock()
                                : Blocks.WHITE_STAINED_GLASS;
                    } else if (toolManager.getActiveTool() == VoxelTool.BRUSH || isBoxSpray) {
                        previewBlock = Blocks.YELLOW_STAINED_GLASS;
                    } else {
                        previewBlock = Blocks.CYAN_STAINED_GLASS;
                    }

                    // Only a pencil whose brush state is model-shaped uses the dispatcher, showing
                    // the exact state. All other cases fall through to the cached item model of
                    // previewBlock.
                    if (toolManager.getActiveTool() == VoxelTool.PENCIL
                            && activeBrushState != null
                            && activeBrushState.getRenderShape() == RenderShape.MODEL) {
                        for (int[] pos : renderablePreview) {
                            if (volume.isInside(pos[0], pos[1], pos[2])) {
                                pose.pushPose();
                                pose.translate(pos[0], pos[1], pos[2]);
                                try {
                                    blockRenderer.renderSingleBlock(activeBrushState, pose, bufferSource, 15728880, OverlayTexture.NO_OVERLAY);
                                } catch (Throwable ignored) {}
                                pose.popPose();
                            }
                        }
                    } else {
                        // Only a pencil with a brush rotates its fallback model. Glass previews
                        // are never rotated.
                        boolean rotatePencilFallback = toolManager.getActiveTool() == VoxelTool.PENCIL && activeBrushState != null;
                        ItemStack previewStack = getCachedStack(previewBlock);
                        BakedModel previewModel = MODEL_CACHE.computeIfAbsent(previewBlock, b -> itemRenderer.getModel(previewStack, null, null, 0));

                        for (int[] pos : renderablePreview) {
                            if (volume.isInside(pos[0], pos[1], pos[2])) {
                                pose.pushPose();
                                pose.translate(pos[0] + 0.5f, pos[1] + 0.5f, pos[2] + 0.5f);
                                if (rotatePencilFallback) applyFallbackRotation(pose, activeBrushState);
                                try {
                                    itemRenderer.render(previewStack, ItemDisplayContext.NONE, false, pose, bufferSource, 15728880, OverlayTexture.NO_OVERLAY, previewModel);
                                } catch (Throwable ignored) {}
                                pose.popPose();
                            }
                        }
                    }
                    // Flushes the preview blocks before the wireframe line pass.
                    try { bufferSource.endBatch(); } catch (Throwable ignored) {}

                    // Wireframes around the preview voxels, colored by operation
                    boolean isRedWire = toolManager.getActiveTool() == VoxelTool.ERASER || isCarving;
                    // Red (1, 0.22, 0.22) for eraser or carving, amber (1, 0.80, 0.15) for box
                    // spray, cyan (0, 0.95, 1) otherwise. Red wins when carving and box spray are
                    // both set.
                    float wr = isRedWire ? 1.0f : (isBoxSpray ? 1.0f : 0.0f);
                    float wg = isRedWire ? 0.22f : (isBoxSpray ? 0.80f : 0.95f);
                    float wb = isRedWire ? 0.22f : (isBoxSpray ? 0.15f : 1.0f);
                    // Cages are drawn around the same shell list, so interior voxels of large
                    // previews get no wireframe.
                    renderBatchCoordsWireframes(pose, renderablePreview, volume, wr, wg, wb, 0.95f);
                } else {
                    // Flushes even with an empty preview, so the queue is cleared before any stage
                    // guides draw.
                    try { bufferSource.endBatch(); } catch (Throwable ignored) {}
                }
            }

            if (hasActiveStage) {
                // Drawn after the previews so the guide lines use the same transform on a flushed
                // buffer.
                renderActiveStageGuides(pose, toolManager, volume);
            }
        }

        // Final flush for anything still queued, whichever branches ran.
        try { bufferSource.endBatch(); } catch (Throwable ignored) {}

        // Restores flat item lighting and turns off the depth test for the GUI drawing that
        // follows, then pops the transform pushed at the start.
        Lighting.setupForFlatItems();
        RenderSystem.disableDepthTest();

        pose.popPose();
    }

    /**
     * Draws guides for the active box stage (cage, gable ridge, extrude ruler, snap) and push/pull.
     */
    private static void renderActiveStageGuides(PoseStack pose, ToolManager toolManager, VoxelVolume volume) {
        // Collects the cage, ridge, ruler, snap marker and push/pull gauge into one line buffer.
        // hasVerts records whether any of them was emitted.
        RenderSystem.enableDepthTest();
        RenderSystem.depthFunc(515);

        BufferBuilder buffer = VersionCompat.beginDebugLines();
        Matrix4f mat = pose.last().pose();
        boolean hasVerts = false;

        if (toolManager.getBoxStage() != ToolManager.BoxStage.IDLE) {
            // The bounds use the same inclusive min/max layout as the selection box. A null result
            // skips every box-stage guide.
            int[] b = toolManager.getActiveBoxBounds(volume);
            if (b != null) {
                boolean isSpray = toolManager.isBoxStageIsSpray();
                // Spray stages draw amber and other stages cyan. A primitive stage dims its cage
                // to 0.55 alpha.
                float cr = isSpray ? 1.00f : 0.00f;
                float cg = isSpray ? 0.80f : 0.95f;
                float cb = isSpray ? 0.18f : 1.00f;

                float cageAlpha = toolManager.isBoxStageIsPrimitive() ? 0.55f : 0.95f;
                emitBoxEdges(buffer, mat, b[0], b[1], b[2], b[3] + 1.0f, b[4] + 1.0f, b[5] + 1.0f, cr, cg, cb, cageAlpha);
                hasVerts = true;

                if (toolManager.isBoxStageIsPrimitive() && toolManager.getPrimitiveType() == PrimitiveGenerator.PrimitiveType.GABLE_ROOF) {
                    // The ridge sits 0.04 above the box's top face, not on it.
                    float ridgeY = b[4] + 1.04f;
                    if (toolManager.isPrimitiveRidgeAlongX()) {
                        // Centres the ridge across Z. For b[2] = 2 and b[5] = 5, the cells span
                        // 2..6 and midZ = (7 + 1) / 2 = 4.
                        float midZ = ((b[2] + b[5]) + 1.0f) * 0.5f;
                        drawLine(buffer, mat, b[0], ridgeY, midZ, b[3] + 1.0f, ridgeY, midZ, 1.0f, 0.84f, 0.16f, 0.95f);
                    } else {
                        float midX = ((b[0] + b[3]) + 1.0f) * 0.5f;
                        drawLine(buffer, mat, midX, ridgeY, b[2], midX, ridgeY, b[5] + 1.0f, 1.0f, 0.84f, 0.16f, 0.95f);
                    }
                }

                if (toolManager.getBoxStage() == ToolManager.BoxStage.EXTRUDE_HEIGHT) {
                    // The ruler stands at the centre of the second point's column.
                    float rx = toolManager.getSecondPointX() + 0.5f;
                    float rz = toolManager.getSecondPointZ() + 0.5f;
                    float yBottom = b[1];
                    float yTop = b[4] + 1.0f;

                    drawLine(buffer, mat, rx, yBottom, rz, rx, yTop, rz, 1.00f, 0.84f, 0.16f, 1.0f);

                    float tick = 0.22f;
                    // One cross-shaped tick per whole Y level from the bottom face to the top
                    // face. A box with rows 0..3 gets ticks at y = 0, 1, 2, 3 and 4.
                    for (int y = b[1]; y <= b[4] + 1; y++) {
                        drawLine(buffer, mat, rx - tick, y, rz, rx + tick, y, rz, 1.00f, 0.84f, 0.16f, 0.90f);
                        drawLine(buffer, mat, rx, y, rz - tick, rx, y, rz + tick, 1.00f, 0.84f, 0.16f, 0.90f);
                    }

                    if (toolManager.isSnapActive()) {
                        int sx = toolManager.getSnapSourceX();
                        int sy = toolManager.getSnapSourceY();
                        int sz = toolManager.getSnapSourceZ();
                        // The snap source cube is grown by 0.02 on each side so it encloses the
                        // voxel cell.
                        emitBoxEdges(buffer, mat, sx - 0.02f, sy - 0.02f, sz - 0.02f, sx + 1.02f, sy + 1.02f, sz + 1.02f, 1.00f, 0.84f, 0.16f, 1.0f);

                        float x0 = sx + 0.5f;
                        float y0 = sy + 1.0f;
                        float z0 = sz + 0.5f;
                        float x1 = rx;
                        float y1 = toolManager.getExtrudeTargetY() + 1.0f;
                        float z1 = rz;
                        // The dashed link runs from the top centre of the snap source to the ruler
                        // at the extrude target's top face, in dashes of 0.35.
                        emitDashedLine(buffer, mat, x0, y0, z0, x1, y1, z1, 0.35f, 1.00f, 0.84f, 0.16f, 0.95f);
                    }
                }
            }
        }

        if (toolManager.isPushPullActive()) {
            Direction face = toolManager.getPushPullFace();
            int depth = toolManager.getPushPullDepth();
            // Starts at the centre of the pushed face: the cell centre plus half a step along the
            // face normal. For an east face at origin x = 3, ox = 3.5 + 0.5 = 4.0.
            float ox = toolManager.getPushPullOriginX() + 0.5f + face.getStepX() * 0.5f;
            float oy = toolManager.getPushPullOriginY() + 0.5f + face.getStepY() * 0.5f;
            float oz = toolManager.getPushPullOriginZ() + 0.5f + face.getStepZ() * 0.5f;
            // A negative depth points the line back into the block. With the east face above,
            // depth -2 gives ex = 2.0.
            float ex = ox + face.getStepX() * depth;
            float ey = oy + face.getStepY() * depth;
            float ez = oz + face.getStepZ() * depth;

            // Negative depth (carving) draws the gauge red; zero or positive draws it cyan.
            boolean carving = depth < 0;
            float r = carving ? 1.00f : 0.00f;
            float g = carving ? 0.25f : 0.95f;
            float b = carving ? 0.25f : 1.00f;
            drawLine(buffer, mat, ox, oy, oz, ex, ey, ez, r, g, b, 1.0f);

            int steps = Math.abs(depth);
            int sign = depth >= 0 ? 1 : -1;
            float tick = 0.20f;
            for (int i = 0; i <= steps; i++) {
                // Walks whole steps from the face outward, or inward when depth is negative, so
                // the ticks land on the same points as the main line's endpoints.
                float px = ox + face.getStepX() * i * sign;
                float py = oy + face.getStepY() * i * sign;
                float pz = oz + face.getStepZ() * i * sign;
                // Ticks go only along the two axes the face does not point along, so each step
                // shows a small cross perpendicular to the gauge.
                if (face.getStepX() == 0) {
                    drawLine(buffer, mat, px - tick, py, pz, px + tick, py, pz, r, g, b, 0.85f);
                }
                if (face.getStepY() == 0) {
                    drawLine(buffer, mat, px, py - tick, pz, px, py + tick, pz, r, g, b, 0.85f);
                }
                if (face.getStepZ() == 0) {
                    drawLine(buffer, mat, px, py, pz - tick, px, py, pz + tick, r, g, b, 0.85f);
                }
            }
            hasVerts = true;
        }

        // With no stage and no push/pull, hasVerts is false and the buffer is closed without
        // drawing.
        VersionCompat.endDebugLines(buffer, hasVerts);
    }

    /**
     * Draws a dashed line between two 3D points.
     * dashLen = approximate length of each dash and of each gap in world units.
     */
    private static void emitDashedLine(BufferBuilder buffer, Matrix4f mat,
                                       float x1, float y1, float z1,
                                       float x2, float y2, float z2,
                                       float dashLen,
                                       float r, float g, float b, float a) {
        float dx = x2 - x1;
        float dy = y2 - y1;
        float dz = z2 - z1;
        float dist = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
        // Lines shorter than 0.05 emit nothing. This also avoids dividing a zero-length line into
        // segments.
        if (dist < 0.05f) return;
        // Uses floor(dist / (2 * dashLen)) dash-and-gap pairs, with at least one. Dashes and gaps
        // are stretched equally so the line ends in a gap. For dist 1.4 and dashLen 0.35, there
        // are 2 pairs, and the dashes cover t = 0..0.25 and 0.5..0.75.
        int segments = Math.max(1, (int) (dist / (dashLen * 2.0f)));
        for (int i = 0; i < segments; i++) {
            float t0 = (float) (i * 2) / (segments * 2);
            float t1 = Math.min(1.0f, (float) (i * 2 + 1) / (segments * 2));
            drawLine(buffer, mat,
                    x1 + dx * t0, y1 + dy * t0, z1 + dz * t0,
                    x1 + dx * t1, y1 + dy * t1, z1 + dz * t1,
                    r, g, b, a);
        }
    }
}
