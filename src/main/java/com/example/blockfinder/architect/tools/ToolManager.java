package com.example.blockfinder.architect.tools;

import com.example.blockfinder.WorldEditExporter;
import com.example.blockfinder.architect.engine.PlacementAnimator;
import com.example.blockfinder.architect.engine.RaycastEngine;
import com.example.blockfinder.architect.engine.VoxelHitResult;
import com.example.blockfinder.architect.history.HistoryManager;
import com.example.blockfinder.architect.model.VoxelPos;
import com.example.blockfinder.architect.model.VoxelVolume;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * The studio's editing tools and their settings. Every edit is first planned as an ordered map of
 * cell writes (air removes a cell); a click applies the plan as one undo step named after the tool,
 * and the ghost previews draw the same plan, so they show what the next click does.
 */
public class ToolManager {
    public enum BrushScope {
        RADIUS, SURFACE;

        public String getLabel() { return I18n.get("architect.brush.scope." + name().toLowerCase()); }
        public String getDesc() { return I18n.get("architect.brush.scope." + name().toLowerCase() + ".desc"); }
    }

    public enum SprayMode {
        RADIUS("⁖"), BOX("▣");

        public final String icon;

        SprayMode(String icon) { this.icon = icon; }

        public String getLabel() { return I18n.get("architect.spray.mode." + name().toLowerCase()); }
    }

    public enum BrushColorMode {
        SINGLE, RANDOM, GRADIENT, NATURAL;

        public String getLabel() { return I18n.get("architect.color.mode." + name().toLowerCase()); }
        public String getDesc() { return I18n.get("architect.color.mode." + name().toLowerCase() + ".desc"); }
    }

    public enum BoxStage { IDLE, BASE_FOOTPRINT, EXTRUDE_HEIGHT }

    private static final int MAX_RADIUS = 5;
    private static final BlockState AIR = Blocks.AIR.defaultBlockState();

    private VoxelTool activeTool = VoxelTool.PENCIL;
    private PrimitiveGenerator.PrimitiveType primitiveType = PrimitiveGenerator.PrimitiveType.GABLE_ROOF;
    private SprayMode sprayMode = SprayMode.RADIUS;
    private BrushColorMode colorMode = BrushColorMode.SINGLE;
    private BrushScope brushScope = BrushScope.RADIUS;
    private boolean maskExistingOnly;
    private int radius;
    private boolean boxHollow;
    private boolean primitiveHollow;
    private boolean ridgeAlongX = true;
    private boolean smoothStairs = true;
    private boolean pushPullUsePalette;
    /** Shift as the screen last reported it during a box stage; it inverts the hollow flags. */
    private boolean shiftHeld;

    private boolean lineStarted;
    private int firstX, firstY, firstZ;
    /** The plane the base's far corner is sought in: the clicked face's, one up on a voxel's top. */
    private int footprintY;
    private int secondX, secondZ;
    /** A stage belongs to the active tool (BOX_FILL, PRIMITIVE or SPRAY): switching tools drops it. */
    private BoxStage boxStage = BoxStage.IDLE;
    private int extrudeTargetY;
    /** Q/E and Shift+wheel steps: added to the box height, the line's end Y and the push/pull depth. */
    private int heightOffset;
    private int maxOffset;
    /** Pointer where the height or push/pull depth started; the mouse's travel from it sets the amount. */
    private double dragStartX, dragStartY;
    private boolean snapActive;
    private int snapX, snapY, snapZ;

    private boolean pushPullActive;
    private Direction pushPullFace = Direction.UP;
    private int pushPullX, pushPullY, pushPullZ;
    private int pushPullDepth;

    private boolean previewCarving;
    /**
     * Seeds RANDOM picks. It moves on after each edit, so two random fills differ, while the
     * preview drawn before a click shows exactly the picks that click makes.
     */
    private long randomSalt = System.nanoTime();

