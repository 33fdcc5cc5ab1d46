package com.example.blockfinder.architect.selection;

import com.example.blockfinder.architect.engine.RaycastEngine;
import com.example.blockfinder.architect.history.HistoryManager;
import com.example.blockfinder.architect.model.VoxelPos;
import com.example.blockfinder.architect.model.VoxelVolume;
import com.example.blockfinder.architect.tools.BlockOrientationManager;
import com.example.blockfinder.architect.tools.ToolManager;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.UnaryOperator;

import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * The SELECT tool's selection. Selected voxels stay in the canvas until a move, rotation or flip
 * lifts them: they are then taken out of the volume and float, keyed by their packed position in
 * the lifted frame and drawn at key + offset. Commit writes them back and records the whole lift
 * as one undoable action; cancel puts them back where they were and records nothing. Either ends
 * the selection.
 */
public class CadSelectionManager {
    public enum SelectMode {
        /** Picks only the voxels seen under the rectangle. */
        VISIBLE_2D("◰"),
        /** Picks every voxel whose cell centre projects inside the rectangle, hidden ones too. */
        THROUGH_2D("▦"),
        /** Picks every voxel in the box between two cells. */
        BOX_3D("⬚");

        public final String icon;

        SelectMode(String icon) {
            this.icon = icon;
        }

        public String getLabel() {
            return I18n.get("architect.cad.select_mode." + name().toLowerCase());
        }
    }

    private SelectMode selectMode = SelectMode.VISIBLE_2D;
    /** The selection by packed position; while lifted, these are the floating voxels. */
    private Map<Long, BlockState> voxels = new LinkedHashMap<>();
    /** The cells the lift emptied with the states they held; empty for a lifted duplicate. */
    private final Map<Long, BlockState> origin = new LinkedHashMap<>();
    private boolean lifted;
    /**
     * The volume's modCount right after lifting. A lift only moves floating voxels, so a volume
     * changed since was cleared, loaded or imported into, and the lift no longer belongs to it.
     */
    private int liftModCount;
    private int offX, offY, offZ;

    private boolean dragging2D, dragging3D, additive;
    private final double[] rect2D = new double[4];
    private final int[] box3D = new int[6];

    public boolean hasSelection() {
        return !voxels.isEmpty();
    }

    public boolean isLifted() {
        return lifted;
    }

    public SelectMode getSelectMode() {
        return selectMode;
    }

    public void setSelectMode(SelectMode mode) {
        selectMode = mode;
    }

    /** The voxel count and the size of their bounds; called only while there is a selection. */
    public String getSelectionTelemetry() {
        int[] b = getBoundingBox();
        return I18n.get("architect.cad.telemetry", voxels.size(), b[3] - b[0] + 1, b[4] - b[1] + 1, b[5] - b[2] + 1);
    }

    /** Ends the selection, committing a lift first. */
    public void clearSelection(VoxelVolume volume, HistoryManager history) {
        commit(volume, history);
    }

    /**
     * Writes lifted voxels at key + offset as one action: first the emptied cells, then the
     * placements, so a cell that is both is undone back to its original state. Voxels moved off
     * the canvas are dropped, and so is a whole lift the canvas changed under (see liftModCount).
     * Then the selection ends.
     */
    public void commit(VoxelVolume volume, HistoryManager history) {
        if (lifted && volume.getModCount() == liftModCount) {
            HistoryManager.VoxelAction action = new HistoryManager.VoxelAction(origin.isEmpty() ? "Duplicate" : "Move Selection");
            origin.forEach((k, s) -> action.addDelta(unpackX(k), unpackY(k), unpackZ(k), s, null));
            placed().forEach((k, s) -> {
                int x = unpackX(k), y = unpackY(k), z = unpackZ(k);
                if (volume.isInside(x, y, z)) {
                    action.addDelta(x, y, z, volume.getBlock(x, y, z), s);
                    volume.setBlock(x, y, z, s);
                }
            });
            history.pushAction(action);
        }
        deselect();
    }

    /** Puts lifted voxels back where they were, records nothing, and ends the selection. */
    public void cancel(VoxelVolume volume) {
        if (lifted) {
            origin.forEach((k, s) -> volume.setBlock(unpackX(k), unpackY(k), unpackZ(k), s));
        }
        deselect();
    }

