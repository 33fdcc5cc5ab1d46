package com.example.blockfinder.architect.tools;

import com.example.blockfinder.architect.engine.VoxelHitResult;
import com.example.blockfinder.architect.history.HistoryManager;
import com.example.blockfinder.architect.model.VoxelVolume;

import java.util.List;

import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Matrix4f;

// Placeholder: issue 3 writes the tools.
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

    private VoxelTool activeTool = VoxelTool.PENCIL;

    public VoxelTool getActiveTool() { return activeTool; }
    public void setActiveTool(VoxelTool tool) { activeTool = tool; }
    public PrimitiveGenerator.PrimitiveType getPrimitiveType() { return PrimitiveGenerator.PrimitiveType.values()[0]; }
    public void setPrimitiveType(PrimitiveGenerator.PrimitiveType type) { }
    public void cyclePrimitiveType() { }
    public SprayMode getSprayMode() { return SprayMode.RADIUS; }
    public void setSprayMode(SprayMode mode) { }
    public void cycleSprayMode() { }
    public BrushColorMode getBrushColorMode() { return BrushColorMode.SINGLE; }
    public void setBrushColorMode(BrushColorMode mode) { }
    public void cycleBrushColorMode() { }
    public BrushScope getBrushScope() { return BrushScope.RADIUS; }
    public void setBrushScope(BrushScope scope) { }
    public void cycleBrushScope() { }
    public boolean isMaskExistingOnly() { return false; }
    public void toggleMaskExistingOnly() { }
    public int getActiveRadius() { return 0; }
    public int getActiveRadiusDiameter() { return 1; }
    public boolean adjustActiveRadius(int delta) { return false; }
    public boolean hasFirstPoint() { return false; }
    public int getFirstPointX() { return 0; }
    public int getFirstPointY() { return 0; }
    public int getFirstPointZ() { return 0; }
    public int getSecondPointX() { return 0; }
    public int getSecondPointZ() { return 0; }
    public int getBoxHeightOffset() { return 0; }
    public void adjustHeight(int dir) { }
    public void cancelMultiPoint() { }
    public BoxStage getBoxStage() { return BoxStage.IDLE; }
    public boolean isBoxStageIsPrimitive() { return false; }
    public boolean isBoxStageIsSpray() { return false; }
    public int[] getActiveBoxBounds(VoxelVolume volume) { return null; }
    public int getExtrudeTargetY() { return 0; }
    public boolean isSnapActive() { return false; }
    public int getSnapSourceX() { return 0; }
    public int getSnapSourceY() { return 0; }
    public int getSnapSourceZ() { return 0; }
    public boolean isBoxHollow() { return false; }
    public void setBoxHollow(boolean hollow) { }
    public boolean isEffectiveHollow() { return false; }
    public boolean isPrimitiveHollow() { return false; }
    public void togglePrimitiveHollow() { }
    public boolean isEffectivePrimitiveHollow() { return false; }
    public boolean isPrimitiveRidgeAlongX() { return true; }
    public void togglePrimitiveRidgeAxis() { }
    public boolean isPrimitiveSmoothStairs() { return false; }
    public void togglePrimitiveSmoothStairs() { }
    public PrimitiveGenerator.SlopeRegime getActivePrimitiveSlope(VoxelVolume volume) { return PrimitiveGenerator.SlopeRegime.FLAT; }
    public boolean isPushPullActive() { return false; }
    public int getPushPullDepth() { return 0; }
    public Direction getPushPullFace() { return Direction.UP; }
    public int getPushPullOriginX() { return 0; }
    public int getPushPullOriginY() { return 0; }
    public int getPushPullOriginZ() { return 0; }
    public boolean isPushPullUsePalette() { return false; }
    public void togglePushPullUsePalette() { }
    public boolean hasActiveStagePreview() { return false; }
    public void updateActiveStage(double mouseX, double mouseY, Matrix4f invModelView, float baseScale, VoxelHitResult hit,
                                  boolean shift, boolean alt, VoxelVolume volume) { }
    public void handlePrimaryClick(VoxelHitResult hit, double mouseX, double mouseY, boolean shift, BlockState activeState,
                                   List<BlockState> activePalette, VoxelVolume volume, HistoryManager history) { }
    public void handlePrimaryClick(VoxelHitResult hit, BlockState activeState, List<BlockState> activePalette,
                                   VoxelVolume volume, HistoryManager history) { }
    public void handleSecondaryClick(VoxelHitResult hit, VoxelVolume volume, HistoryManager history) { }
    public List<PrimitiveGenerator.VoxelPlacement> getPreviewPlacements(VoxelHitResult hit, BlockState activeBrushState,
                                                                       List<BlockState> activePaletteStates, VoxelVolume volume) { return List.of(); }
    public List<int[]> getPreviewVoxels(VoxelHitResult hit, VoxelVolume volume) { return List.of(); }
    public boolean isPreviewCarving() { return false; }
    public boolean isPreviewBoxSpray() { return false; }
    /** The state the colour mode gives the cell; minY..maxY is the height of the shape being painted. */
    public BlockState resolveColorState(int x, int y, int z, int minY, int maxY, BlockState activeState, List<BlockState> palette) { return activeState; }
}