    public VoxelTool getActiveTool() { return activeTool; }

    /** A pending line, box or push/pull belongs to the tool that started it, so switching drops it. */
    public void setActiveTool(VoxelTool tool) {
        if (tool != activeTool) cancelMultiPoint();
        activeTool = tool;
    }

    public PrimitiveGenerator.PrimitiveType getPrimitiveType() { return primitiveType; }
    public void setPrimitiveType(PrimitiveGenerator.PrimitiveType type) { primitiveType = type; }
    public void cyclePrimitiveType() { primitiveType = next(primitiveType); }

    public SprayMode getSprayMode() { return sprayMode; }

    /** A spray box being staged is dropped when the mode changes under it. */
    public void setSprayMode(SprayMode mode) {
        if (isBoxStageIsSpray()) cancelMultiPoint();
        sprayMode = mode;
    }

    public void cycleSprayMode() { setSprayMode(next(sprayMode)); }

    public BrushColorMode getBrushColorMode() { return colorMode; }
    public void setBrushColorMode(BrushColorMode mode) { colorMode = mode; }
    public void cycleBrushColorMode() { colorMode = next(colorMode); }

    public BrushScope getBrushScope() { return brushScope; }
    public void setBrushScope(BrushScope scope) { brushScope = scope; }
    public void cycleBrushScope() { brushScope = next(brushScope); }

    public boolean isMaskExistingOnly() { return maskExistingOnly; }
    public void toggleMaskExistingOnly() { maskExistingOnly = !maskExistingOnly; }

    public int getActiveRadius() { return radius; }
    public int getActiveRadiusDiameter() { return radius * 2 + 1; }

    /** Steps the radius within 0..MAX_RADIUS; false when it is already at that end. */
    public boolean adjustActiveRadius(int delta) {
        int next = clamp(radius + delta, MAX_RADIUS);
        if (next == radius) return false;
        radius = next;
        return true;
    }

    public boolean hasFirstPoint() { return lineStarted || boxStage != BoxStage.IDLE || pushPullActive; }
    public int getFirstPointX() { return firstX; }
    public int getFirstPointY() { return firstY; }
    public int getFirstPointZ() { return firstZ; }
    public int getSecondPointX() { return secondX; }
    public int getSecondPointZ() { return secondZ; }
    public int getBoxHeightOffset() { return heightOffset; }

    public void adjustHeight(int dir) {
        heightOffset = Math.max(-maxOffset, Math.min(maxOffset, heightOffset + dir));
    }

    public void cancelMultiPoint() {
        lineStarted = false;
        boxStage = BoxStage.IDLE;
        pushPullActive = false;
        snapActive = false;
        shiftHeld = false;
        heightOffset = 0;
    }

    public BoxStage getBoxStage() { return boxStage; }
    public boolean isBoxStageIsPrimitive() { return boxStage != BoxStage.IDLE && activeTool == VoxelTool.PRIMITIVE; }
    public boolean isBoxStageIsSpray() { return boxStage != BoxStage.IDLE && activeTool == VoxelTool.SPRAY; }

    /** Inclusive {minX, minY, minZ, maxX, maxY, maxZ} of the staged box; one layer until the base is locked. */
    public int[] getActiveBoxBounds(VoxelVolume volume) {
        if (boxStage == BoxStage.IDLE) return null;
        int topY = boxStage == BoxStage.EXTRUDE_HEIGHT ? extrudeTargetY : firstY;
        return new int[] {Math.min(firstX, secondX), Math.min(firstY, topY), Math.min(firstZ, secondZ),
                Math.max(firstX, secondX), Math.max(firstY, topY), Math.max(firstZ, secondZ)};
    }

    public int getExtrudeTargetY() { return extrudeTargetY; }
    public boolean isSnapActive() { return snapActive; }
    public int getSnapSourceX() { return snapX; }
    public int getSnapSourceY() { return snapY; }
    public int getSnapSourceZ() { return snapZ; }