    private void deselect() {
        voxels.clear();
        origin.clear();
        lifted = false;
        offX = offY = offZ = 0;
    }

    /** Takes the selection out of the canvas; false when there is nothing to lift. */
    private boolean lift(VoxelVolume volume) {
        if (voxels.isEmpty()) return false;
        if (!lifted) {
            origin.putAll(voxels);
            voxels.keySet().forEach(k -> volume.setBlock(unpackX(k), unpackY(k), unpackZ(k), null));
            lifted = true;
            liftModCount = volume.getModCount();
        }
        return true;
    }

    /** The floating voxels keyed by the cell they are shown in. */
    private Map<Long, BlockState> placed() {
        Map<Long, BlockState> out = new LinkedHashMap<>();
        voxels.forEach((k, s) -> out.put(VoxelPos.pack(unpackX(k) + offX, unpackY(k) + offY, unpackZ(k) + offZ), s));
        return out;
    }

    public void start3DMarquee(int x, int y, int z, boolean shift, VoxelVolume volume, HistoryManager history) {
        if (lifted) commit(volume, history);
        additive = shift;
        dragging3D = true;
        box3D[0] = box3D[3] = x;
        box3D[1] = box3D[4] = y;
        box3D[2] = box3D[5] = z;
    }

    public void update3DMarquee(int x, int y, int z) {
        box3D[3] = x;
        box3D[4] = y;
        box3D[5] = z;
    }

    /** Selects every block in the box; without Shift the box replaces the selection. */
    public void finish3DMarquee(VoxelVolume volume) {
        int[] b = getMarquee3DBounds();
        cancelMarquee();
        if (b == null) return;
        if (!additive) voxels.clear();
        for (int x = b[0]; x <= b[3]; x++) {
            for (int y = b[1]; y <= b[4]; y++) {
                for (int z = b[2]; z <= b[5]; z++) {
                    if (volume.isSolid(x, y, z)) voxels.put(VoxelPos.pack(x, y, z), volume.getBlock(x, y, z));
                }
            }
        }
    }

    public boolean isMarquee3DDragging() {
        return dragging3D;
    }

    /** {lowX, lowY, lowZ, highX, highY, highZ}, inclusive, or null when no box is being dragged. */
    public int[] getMarquee3DBounds() {
        if (!dragging3D) return null;
        int[] b = new int[6];
        for (int i = 0; i < 3; i++) {
            b[i] = Math.min(box3D[i], box3D[i + 3]);
            b[i + 3] = Math.max(box3D[i], box3D[i + 3]);
        }
        return b;
    }

    public void start2DMarquee(double mouseX, double mouseY, boolean shift, VoxelVolume volume, HistoryManager history) {
        if (lifted) commit(volume, history);
        additive = shift;
        dragging2D = true;
        rect2D[0] = rect2D[2] = mouseX;
        rect2D[1] = rect2D[3] = mouseY;
    }

    public void update2DMarquee(double mouseX, double mouseY) {
        rect2D[2] = mouseX;
        rect2D[3] = mouseY;
    }

    public boolean isMarquee2DDragging() {
        return dragging2D;
    }

    /** {minX, minY, maxX, maxY} in screen pixels, or null when no rectangle is being dragged. */
    public double[] getMarquee2DRect() {
        if (!dragging2D) return null;
        return new double[]{Math.min(rect2D[0], rect2D[2]), Math.min(rect2D[1], rect2D[3]),
                Math.max(rect2D[0], rect2D[2]), Math.max(rect2D[1], rect2D[3])};
    }

    /**
     * Selects the voxels whose centre the model-view puts inside the rectangle; VISIBLE_2D keeps
     * only those seen from the camera. The other view arguments are already folded into the
     * model-view.
     */
    public void finish2DMarquee(Matrix4f modelView, int viewportCenterX, int viewportCenterY, float yaw, float pitch,
                                float baseScale, float panX, float panY, int gridElevationY, VoxelVolume volume) {
        double[] r = getMarquee2DRect();
        cancelMarquee();
        if (r == null) return;
        if (!additive) voxels.clear();
        Vector3f toViewer = RaycastEngine.viewDirection(modelView.invert(new Matrix4f())).negate();
        Vector3f p = new Vector3f();
        for (VoxelVolume.VoxelEntry v : volume.getAllVoxels()) {
            modelView.transformPosition(p.set(v.x + 0.5f, v.y + 0.5f, v.z + 0.5f));
            if (p.x >= r[0] && p.x <= r[2] && p.y >= r[1] && p.y <= r[3]
                    && (selectMode != SelectMode.VISIBLE_2D || isSeen(volume, v, toViewer))) {
                voxels.put(VoxelPos.pack(v.x, v.y, v.z), v.state);
            }
        }
    }

