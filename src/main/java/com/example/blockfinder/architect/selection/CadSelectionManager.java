package com.example.blockfinder.architect.selection;

import com.example.blockfinder.architect.history.HistoryManager;
import com.example.blockfinder.architect.model.VoxelPos;
import com.example.blockfinder.architect.model.VoxelVolume;
import com.example.blockfinder.architect.tools.ToolManager;

import java.util.List;
import java.util.Map;

import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Matrix4f;

// Placeholder: issue 4 writes the selection.
public class CadSelectionManager {
    public enum SelectMode {
        VISIBLE_2D("◰"), THROUGH_2D("▦"), BOX_3D("⬚");

        public final String icon;

        SelectMode(String icon) { this.icon = icon; }

        public String getLabel() { return I18n.get("architect.select.mode." + name().toLowerCase()); }
    }

    private SelectMode selectMode = SelectMode.VISIBLE_2D;

    public boolean hasSelection() { return false; }
    public boolean isLifted() { return false; }
    public SelectMode getSelectMode() { return selectMode; }
    public void setSelectMode(SelectMode mode) { selectMode = mode; }
    public String getSelectionTelemetry() { return ""; }
    public void clearSelection(VoxelVolume volume, HistoryManager history) { }
    public void commit(VoxelVolume volume, HistoryManager history) { }
    public void cancel(VoxelVolume volume) { }
    public void start3DMarquee(int x, int y, int z, boolean shift, VoxelVolume volume, HistoryManager history) { }
    public void update3DMarquee(int x, int y, int z) { }
    public void finish3DMarquee(VoxelVolume volume) { }
    public boolean isMarquee3DDragging() { return false; }
    public int[] getMarquee3DBounds() { return null; }
    public void start2DMarquee(double mouseX, double mouseY, boolean shift, VoxelVolume volume, HistoryManager history) { }
    public void update2DMarquee(double mouseX, double mouseY) { }
    public boolean isMarquee2DDragging() { return false; }
    public double[] getMarquee2DRect() { return null; }
    public void finish2DMarquee(Matrix4f modelView, int viewportCenterX, int viewportCenterY, float yaw, float pitch,
                                float baseScale, float panX, float panY, int gridElevationY, VoxelVolume volume) { }
    public void cancelMarquee() { }
    public void selectSingle(int x, int y, int z, BlockState state, boolean shift, boolean additive, VoxelVolume volume,
                             HistoryManager history) { }
    public void selectAll(VoxelVolume volume, HistoryManager history) { }
    public void translate(int dx, int dy, int dz, VoxelVolume volume) { }
    public void rotateY(boolean clockwise, VoxelVolume volume) { }
    public void flip(Direction.Axis axis, VoxelVolume volume) { }
    public void duplicate(VoxelVolume volume, HistoryManager history) { }
    public void deleteSelected(VoxelVolume volume, HistoryManager history) { }
    public int paintSelectedSurface(ToolManager toolManager, BlockState activeBlockState, List<BlockState> activePaletteStates,
                                    VoxelVolume volume, HistoryManager history) { return 0; }
    public int getOffsetX() { return 0; }
    public int getOffsetY() { return 0; }
    public int getOffsetZ() { return 0; }
    public Map<Long, BlockState> getFloatingVoxels() { return Map.of(); }
    public int[] getBoundingBox() { return null; }
    public static int unpackX(long key) { return VoxelPos.unpackX(key); }
    public static int unpackY(long key) { return VoxelPos.unpackY(key); }
    public static int unpackZ(long key) { return VoxelPos.unpackZ(key); }
}