    public boolean isBoxHollow() { return boxHollow; }
    public void setBoxHollow(boolean hollow) { boxHollow = hollow; }
    public boolean isEffectiveHollow() { return boxHollow != shiftHeld; }
    public boolean isPrimitiveHollow() { return primitiveHollow; }
    public void togglePrimitiveHollow() { primitiveHollow = !primitiveHollow; }
    public boolean isEffectivePrimitiveHollow() { return primitiveHollow != shiftHeld; }
    public boolean isPrimitiveRidgeAlongX() { return ridgeAlongX; }
    public void togglePrimitiveRidgeAxis() { ridgeAlongX = !ridgeAlongX; }
    public boolean isPrimitiveSmoothStairs() { return smoothStairs; }
    public void togglePrimitiveSmoothStairs() { smoothStairs = !smoothStairs; }

    public PrimitiveGenerator.SlopeRegime getActivePrimitiveSlope(VoxelVolume volume) {
        int[] b = getActiveBoxBounds(volume);
        if (b == null) return PrimitiveGenerator.SlopeRegime.FLAT;
        return PrimitiveGenerator.computeSlopeRegime(primitiveType, b[3] - b[0] + 1, b[4] - b[1] + 1, b[5] - b[2] + 1, ridgeAlongX);
    }

    public boolean isPushPullActive() { return pushPullActive; }
    public int getPushPullDepth() { return pushPullDepth; }
    public Direction getPushPullFace() { return pushPullFace; }
    public int getPushPullOriginX() { return pushPullX; }
    public int getPushPullOriginY() { return pushPullY; }
    public int getPushPullOriginZ() { return pushPullZ; }
    public boolean isPushPullUsePalette() { return pushPullUsePalette; }
    public void togglePushPullUsePalette() { pushPullUsePalette = !pushPullUsePalette; }

    /** A staged box or a push/pull follows the pointer even where the ray misses. */
    public boolean hasActiveStagePreview() { return boxStage != BoxStage.IDLE || pushPullActive; }

    /**
     * Follows the pointer: the base's far corner is where the ray meets the base's plane; the
     * height and the push/pull depth are the mouse's travel along the screen image of the Y axis or
     * of the face normal, one step per cell, plus the Q/E offset. A hovered voxel beside the
     * footprint sets the height to its top instead.
     */
    public void updateActiveStage(double mouseX, double mouseY, Matrix4f invModelView, float baseScale, VoxelHitResult hit,
                                  boolean shift, boolean alt, VoxelVolume volume) {
        shiftHeld = shift && boxStage != BoxStage.IDLE;
        if (pushPullActive) {
            int steps = axisSteps(mouseX, mouseY, invModelView, baseScale, pushPullFace.getStepX(), pushPullFace.getStepY(), pushPullFace.getStepZ());
            pushPullDepth = Math.max(-maxOffset, Math.min(maxOffset, steps + heightOffset));
        } else if (boxStage == BoxStage.BASE_FOOTPRINT) {
            Vector3f p = RaycastEngine.intersectPlaneY(mouseX, mouseY, invModelView, footprintY);
            if (p != null) {
                secondX = clamp((int) Math.floor(p.x), volume.getSizeX() - 1);
                secondZ = clamp((int) Math.floor(p.z), volume.getSizeZ() - 1);
            }
        } else if (boxStage == BoxStage.EXTRUDE_HEIGHT) {
            snapActive = hit.type == VoxelHitResult.HitType.VOXEL
                    && (hit.hitX < Math.min(firstX, secondX) || hit.hitX > Math.max(firstX, secondX)
                    || hit.hitZ < Math.min(firstZ, secondZ) || hit.hitZ > Math.max(firstZ, secondZ));
            if (snapActive) {
                snapX = hit.hitX;
                snapY = hit.hitY;
                snapZ = hit.hitZ;
            }
            int y = snapActive ? snapY : firstY + axisSteps(mouseX, mouseY, invModelView, baseScale, 0, 1, 0);
            extrudeTargetY = clamp(y + heightOffset, volume.getSizeY() - 1);
        }
    }