    /**
     * A voxel is seen when the ray from the centre of one of its faces turned to the camera
     * leaves the volume without passing through another block.
     */
    private static boolean isSeen(VoxelVolume volume, VoxelVolume.VoxelEntry v, Vector3f toViewer) {
        float[] d = {toViewer.x, toViewer.y, toViewer.z};
        for (int axis = 0; axis < 3; axis++) {
            if (d[axis] == 0) continue;
            float[] o = {v.x + 0.5f, v.y + 0.5f, v.z + 0.5f};
            int[] c = {v.x, v.y, v.z};
            // Just past the face, in the neighbouring cell; a border voxel's lies outside the
            // volume, so the walk finds nothing and the voxel is seen.
            o[axis] = d[axis] > 0 ? c[axis] + 1.001f : c[axis] - 0.001f;
            c[axis] += d[axis] > 0 ? 1 : -1;
            if (RaycastEngine.walk(volume, o, d, c, axis, -1) == null) return true;
        }
        return false;
    }

    public void cancelMarquee() {
        dragging2D = false;
        dragging3D = false;
    }

    /** A lifted selection is committed first; with Shift (either flag) the voxel is added, else it replaces. */
    public void selectSingle(int x, int y, int z, BlockState state, boolean shift, boolean additive, VoxelVolume volume,
                             HistoryManager history) {
        if (lifted || !(shift || additive)) commit(volume, history);
        voxels.put(VoxelPos.pack(x, y, z), state);
    }

    public void selectAll(VoxelVolume volume, HistoryManager history) {
        commit(volume, history);
        for (VoxelVolume.VoxelEntry v : volume.getAllVoxels()) {
            voxels.put(VoxelPos.pack(v.x, v.y, v.z), v.state);
        }
    }

    /**
     * Lifts and moves the selection. A move that would take a selection lying inside the canvas
     * partly out of it is refused.
     */
    public void translate(int dx, int dy, int dz, VoxelVolume volume) {
        int[] b = getBoundingBox();
        if (b == null || boxInside(b, 0, 0, 0, volume) && !boxInside(b, dx, dy, dz, volume)) return;
        lift(volume);
        offX += dx;
        offY += dy;
        offZ += dz;
    }

    private static boolean boxInside(int[] b, int dx, int dy, int dz, VoxelVolume volume) {
        return volume.isInside(b[0] + dx, b[1] + dy, b[2] + dz) && volume.isInside(b[3] + dx, b[4] + dy, b[5] + dz);
    }

    /**
     * Lifts and turns the selection a quarter about Y, keeping the low corner of its bounds, and
     * turns each state with it. Clockwise is seen from above: the north edge becomes the east edge.
     */
    public void rotateY(boolean clockwise, VoxelVolume volume) {
        transform(volume, (p, b) -> clockwise
                        ? new int[]{b[0] + b[5] - p[2], p[1], b[2] + p[0] - b[0]}
                        : new int[]{b[0] + p[2] - b[2], p[1], b[2] + b[3] - p[0]},
                s -> BlockOrientationManager.rotateBlockState(s, clockwise));
    }

    /** Lifts and mirrors the selection's positions across the middle of its bounds on the axis. */
    public void flip(Direction.Axis axis, VoxelVolume volume) {
        int i = axis.ordinal();
        transform(volume, (p, b) -> {
            p[i] = b[i] + b[i + 3] - p[i];
            return p;
        }, UnaryOperator.identity());
    }

    /** Rekeys the lifted voxels; the mover gets a position and the bounds of the keys. */
    private void transform(VoxelVolume volume, BiFunction<int[], int[], int[]> mover, UnaryOperator<BlockState> turn) {
        if (!lift(volume)) return;
        int[] b = bounds(0, 0, 0);
        Map<Long, BlockState> next = new LinkedHashMap<>();
        voxels.forEach((k, s) -> {
            int[] p = mover.apply(new int[]{unpackX(k), unpackY(k), unpackZ(k)}, b);
            next.put(VoxelPos.pack(p[0], p[1], p[2]), turn.apply(s));
        });
        voxels = next;
    }