    /**
     * A left click. Staged tools advance their stage (corner, then locked base, then build; a
     * face, then the push/pull); LINE takes its start, then draws; the others edit at once.
     */
    public void handlePrimaryClick(VoxelHitResult hit, double mouseX, double mouseY, boolean shift, BlockState activeState,
                                   List<BlockState> activePalette, VoxelVolume volume, HistoryManager history) {
        shiftHeld = shift;
        if (pushPullActive || boxStage == BoxStage.EXTRUDE_HEIGHT || lineStarted) {
            apply(plan(hit, activeState, activePalette, volume), volume, history);
            cancelMultiPoint();
        } else if (boxStage == BoxStage.BASE_FOOTPRINT) {
            boxStage = BoxStage.EXTRUDE_HEIGHT;
            extrudeTargetY = clamp(firstY + heightOffset, volume.getSizeY() - 1);
            dragStartX = mouseX;
            dragStartY = mouseY;
        } else if (hit.isHit()) {
            boolean staged = activeTool == VoxelTool.BOX_FILL || activeTool == VoxelTool.PRIMITIVE
                    || (activeTool == VoxelTool.SPRAY && sprayMode == SprayMode.BOX);
            if (staged || activeTool == VoxelTool.LINE) {
                int[] t = target(hit);
                firstX = staged ? clamp(t[0], volume.getSizeX() - 1) : t[0];
                firstY = staged ? clamp(t[1], volume.getSizeY() - 1) : t[1];
                firstZ = staged ? clamp(t[2], volume.getSizeZ() - 1) : t[2];
                footprintY = firstY + (hit.hitFace == Direction.UP && t[1] != hit.placeY ? 1 : 0);
                secondX = firstX;
                secondZ = firstZ;
                extrudeTargetY = firstY;
                startMultiPoint(volume);
                lineStarted = !staged;
                boxStage = staged ? BoxStage.BASE_FOOTPRINT : BoxStage.IDLE;
            } else if (activeTool == VoxelTool.EXTRUDE && hit.type == VoxelHitResult.HitType.VOXEL) {
                startMultiPoint(volume);
                pushPullActive = true;
                pushPullFace = hit.hitFace;
                pushPullX = hit.hitX;
                pushPullY = hit.hitY;
                pushPullZ = hit.hitZ;
                pushPullDepth = 0;
                dragStartX = mouseX;
                dragStartY = mouseY;
            } else if (activeTool != VoxelTool.SELECT && activeTool != VoxelTool.EXTRUDE) {
                apply(plan(hit, activeState, activePalette, volume), volume, history);
            }
        }
        shiftHeld = shift && boxStage != BoxStage.IDLE;
    }

    /** Pencil drag painting: a click without a pointer position or Shift. */
    public void handlePrimaryClick(VoxelHitResult hit, BlockState activeState, List<BlockState> activePalette,
                                   VoxelVolume volume, HistoryManager history) {
        handlePrimaryClick(hit, 0, 0, false, activeState, activePalette, volume, history);
    }

    /** The right click removes the voxel under the pointer. */
    public void handleSecondaryClick(VoxelHitResult hit, VoxelVolume volume, HistoryManager history) {
        if (hit.type != VoxelHitResult.HitType.VOXEL) return;
        Map<Long, BlockState> plan = new LinkedHashMap<>();
        plan.put(VoxelPos.pack(hit.hitX, hit.hitY, hit.hitZ), AIR);
        apply(plan, volume, history);
    }

    /** The primitive the next click builds (or the corner it fixes) with its real states. */
    public List<PrimitiveGenerator.VoxelPlacement> getPreviewPlacements(VoxelHitResult hit, BlockState activeBrushState,
                                                                       List<BlockState> activePaletteStates, VoxelVolume volume) {
        if (isBoxStageIsPrimitive()) return stagedPrimitive(activeBrushState, activePaletteStates, volume);
        List<PrimitiveGenerator.VoxelPlacement> out = new ArrayList<>();
        if (activeTool != VoxelTool.PRIMITIVE) return out;
        plan(hit, activeBrushState, activePaletteStates, volume).forEach((k, s) ->
                out.add(new PrimitiveGenerator.VoxelPlacement(x(k), y(k), z(k), s)));
        return out;
    }

    /** The cells the next click writes, or the corner, start or face it fixes. */
    public List<int[]> getPreviewVoxels(VoxelHitResult hit, VoxelVolume volume) {
        Map<Long, BlockState> plan = plan(hit, Blocks.STONE.defaultBlockState(), null, volume);
        previewCarving = plan.containsValue(AIR);
        List<int[]> out = new ArrayList<>(plan.size());
        for (long k : plan.keySet()) out.add(new int[] {x(k), y(k), z(k)});
        return out;
    }

    public boolean isPreviewCarving() { return previewCarving; }
    public boolean isPreviewBoxSpray() { return isBoxStageIsSpray(); }

    /** The state the colour mode gives the cell; minY..maxY is the height of the shape being painted. */
    public BlockState resolveColorState(int x, int y, int z, int minY, int maxY, BlockState activeState, List<BlockState> palette) {
        return pick(colorMode, x, y, z, minY, maxY, activeState, palette);
    }

    private void startMultiPoint(VoxelVolume volume) {
        cancelMultiPoint();
        maxOffset = Math.max(volume.getSizeX(), Math.max(volume.getSizeY(), volume.getSizeZ()));
    }

    /**
     * The cell a click aims at: the hit voxel itself under the existing-only mask, and for a spray
     * box, which encloses existing surfaces; otherwise the place cell.
     */
    private int[] target(VoxelHitResult hit) {
        boolean onVoxel = hit.type == VoxelHitResult.HitType.VOXEL && (masked() || activeTool == VoxelTool.SPRAY);
        return onVoxel ? new int[] {hit.hitX, hit.hitY, hit.hitZ} : new int[] {hit.placeX, hit.placeY, hit.placeZ};
    }

    /** The existing-only mask applies to the tools that place blocks and offer it. */
    private boolean masked() {
        return maskExistingOnly && (activeTool == VoxelTool.PENCIL || activeTool == VoxelTool.LINE || activeTool == VoxelTool.BOX_FILL);
    }