    /** Commits a lift, then lifts a copy of the selection over it, leaving the original in place. */
    public void duplicate(VoxelVolume volume, HistoryManager history) {
        if (voxels.isEmpty()) return;
        Map<Long, BlockState> copy = placed();
        commit(volume, history);
        voxels.putAll(copy);
        lifted = true;
        liftModCount = volume.getModCount();
    }

    /** Removes the selected blocks as one action; lifted ones are already out of the canvas. */
    public void deleteSelected(VoxelVolume volume, HistoryManager history) {
        if (voxels.isEmpty()) return;
        HistoryManager.VoxelAction action = new HistoryManager.VoxelAction("Delete Selection");
        (lifted ? origin : voxels).forEach((k, s) -> {
            action.addDelta(unpackX(k), unpackY(k), unpackZ(k), s, null);
            volume.setBlock(unpackX(k), unpackY(k), unpackZ(k), null);
        });
        history.pushAction(action);
        deselect();
    }

    /**
     * Repaints the selected voxels with an open face by the colour mode, over the height of the
     * selection. In the canvas the change is one action; lifted voxels are repainted in place and
     * recorded when committed. Returns how many changed.
     */
    public int paintSelectedSurface(ToolManager toolManager, BlockState activeBlockState, List<BlockState> activePaletteStates,
                                    VoxelVolume volume, HistoryManager history) {
        int[] b = getBoundingBox();
        if (b == null) return 0;
        HistoryManager.VoxelAction action = new HistoryManager.VoxelAction("Paint Selection");
        int changed = 0;
        for (Map.Entry<Long, BlockState> e : voxels.entrySet()) {
            long k = e.getKey();
            if (!exposed(volume, unpackX(k), unpackY(k), unpackZ(k))) continue;
            int x = unpackX(k) + offX, y = unpackY(k) + offY, z = unpackZ(k) + offZ;
            BlockState s = toolManager.resolveColorState(x, y, z, b[1], b[4], activeBlockState, activePaletteStates);
            if (s == null || s == e.getValue()) continue;
            e.setValue(s);
            changed++;
            if (!lifted) {
                action.addDelta(x, y, z, volume.getBlock(x, y, z), s);
                volume.setBlock(x, y, z, s);
            }
        }
        history.pushAction(action);
        return changed;
    }

    /** In the canvas a face is open unless an opaque block covers it; lifted, unless another lifted voxel does. */
    private boolean exposed(VoxelVolume volume, int x, int y, int z) {
        for (Direction d : Direction.values()) {
            int nx = x + d.getStepX(), ny = y + d.getStepY(), nz = z + d.getStepZ();
            if (lifted ? !voxels.containsKey(VoxelPos.pack(nx, ny, nz)) : !volume.isOpaqueOccluder(nx, ny, nz)) return true;
        }
        return false;
    }

    public int getOffsetX() {
        return offX;
    }

    public int getOffsetY() {
        return offY;
    }

    public int getOffsetZ() {
        return offZ;
    }

    public Map<Long, BlockState> getFloatingVoxels() {
        return voxels;
    }

    /** Inclusive {minX, minY, minZ, maxX, maxY, maxZ} of the selection where it is shown, or null. */
    public int[] getBoundingBox() {
        return voxels.isEmpty() ? null : bounds(offX, offY, offZ);
    }

    private int[] bounds(int dx, int dy, int dz) {
        int[] b = {Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE};
        for (long k : voxels.keySet()) {
            int[] p = {unpackX(k) + dx, unpackY(k) + dy, unpackZ(k) + dz};
            for (int i = 0; i < 3; i++) {
                b[i] = Math.min(b[i], p[i]);
                b[i + 3] = Math.max(b[i + 3], p[i]);
            }
        }
        return b;
    }

    public static int unpackX(long key) {
        return VoxelPos.unpackX(key);
    }

    public static int unpackY(long key) {
        return VoxelPos.unpackY(key);
    }

    public static int unpackZ(long key) {
        return VoxelPos.unpackZ(key);
    }
}