    /** What a click would write now; it changes nothing, since the previews call it every frame. */
    private Map<Long, BlockState> plan(VoxelHitResult hit, BlockState state, List<BlockState> palette, VoxelVolume volume) {
        Map<Long, BlockState> out = new LinkedHashMap<>();
        List<Long> cells = new ArrayList<>();
        BrushColorMode mode = colorMode;
        if (pushPullActive) {
            planPushPull(out, cells, volume);
        } else if (boxStage != BoxStage.IDLE) {
            if (activeTool == VoxelTool.PRIMITIVE) {
                for (PrimitiveGenerator.VoxelPlacement p : stagedPrimitive(state, palette, volume)) {
                    out.put(VoxelPos.pack(p.x, p.y, p.z), p.state);
                }
                return out;
            }
            int[] b = getActiveBoxBounds(volume);
            boolean spray = activeTool == VoxelTool.SPRAY, hollow = isEffectiveHollow();
            for (int y = b[1]; y <= b[4]; y++) {
                for (int z = b[2]; z <= b[5]; z++) {
                    for (int x = b[0]; x <= b[3]; x++) {
                        boolean shell = x == b[0] || x == b[3] || y == b[1] || y == b[4] || z == b[2] || z == b[5];
                        if (spray ? isExposed(volume, x, y, z) : !hollow || shell) cells.add(VoxelPos.pack(x, y, z));
                    }
                }
            }
            if (spray) mode = scatterMode();
        } else if (hit != null && hit.isHit()) {
            boolean voxel = hit.type == VoxelHitResult.HitType.VOXEL;
            int[] t = target(hit);
            switch (activeTool) {
                case ERASER -> {
                    if (voxel) sphere(hit, volume, c -> volume.isSolid(x(c), y(c), z(c))).forEach(c -> out.put(c, AIR));
                    return out;
                }
                case BRUSH -> {
                    if (voxel) cells = brushScope == BrushScope.SURFACE ? faceRegion(volume, hit.hitX, hit.hitY, hit.hitZ, hit.hitFace)
                            : sphere(hit, volume, c -> volume.isSolid(x(c), y(c), z(c)));
                }
                case SPRAY -> {
                    if (sprayMode == SprayMode.BOX) cells.add(VoxelPos.pack(t[0], t[1], t[2]));
                    else if (voxel) cells = sphere(hit, volume, c -> isExposed(volume, x(c), y(c), z(c)));
                    mode = scatterMode();
                }
                case EXTRUDE -> {
                    if (voxel) cells = faceRegion(volume, hit.hitX, hit.hitY, hit.hitZ, hit.hitFace);
                }
                case LINE -> {
                    if (lineStarted) lineCells(cells, t[0], t[1] + heightOffset, t[2]);
                    else cells.add(VoxelPos.pack(t[0], t[1], t[2]));
                }
                case SELECT -> { }
                default -> cells.add(VoxelPos.pack(t[0], t[1], t[2]));
            }
        }
        paint(out, cells, mode, masked(), state, palette, volume);
        return out;
    }

    /** The primitive filling the staged box, one placement per cell, coloured over the box's height. */
    private List<PrimitiveGenerator.VoxelPlacement> stagedPrimitive(BlockState state, List<BlockState> palette, VoxelVolume volume) {
        int[] b = getActiveBoxBounds(volume);
        return PrimitiveGenerator.generate(primitiveType, b[0], b[1], b[2], b[3], b[4], b[5], ridgeAlongX, smoothStairs,
                isEffectivePrimitiveHollow(), (x, y, z) -> pick(colorMode, x, y, z, b[1], b[4], state, palette), volume);
    }

    /**
     * Push/pull moves the exposed coplanar region of the face: outward it fills the empty cells in
     * front of each region cell up to the depth, stopping at a solid one; inward it removes solid
     * cells from the surface down, stopping at a gap.
     */
    private void planPushPull(Map<Long, BlockState> out, List<Long> paletteCells, VoxelVolume volume) {
        int fx = pushPullFace.getStepX(), fy = pushPullFace.getStepY(), fz = pushPullFace.getStepZ();
        for (long c : faceRegion(volume, pushPullX, pushPullY, pushPullZ, pushPullFace)) {
            int x = x(c), y = y(c), z = z(c);
            for (int i = 1; i <= pushPullDepth; i++) {
                int nx = x + fx * i, ny = y + fy * i, nz = z + fz * i;
                if (!volume.isInside(nx, ny, nz) || volume.isSolid(nx, ny, nz)) break;
                if (pushPullUsePalette) paletteCells.add(VoxelPos.pack(nx, ny, nz));
                else out.put(VoxelPos.pack(nx, ny, nz), volume.getBlock(x, y, z));
            }
            for (int i = 0; i < -pushPullDepth; i++) {
                int nx = x - fx * i, ny = y - fy * i, nz = z - fz * i;
                if (!volume.isSolid(nx, ny, nz)) break;
                out.put(VoxelPos.pack(nx, ny, nz), AIR);
            }
        }
    }

    /** Gives each cell inside the volume its colour pick, the shape's height range driving GRADIENT. */
    private void paint(Map<Long, BlockState> out, List<Long> cells, BrushColorMode mode, boolean existingOnly,
                       BlockState state, List<BlockState> palette, VoxelVolume volume) {
        int minY = Integer.MAX_VALUE, maxY = Integer.MIN_VALUE;
        for (long c : cells) {
            minY = Math.min(minY, y(c));
            maxY = Math.max(maxY, y(c));
        }
        for (long c : cells) {
            int x = x(c), y = y(c), z = z(c);
            if (!volume.isInside(x, y, z) || (existingOnly && !volume.isSolid(x, y, z))) continue;
            out.put(c, pick(mode, x, y, z, minY, maxY, state, palette));
        }
    }

    /** Writes the plan as one undo step named after the tool; cells that were empty pop in. */
    private void apply(Map<Long, BlockState> plan, VoxelVolume volume, HistoryManager history) {
        HistoryManager.VoxelAction action = new HistoryManager.VoxelAction(I18n.get(activeTool.getTranslationKey()));
        plan.forEach((c, state) -> {
            int x = x(c), y = y(c), z = z(c);
            BlockState old = volume.getBlock(x, y, z);
            if (volume.setBlock(x, y, z, state)) {
                action.addDelta(x, y, z, old, state);
                if (old.isAir()) PlacementAnimator.start(x, y, z);
            }
        });
        history.pushAction(action);
        randomSalt++;
    }

    /** Spraying scatters the palette, so the single-block mode falls back to weighted random picks. */
    private BrushColorMode scatterMode() {
        return colorMode == BrushColorMode.SINGLE ? BrushColorMode.RANDOM : colorMode;
    }

    private BlockState pick(BrushColorMode mode, int x, int y, int z, int minY, int maxY, BlockState activeState, List<BlockState> palette) {
        if (mode == BrushColorMode.SINGLE || palette == null || palette.isEmpty()) return activeState;
        if (mode == BrushColorMode.GRADIENT) {
            int index = maxY > minY ? (y - minY) * palette.size() / (maxY - minY + 1) : 0;
            return palette.get(Math.max(0, Math.min(palette.size() - 1, index)));
        }
        double u;
        if (mode == BrushColorMode.RANDOM) {
            u = hash01(x, y, z, randomSalt);
        } else {
            // NATURAL: cells share a pick per 3x3x3 block, with about a third speckled on their own.
            u = hash01(x, y, z, 1) < 0.3 ? hash01(x, y, z, 2)
                    : hash01(Math.floorDiv(x, 3), Math.floorDiv(y, 3), Math.floorDiv(z, 3), 3);
        }
        int total = 0;
        for (BlockState s : palette) total += WorldEditExporter.getWeight(s.getBlock());
        double r = u * total;
        for (BlockState s : palette) {
            r -= WorldEditExporter.getWeight(s.getBlock());
            if (r < 0) return s;
        }
        return palette.get(palette.size() - 1);
    }

    /** A well-mixed value in [0, 1) for a cell and a seed. */
    private static double hash01(int x, int y, int z, long seed) {
        long h = seed * 0x9E3779B97F4A7C15L + x * 0x632BE59BD9B4E019L + y * 0x85157AF5L + z * 0xC2B2AE3D27D4EB4FL;
        h = (h ^ (h >>> 33)) * 0xFF51AFD7ED558CCDL;
        h = (h ^ (h >>> 33)) * 0xC4CEB9FE1A85EC53L;
        return ((h ^ (h >>> 33)) >>> 11) * 0x1.0p-53;
    }

    /**
     * Cells whose offset from the hit voxel satisfies dx²+dy²+dz² ≤ r²+r, a rounder ball than r²:
     * radius 1 takes the 3x3x3 cube less its corners.
     */
    private List<Long> sphere(VoxelHitResult hit, VoxelVolume volume, Predicate<Long> keep) {
        List<Long> out = new ArrayList<>();
        for (int dy = -radius; dy <= radius; dy++) {
            for (int dz = -radius; dz <= radius; dz++) {
                for (int dx = -radius; dx <= radius; dx++) {
                    long c = VoxelPos.pack(hit.hitX + dx, hit.hitY + dy, hit.hitZ + dz);
                    if (dx * dx + dy * dy + dz * dz <= radius * radius + radius && keep.test(c)) out.add(c);
                }
            }
        }
        return out;
    }

    private static boolean isExposed(VoxelVolume volume, int x, int y, int z) {
        if (!volume.isSolid(x, y, z)) return false;
        for (Direction d : Direction.values()) {
            if (!volume.isSolid(x + d.getStepX(), y + d.getStepY(), z + d.getStepZ())) return true;
        }
        return false;
    }

    /**
     * The connected coplanar region of exposed faces: solid cells linked side by side in the
     * face's plane whose neighbour along the face normal is empty.
     */
    private static List<Long> faceRegion(VoxelVolume volume, int x, int y, int z, Direction face) {
        Predicate<int[]> onFace = p -> volume.isSolid(p[0], p[1], p[2])
                && !volume.isSolid(p[0] + face.getStepX(), p[1] + face.getStepY(), p[2] + face.getStepZ());
        List<Long> region = new ArrayList<>();
        if (!onFace.test(new int[] {x, y, z})) return region;
        Set<Long> seen = new HashSet<>(List.of(VoxelPos.pack(x, y, z)));
        ArrayDeque<int[]> queue = new ArrayDeque<>(List.of(new int[] {x, y, z}));
        while (!queue.isEmpty()) {
            int[] p = queue.poll();
            region.add(VoxelPos.pack(p[0], p[1], p[2]));
            // Along the normal nothing qualifies (the cell in front is empty, the one behind is
            // covered), so every direction can be tried.
            for (Direction d : Direction.values()) {
                int[] n = {p[0] + d.getStepX(), p[1] + d.getStepY(), p[2] + d.getStepZ()};
                if (onFace.test(n) && seen.add(VoxelPos.pack(n[0], n[1], n[2]))) queue.add(n);
            }
        }
        return region;
    }

    /** The cells of a straight 3D line from the first point, one per step along its longest axis. */
    private void lineCells(List<Long> out, int x1, int y1, int z1) {
        int dx = x1 - firstX, dy = y1 - firstY, dz = z1 - firstZ;
        int n = Math.max(Math.abs(dx), Math.max(Math.abs(dy), Math.abs(dz)));
        for (int i = 0; i <= n; i++) {
            double f = n == 0 ? 0 : i / (double) n;
            out.add(VoxelPos.pack(firstX + (int) Math.round(dx * f), firstY + (int) Math.round(dy * f), firstZ + (int) Math.round(dz * f)));
        }
    }

    /**
     * How many cells the pointer has travelled from where the drag started, measured along the
     * screen image of the given volume axis. Where that axis points nearly at the viewer, a step
     * still takes half a cell's width on screen.
     */
    private int axisSteps(double mouseX, double mouseY, Matrix4f invModelView, float baseScale, int ax, int ay, int az) {
        Vector3f v = new Matrix4f(invModelView).invert().transformDirection(new Vector3f(ax, ay, az));
        float len2 = Math.max(v.x * v.x + v.y * v.y, baseScale * baseScale * 0.25f);
        return Math.round((float) (((mouseX - dragStartX) * v.x + (mouseY - dragStartY) * v.y) / len2));
    }

    private static <E extends Enum<E>> E next(E value) {
        E[] all = value.getDeclaringClass().getEnumConstants();
        return all[(value.ordinal() + 1) % all.length];
    }

    private static int clamp(int value, int max) {
        return Math.max(0, Math.min(max, value));
    }

    private static int x(long c) { return VoxelPos.unpackX(c); }
    private static int y(long c) { return VoxelPos.unpackY(c); }
    private static int z(long c) { return VoxelPos.unpackZ(c); }
}
