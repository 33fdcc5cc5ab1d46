/*
 * Builds block placements for three roof-like shapes inside an inclusive box given by min and max
 * corners. generate measures the box, picks a SlopeRegime and hands a shared LinkedHashMap, keyed
 * by packed voxel positions, to one shape generator. Each generator maps every column to a top
 * height, from its distance to the edge or its normalized radius. It fills that column, or only
 * its exposed upper part when hollow. When smoothing, the top cell becomes a stair, bottom slab or
 * full block variant. Spire cones then get a stair-corner pass, and the map is turned into a list.
 */
package com.example.blockfinder.architect.tools;

import com.example.blockfinder.architect.model.VoxelPos;
import com.example.blockfinder.architect.model.VoxelVolume;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.block.state.properties.StairsShape;

/**
 * PrimitiveGenerator — genera estructuras para formas primitivas (Pirámide, Gable Roof, Spire).
 */
public final class PrimitiveGenerator {

    /**
     * Only static members are used, so the class is never instantiated.
     */
    private PrimitiveGenerator() {}

    /**
     * Shape choices, each with a display icon and a translation key for its label.
     */
    public enum PrimitiveType {
        GABLE_ROOF("🏠", "architect.primitive.gable"),
        PYRAMID_HIP("⛺", "architect.primitive.pyramid"),
        SPIRE_CONE("🗼", "architect.primitive.spire");

        public final String icon;
        public final String translationKey;

        PrimitiveType(String icon, String translationKey) {
            this.icon = icon;
            this.translationKey = translationKey;
        }

        /**
         * Uses the translated text when the key is known to I18n, otherwise the constant name,
         * e.g. "PYRAMID_HIP".
         */
        public String getLabel() {
            return I18n.exists(translationKey) ? I18n.get(translationKey) : name();
        }
    }

    /**
     * In the generators only LOW_SLAB changes the building path. STANDARD_STAIR and STEEP_GOTHIC
     * both go through the stair path, and generate also checks FLAT to skip the stair-corner pass.
     */
    public enum SlopeRegime {
        FLAT("architect.primitive.slope.flat"),
        LOW_SLAB("architect.primitive.slope.low"),
        STANDARD_STAIR("architect.primitive.slope.standard"),
        STEEP_GOTHIC("architect.primitive.slope.steep");

        public final String translationKey;

        SlopeRegime(String translationKey) {
            this.translationKey = translationKey;
        }

        public String getLabel() {
            return I18n.exists(translationKey) ? I18n.get(translationKey) : name();
        }
    }

    /**
     * One output cell: world coordinates plus the state to place there.
     */
    public static final class VoxelPlacement {
        public final int x;
        public final int y;
        public final int z;
        public final BlockState state;

        public VoxelPlacement(int x, int y, int z, BlockState state) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.state = state;
        }
    }

    /**
     * Supplies the base material per cell. It is called with world coordinates for each filled
     * cell, and safePick swaps a null or air result for stone.
     */
    @FunctionalInterface
    public interface BlockPicker {
        BlockState pickBaseBlock(int x, int y, int z);
    }

    /**
     * Ratio of height to half of the relevant span. Example: a gable with ridgeAlongX false, sizeX
     * 5 and sizeY 3 gives halfSpan 2.5 and slope 1.2, so STANDARD_STAIR. A span of 8 with sizeY 2
     * gives 0.5, so LOW_SLAB.
     */
    public static SlopeRegime computeSlopeRegime(PrimitiveType type, int sizeX, int sizeY, int sizeZ, boolean ridgeAlongX) {
        // A height of one layer (or less) is always FLAT, whatever the span.
        if (sizeY <= 1) return SlopeRegime.FLAT;
        int span;
        switch (type) {
            // The gable rises across the ridge, so the span is the width perpendicular to it.
            case GABLE_ROOF -> span = ridgeAlongX ? sizeZ : sizeX;
            // Pyramid slopes meet first along the narrower side, so that side sets the slope.
            case PYRAMID_HIP -> span = Math.min(sizeX, sizeZ);
            // SPIRE_CONE, the remaining case, uses the wider side.
            default -> span = Math.max(sizeX, sizeZ);
        }
        // Clamped to at least 1 so spans of 1 or 0 do not inflate the slope or divide by zero;
        // span 1 gives 0.5, raised to 1.
        float halfSpan = Math.max(1f, span / 2f);
        float slope = sizeY / halfSpan;
        if (slope < 0.72f) return SlopeRegime.LOW_SLAB;
        if (slope <= 1.35f) return SlopeRegime.STANDARD_STAIR;
        return SlopeRegime.STEEP_GOTHIC;
    }

    /**
     * Bounds are inclusive. The list order follows the first insertion of each position; a later
     * put at the same position replaces the state but keeps its place.
     */
    public static List<VoxelPlacement> generate(PrimitiveType type, int minX, int minY, int minZ, int maxX, int maxY, int maxZ, boolean ridgeAlongX, boolean smoothStairsSlabs, boolean hollow, BlockPicker picker, VoxelVolume volume) {
        int sizeX = maxX - minX + 1;
        int sizeY = maxY - minY + 1;
        int sizeZ = maxZ - minZ + 1;
        // Sizes are inclusive counts, e.g. minX 3 and maxX 3 give sizeX 1; an inverted box yields
        // an empty list.
        if (sizeX <= 0 || sizeY <= 0 || sizeZ <= 0) return List.of();

        SlopeRegime regime = computeSlopeRegime(type, sizeX, sizeY, sizeZ, ridgeAlongX);
        // Keyed by packed position so a repeated cell keeps only its last state.
        Map<Long, BlockState> map = new LinkedHashMap<>();

        switch (type) {
            case GABLE_ROOF -> generateGableRoof(map, minX, minY, minZ, maxX, maxY, maxZ, sizeX, sizeY, sizeZ, ridgeAlongX, smoothStairsSlabs, hollow, regime, picker, volume);
            case PYRAMID_HIP -> generatePyramidHip(map, minX, minY, minZ, maxX, maxY, maxZ, sizeX, sizeY, sizeZ, smoothStairsSlabs, hollow, regime, picker, volume);
            case SPIRE_CONE -> {
                generateSpireCone(map, minX, minY, minZ, maxX, maxY, maxZ, sizeX, sizeY, sizeZ, smoothStairsSlabs, hollow, regime, picker, volume);
                // Only the spire places stairs without fixing corner shapes itself, and it places
                // stairs only when smoothing outside FLAT and LOW_SLAB.
                if (smoothStairsSlabs && regime != SlopeRegime.FLAT && regime != SlopeRegime.LOW_SLAB) {
                    resolveStairShapes(map);
                }
            }
        }

        List<VoxelPlacement> result = new ArrayList<>(map.size());
        for (var entry : map.entrySet()) {
            long k = entry.getKey();
            result.add(new VoxelPlacement(VoxelPos.unpackX(k), VoxelPos.unpackY(k), VoxelPos.unpackZ(k), entry.getValue()));
        }
        return result;
    }

    /**
     * d is a column's distance from the nearer eave across the span, and maxDist is the ridge
     * distance, so height rises from both eaves toward the middle. Gable stairs all stay STRAIGHT.
     */
    private static void generateGableRoof(Map<Long, BlockState> map, int minX, int minY, int minZ, int maxX, int maxY, int maxZ, int sizeX, int sizeY, int sizeZ, boolean ridgeAlongX, boolean smooth, boolean hollow, SlopeRegime regime, BlockPicker picker, VoxelVolume volume) {
        int span = ridgeAlongX ? sizeZ : sizeX;
        // Span 7 gives maxDist 3 with one ridge column; span 6 gives 2, with two middle columns
        // sharing d 2.
        int maxDist = (span - 1) / 2;
        boolean oddSpan = span % 2 == 1;
        // Same ratio as computeSlopeRegime for a gable; here it only decides whether an odd ridge
        // cap becomes a slab.
        float slope = sizeY / Math.max(1f, span / 2f);

        for (int z = minZ; z <= maxZ; z++) {
            for (int x = minX; x <= maxX; x++) {
                int spanIdx = ridgeAlongX ? (z - minZ) : (x - minX);
                // Mirror distance, e.g. span 5 gives spanIdx 0..4 and d 0,1,2,1,0.
                int d = Math.min(spanIdx, span - 1 - spanIdx);
                boolean isCenterOdd = oddSpan && d == maxDist;

                Direction climbDir;
                if (ridgeAlongX) {
                    // Stairs face toward the ridge: south on the low-z half, north on the other.
                    // The odd centre column gets NORTH, but it is capped by the isCenterOdd branch
                    // and never uses it.
                    climbDir = spanIdx < (span - 1 - spanIdx) ? Direction.SOUTH : Direction.NORTH;
                } else {
                    climbDir = spanIdx < (span - 1 - spanIdx) ? Direction.EAST : Direction.WEST;
                }

                // Single layer: a flat sheet, turned into bottom slabs when smoothing.
                if (sizeY == 1) {
                    BlockState base = safePick(picker, x, minY, z);
                    BlockState state = smooth ? makeBottomSlabOrBase(base) : base;
                    putIfInside(map, volume, x, minY, z, state);
                } else if (smooth && regime == SlopeRegime.LOW_SLAB) {
                    int hh = computeHalfHeight(d, maxDist, sizeY);
                    int prevHh = d > 0 ? computeHalfHeight(d - 1, maxDist, sizeY) : 0;
                    int topY = (hh - 1) / 2;
                    boolean isHalf = hh % 2 == 1;
                    int prevTopY = d > 0 ? (prevHh - 1) / 2 : -1;
                    // Hollow columns start just above the outer neighbour's top and leave only the
                    // visible shell; an equal top leaves just the top cell. The eave column (d 0)
                    // is always filled from the base.
                    int yStart = (!hollow || d == 0) ? 0 : (topY > prevTopY ? prevTopY + 1 : topY);
                    for (int dy = yStart; dy <= topY; dy++) {
                        int wy = minY + dy;
                        BlockState base = safePick(picker, x, wy, z);
                        BlockState placed = (dy == topY && isHalf) ? makeBottomSlabOrBase(base) : makeFullOrBase(base);
                        putIfInside(map, volume, x, wy, z, placed);
                    }
                } else {
                    // Whole-block heights. Example: maxDist 1 and sizeY 4 give topY 1 at d 0 and 3
                    // at d 1. When hollow, d 1 then fills only dy 2 and 3.
                    int topY = computeBlockTopY(d, maxDist, sizeY);
                    int prevTopY = d > 0 ? computeBlockTopY(d - 1, maxDist, sizeY) : -1;
                    int yStart = (!hollow || d == 0) ? 0 : (topY > prevTopY ? prevTopY + 1 : topY);
                    for (int dy = yStart; dy <= topY; dy++) {
                        int wy = minY + dy;
                        BlockState base = safePick(picker, x, wy, z);
                        BlockState placed;
                        // Without smoothing every cell keeps the picked base block.
                        if (!smooth) {
                            placed = base;
                        } else if (dy < topY) {
                            placed = makeFullOrBase(base);
                        } else {
                            // The single ridge column stays full if it is level with its
                            // neighbour; otherwise it becomes a slab cap on gentle slopes (≤ 1.55)
                            // and a full block on steeper ones.
                            if (isCenterOdd) {
                                if (d > 0 && topY == prevTopY) {
                                    placed = makeFullOrBase(base);
                                } else if (slope <= 1.55f) {
                                    placed = makeBottomSlabOrBase(base);
                                } else {
                                    placed = makeFullOrBase(base);
                                }
                            } else {
                                // A stair goes only where this column rises above the one toward
                                // the eave; on a level step a full block avoids stairs on a flat
                                // run.
                                if (d == 0 || topY > prevTopY) {
                                    placed = makeStairOrBase(base, climbDir, StairsShape.STRAIGHT);
                                } else {
                                    placed = makeFullOrBase(base);
                                }
                            }
                        }
                        putIfInside(map, volume, x, wy, z, placed);
                    }
                }
            }
        }
    }

    /**
     * Uses the distance to the nearest of all four edges, so heights form concentric rings.
     * maxDist comes from the narrower side, so a rectangular box ends in a level ridge along its
     * longer axis.
     */
    private static void generatePyramidHip(Map<Long, BlockState> map, int minX, int minY, int minZ, int maxX, int maxY, int maxZ, int sizeX, int sizeY, int sizeZ, boolean smooth, boolean hollow, SlopeRegime regime, BlockPicker picker, VoxelVolume volume) {
        int minSpan = Math.min(sizeX, sizeZ);
        int maxDist = (minSpan - 1) / 2;
        boolean oddMinSpan = minSpan % 2 == 1;
        float slope = sizeY / Math.max(1f, (minSpan / 2f));

        for (int z = minZ; z <= maxZ; z++) {
            for (int x = minX; x <= maxX; x++) {
                int distW = x - minX;
                int distE = maxX - x;
                int distN = z - minZ;
                int distS = maxZ - z;
                int dx = Math.min(distW, distE);
                int dz = Math.min(distN, distS);
                int d = Math.min(dx, dz);
                // Example: sizeX 5 and sizeZ 3 give maxDist 1. The cell at offset (2,1) has dx 2
                // and dz 1, so d 1 is the ridge and isOddRidge holds.
                boolean isOddRidge = oddMinSpan && d == maxDist;

                // One layer again gives a flat sheet, as in the gable.
                if (sizeY == 1) {
                    BlockState base = safePick(picker, x, minY, z);
                    BlockState state = smooth ? makeBottomSlabOrBase(base) : base;
                    putIfInside(map, volume, x, minY, z, state);
                } else if (smooth && regime == SlopeRegime.LOW_SLAB) {
                    int hh = computeHalfHeight(d, maxDist, sizeY);
                    int prevHh = d > 0 ? computeHalfHeight(d - 1, maxDist, sizeY) : 0;
                    int topY = (hh - 1) / 2;
                    boolean isHalf = hh % 2 == 1;
                    int prevTopY = d > 0 ? (prevHh - 1) / 2 : -1;
                    int yStart = (!hollow || d == 0) ? 0 : (topY > prevTopY ? prevTopY + 1 : topY);
                    for (int dy = yStart; dy <= topY; dy++) {
                        int wy = minY + dy;
                        BlockState base = safePick(picker, x, wy, z);
                        BlockState placed = (dy == topY && isHalf) ? makeBottomSlabOrBase(base) : makeFullOrBase(base);
                        putIfInside(map, volume, x, wy, z, placed);
                    }
                } else {
                    // Same whole-block heights and hollow start as the gable, using the ring
                    // distance d.
                    int topY = computeBlockTopY(d, maxDist, sizeY);
                    int prevTopY = d > 0 ? computeBlockTopY(d - 1, maxDist, sizeY) : -1;
                    int yStart = (!hollow || d == 0) ? 0 : (topY > prevTopY ? prevTopY + 1 : topY);
                    for (int dy = yStart; dy <= topY; dy++) {
                        int wy = minY + dy;
                        BlockState base = safePick(picker, x, wy, z);
                        BlockState placed;
                        if (!smooth) {
                            placed = base;
                        } else if (dy < topY) {
                            placed = makeFullOrBase(base);
                        } else {
                            // Ridge capping follows the same rule as the gable's odd centre
                            // column.
                            if (isOddRidge) {
                                if (d > 0 && topY == prevTopY) {
                                    placed = makeFullOrBase(base);
                                } else if (slope <= 1.55f) {
                                    placed = makeBottomSlabOrBase(base);
                                } else {
                                    placed = makeFullOrBase(base);
                                }
                            } else {
                                if (d == 0 || topY > prevTopY) {
                                    // Hip stairs need a facing picked from which edges are nearer,
                                    // including corner shapes on the diagonals.
                                    placed = makeHipStairOrBase(base, distW, distE, distN, distS, dx, dz);
                                } else {
                                    placed = makeFullOrBase(base);
                                }
                            }
                        }
                        putIfInside(map, volume, x, wy, z, placed);
                    }
                }
            }
        }
    }

    /**
     * If the cell is nearer an east or west edge (dx < dz), it faces inward along x, and likewise
     * along z. On a diagonal (dx == dz) a centred cell gets a slab, a cell centred on one axis a
     * straight stair, and any other cell an outer-corner stair by quadrant. Example: a cell nearer
     * the north and west edges faces SOUTH with OUTER_LEFT.
     */
    private static BlockState makeHipStairOrBase(BlockState base, int distW, int distE, int distN, int distS, int dx, int dz) {
        boolean isWest = distW < distE;
        boolean isEast = distE < distW;
        boolean isNorth = distN < distS;
        boolean isSouth = distS < distN;

        if (dx < dz) {
            return makeStairOrBase(base, isWest ? Direction.EAST : Direction.WEST, StairsShape.STRAIGHT);
        }
        if (dz < dx) {
            return makeStairOrBase(base, isNorth ? Direction.SOUTH : Direction.NORTH, StairsShape.STRAIGHT);
        }

        // Reached only when the cell sits exactly mid-way on both axes, like the centre of an odd
        // square.
        if (!isWest && !isEast && !isNorth && !isSouth) {
            return makeBottomSlabOrBase(base);
        }
        if (!isWest && !isEast) {
            Direction climbDir = isNorth ? Direction.SOUTH : Direction.NORTH;
            return makeStairOrBase(base, climbDir, StairsShape.STRAIGHT);
        }
        if (!isNorth && !isSouth) {
            Direction climbDir = isWest ? Direction.EAST : Direction.WEST;
            return makeStairOrBase(base, climbDir, StairsShape.STRAIGHT);
        }

        if (isNorth && isWest) return makeStairOrBase(base, Direction.SOUTH, StairsShape.OUTER_LEFT);
        if (isNorth && isEast) return makeStairOrBase(base, Direction.SOUTH, StairsShape.OUTER_RIGHT);
        if (isSouth && isWest) return makeStairOrBase(base, Direction.NORTH, StairsShape.OUTER_RIGHT);
        return makeStairOrBase(base, Direction.NORTH, StairsShape.OUTER_LEFT);
    }

    /**
     * Fits an ellipse to the footprint and measures each cell's normalized radius. It then maps
     * radius linearly to height, from the outermost inside cell at 0 to the innermost at sizeY -
     * 1. Neighbour heights decide hollow fill and stair placement.
     */
    private static void generateSpireCone(Map<Long, BlockState> map, int minX, int minY, int minZ, int maxX, int maxY, int maxZ, int sizeX, int sizeY, int sizeZ, boolean smooth, boolean hollow, SlopeRegime regime, BlockPicker picker, VoxelVolume volume) {
        double cx = (minX + maxX) / 2.0;
        double cz = (minZ + maxZ) / 2.0;
        // Radii are half the sizes, kept at least 0.5 so a size of 1 never divides by zero.
        double rx = Math.max(0.5, sizeX / 2.0);
        double rz = Math.max(0.5, sizeZ / 2.0);
        float slope = sizeY / Math.max(1f, Math.max(sizeX, sizeZ) / 2f);

        // Both grids are indexed by offset from min corner, [ix][iz].
        double[][] radiusGrid = new double[sizeX][sizeZ];
        boolean[][] inside = new boolean[sizeX][sizeZ];
        double minInsideR = Double.MAX_VALUE;
        double maxInsideR = -1.0;

        for (int iz = 0; iz < sizeZ; iz++) {
            for (int ix = 0; ix < sizeX; ix++) {
                double nx = ((minX + ix) - cx) / rx;
                double nz = ((minZ + iz) - cz) / rz;
                double r = Math.sqrt((nx * nx) + (nz * nz));
                radiusGrid[ix][iz] = r;
                // The small tolerance keeps cells that lie on the ellipse edge inside despite
                // rounding.
                if (r <= 1.0001) {
                    inside[ix][iz] = true;
                    if (r < minInsideR) minInsideR = r;
                    if (r > maxInsideR) maxInsideR = r;
                }
            }
        }

        // If no cell qualifies, the whole rectangle is used as one peak at radius 0.
        if (maxInsideR < 0.0) {
            for (int iz = 0; iz < sizeZ; iz++) {
                for (int ix = 0; ix < sizeX; ix++) {
                    inside[ix][iz] = true;
                    radiusGrid[ix][iz] = 0.0;
                }
            }
            minInsideR = 0.0;
            maxInsideR = 0.0;
        }

        // A single layer fills the elliptical footprint as a flat sheet.
        if (sizeY == 1) {
            for (int iz = 0; iz < sizeZ; iz++) {
                for (int ix = 0; ix < sizeX; ix++) {
                    if (!inside[ix][iz]) continue;
                    int wx = minX + ix;
                    int wz = minZ + iz;
                    BlockState base = safePick(picker, wx, minY, wz);
                    BlockState state = smooth ? makeBottomSlabOrBase(base) : base;
                    putIfInside(map, volume, wx, minY, wz, state);
                }
            }
            return;
        }

        // Radius range of inside cells; the heights below are scaled over it.
        double rSpan = maxInsideR - minInsideR;

        if (smooth && regime == SlopeRegime.LOW_SLAB) {
            int[][] halfGrid = new int[sizeX][sizeZ];
            int[][] topYGrid = new int[sizeX][sizeZ];
            for (int iz = 0; iz < sizeZ; iz++) {
                for (int ix = 0; ix < sizeX; ix++) {
                    if (!inside[ix][iz]) {
                        halfGrid[ix][iz] = 0;
                        topYGrid[ix][iz] = -1;
                        continue;
                    }
                    double r = radiusGrid[ix][iz];
                    // p is 1 at the innermost radius and 0 at the outermost; when all radii match,
                    // every cell is treated as the peak.
                    double p = rSpan < 0.0001 ? 1.0 : ((maxInsideR - r) / rSpan);
                    // Example: sizeY 2 and p 0.5 give round(2.5) = 3 half blocks, so topY 1 with a
                    // slab on top. p 0 gives 1, and p 1 gives 4.
                    int hh = Math.max(1, (int) Math.round(1 + (p * ((sizeY * 2) - 1))));
                    halfGrid[ix][iz] = hh;
                    topYGrid[ix][iz] = (hh - 1) / 2;
                }
            }
            for (int iz = 0; iz < sizeZ; iz++) {
                for (int ix = 0; ix < sizeX; ix++) {
                    if (!inside[ix][iz]) continue;
                    int topY = topYGrid[ix][iz];
                    boolean isHalf = halfGrid[ix][iz] % 2 == 1;
                    // Cells off the grid or outside the footprint count as -1, so border cells
                    // fill from the base even when hollow.
                    int minNeighborTop = getMinCardinalNeighbor(topYGrid, ix, iz, sizeX, sizeZ);
                    // Hollow fill starts one above the lowest neighbour but never above this
                    // cell's own top.
                    int yStart = (!hollow || minNeighborTop < 0) ? 0 : Math.min(topY, minNeighborTop + 1);
                    int wx = minX + ix;
                    int wz = minZ + iz;
                    for (int dy = yStart; dy <= topY; dy++) {
                        int wy = minY + dy;
                        BlockState base = safePick(picker, wx, wy, wz);
                        BlockState placed = (dy == topY && isHalf) ? makeBottomSlabOrBase(base) : makeFullOrBase(base);
                        putIfInside(map, volume, wx, wy, wz, placed);
                    }
                }
            }
            return;
        }

        int[][] topYGrid = new int[sizeX][sizeZ];
        for (int iz = 0; iz < sizeZ; iz++) {
            for (int ix = 0; ix < sizeX; ix++) {
                if (!inside[ix][iz]) {
                    topYGrid[ix][iz] = -1;
                    continue;
                }
                double r = radiusGrid[ix][iz];
                double p = rSpan < 0.0001 ? 1.0 : ((maxInsideR - r) / rSpan);
                // Example: sizeY 5 and p 0.5 give topY 2; the clamp keeps values inside 0..sizeY -
                // 1.
                topYGrid[ix][iz] = Math.max(0, Math.min(sizeY - 1, (int) Math.round(p * (sizeY - 1))));
            }
        }

        for (int iz = 0; iz < sizeZ; iz++) {
            for (int ix = 0; ix < sizeX; ix++) {
                if (!inside[ix][iz]) continue;
                int topY = topYGrid[ix][iz];
                int minNeighborTop = getMinCardinalNeighbor(topYGrid, ix, iz, sizeX, sizeZ);
                int maxNeighborTop = getMaxCardinalNeighbor(topYGrid, ix, iz, sizeX, sizeZ);
                int yStart = (!hollow || minNeighborTop < 0) ? 0 : Math.min(topY, minNeighborTop + 1);
                int wx = minX + ix;
                int wz = minZ + iz;
                // The apex is any top-level cell within 0.08 of the smallest radius, so the few
                // near-centre cells of an even footprint all qualify.
                boolean isApex = topY == sizeY - 1 && radiusGrid[ix][iz] <= (minInsideR + 0.08);

                for (int dy = yStart; dy <= topY; dy++) {
                    int wy = minY + dy;
                    BlockState base = safePick(picker, wx, wy, wz);
                    BlockState placed;
                    if (!smooth) {
                        placed = base;
                    } else if (dy < topY) {
                        placed = makeFullOrBase(base);
                    } else {
                        if (isApex) {
                            // The apex stays full when all four neighbours are level with it;
                            // otherwise it becomes a slab on gentle slopes and a full block on
                            // steep ones.
                            if (maxNeighborTop == topY && minNeighborTop == topY) {
                                placed = makeFullOrBase(base);
                            } else if (slope <= 1.55f) {
                                placed = makeBottomSlabOrBase(base);
                            } else {
                                placed = makeFullOrBase(base);
                            }
                        } else {
                            // A stair marks a drop to some neighbour and faces toward the centre
                            // along the dominant axis. EAST is +x and SOUTH is +z, so toCx >= 0
                            // faces EAST.
                            if (minNeighborTop < topY) {
                                double toCx = cx - wx;
                                double toCz = cz - wz;
                                Direction climbDir;
                                if (Math.abs(toCx) >= Math.abs(toCz)) {
                                    climbDir = toCx >= 0 ? Direction.EAST : Direction.WEST;
                                } else {
                                    climbDir = toCz >= 0 ? Direction.SOUTH : Direction.NORTH;
                                }
                                placed = makeStairOrBase(base, climbDir, StairsShape.STRAIGHT);
                            } else {
                                placed = makeFullOrBase(base);
                            }
                        }
                    }
                    putIfInside(map, volume, wx, wy, wz, placed);
                }
            }
        }
    }

    /**
     * Ajusta la forma de las escaleras (esquinas interiores y exteriores) según las escaleras vecinas.
     */
    private static void resolveStairShapes(Map<Long, BlockState> map) {
        // Changes are gathered apart from the map, so every cell is judged against the original
        // shapes and the map is not modified while it is being iterated.
        Map<Long, BlockState> updates = new LinkedHashMap<>();
        for (var entry : map.entrySet()) {
            BlockState state = entry.getValue();
            // Solo bloques con forma, orientación y mitad de escalera.
            if (!state.hasProperty(BlockStateProperties.STAIRS_SHAPE)
                    || !state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)
                    || !state.hasProperty(BlockStateProperties.HALF)) continue;

            long key = entry.getKey();
            int x = VoxelPos.unpackX(key);
            int y = VoxelPos.unpackY(key);
            int z = VoxelPos.unpackZ(key);
            Direction f = state.getValue(BlockStateProperties.HORIZONTAL_FACING);
            Half h = state.getValue(BlockStateProperties.HALF);
            StairsShape newShape = StairsShape.STRAIGHT;

            // If the stair in front is perpendicular and the side cell it points from is not a
            // same-facing stair, this one becomes an outer corner.
            BlockState front = map.get(VoxelPos.pack(x + f.getStepX(), y, z + f.getStepZ()));
            if (isMatchingStair(front, h)) {
                Direction f2 = front.getValue(BlockStateProperties.HORIZONTAL_FACING);
                if (f2.getAxis() != f.getAxis() && isDifferentStair(map, x, y, z, f2.getOpposite(), f, h)) {
                    // Left or right depends on whether the front stair faces counter-clockwise
                    // from this one.
                    newShape = (f2 == f.getCounterClockWise()) ? StairsShape.OUTER_LEFT : StairsShape.OUTER_RIGHT;
                }
            }
            // The back neighbour is checked only when no outer corner was found, and it gives an
            // inner corner.
            if (newShape == StairsShape.STRAIGHT) {
                BlockState back = map.get(VoxelPos.pack(x - f.getStepX(), y, z - f.getStepZ()));
                if (isMatchingStair(back, h)) {
                    Direction f2 = back.getValue(BlockStateProperties.HORIZONTAL_FACING);
                    if (f2.getAxis() != f.getAxis() && isDifferentStair(map, x, y, z, f2, f, h)) {
                        newShape = (f2 == f.getCounterClockWise()) ? StairsShape.INNER_LEFT : StairsShape.INNER_RIGHT;
                    }
                }
            }
            // Only real changes are stored, so unchanged cells keep their existing state.
            if (newShape != state.getValue(BlockStateProperties.STAIRS_SHAPE)) {
                updates.put(key, state.setValue(BlockStateProperties.STAIRS_SHAPE, newShape));
            }
        }
        // Every key already exists, so putAll replaces values and keeps the insertion order.
        map.putAll(updates);
    }

    /**
     * Null, meaning no block at that spot, a non-stair or another half does not match.
     */
    private static boolean isMatchingStair(BlockState state, Half half) {
        if (state == null || !state.hasProperty(BlockStateProperties.STAIRS_SHAPE)
                || !state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)
                || !state.hasProperty(BlockStateProperties.HALF)) return false;
        return state.getValue(BlockStateProperties.HALF) == half;
    }

    /**
     * True unless the neighbour on offsetDir is a same-half stair with the same facing, which
     * would mean this stair continues a straight run.
     */
    private static boolean isDifferentStair(Map<Long, BlockState> map, int x, int y, int z, Direction offsetDir, Direction selfFacing, Half selfHalf) {
        BlockState neighbor = map.get(VoxelPos.pack(x + offsetDir.getStepX(), y, z + offsetDir.getStepZ()));
        if (!isMatchingStair(neighbor, selfHalf)) return true;
        return neighbor.getValue(BlockStateProperties.HORIZONTAL_FACING) != selfFacing;
    }

    /**
     * Maps ring distance d in 0..maxDist to a top layer. maxDist 0 (span 1 or 2) puts every column
     * at full height. Example: maxDist 2 and sizeY 6 give topY 1, 3, 5.
     */
    private static int computeBlockTopY(int d, int maxDist, int sizeY) {
        if (maxDist <= 0) return sizeY - 1;
        int val = (int) Math.ceil(((double) (d + 1) / (maxDist + 1)) * sizeY) - 1;
        return Math.max(0, Math.min(sizeY - 1, val));
    }

    /**
     * Like computeBlockTopY but in half blocks, 1..sizeY*2. Example: maxDist 1 and sizeY 3 give 3
     * and 6.
     */
    private static int computeHalfHeight(int d, int maxDist, int sizeY) {
        if (maxDist <= 0) return sizeY * 2;
        int val = (int) Math.ceil(((double) (d + 1) / (maxDist + 1)) * (sizeY * 2));
        return Math.max(1, Math.min(sizeY * 2, val));
    }

    /**
     * Lowest of the four cardinal heights, with cells off the grid counting as -1.
     */
    private static int getMinCardinalNeighbor(int[][] grid, int ix, int iz, int sizeX, int sizeZ) {
        int min = Integer.MAX_VALUE;
        int[][] dirs = {{-1, 0}, {1, 0}, {0, -1}, {0, 1}};
        for (int[] dir : dirs) {
            int nx = ix + dir[0], nz = iz + dir[1];
            int v = (nx < 0 || nx >= sizeX || nz < 0 || nz >= sizeZ) ? -1 : grid[nx][nz];
            if (v < min) min = v;
        }
        return min;
    }

    /**
     * Highest of the four cardinal heights, with the same -1 rule for cells off the grid.
     */
    private static int getMaxCardinalNeighbor(int[][] grid, int ix, int iz, int sizeX, int sizeZ) {
        int max = Integer.MIN_VALUE;
        int[][] dirs = {{-1, 0}, {1, 0}, {0, -1}, {0, 1}};
        for (int[] dir : dirs) {
            int nx = ix + dir[0], nz = iz + dir[1];
            int v = (nx < 0 || nx >= sizeX || nz < 0 || nz >= sizeZ) ? -1 : grid[nx][nz];
            if (v > max) max = v;
        }
        return max;
    }

    /**
     * A missing picker, a null result or air falls back to stone, so no filled cell is left empty.
     */
    private static BlockState safePick(BlockPicker picker, int x, int y, int z) {
        BlockState picked = picker != null ? picker.pickBaseBlock(x, y, z) : null;
        return (picked == null || picked.isAir()) ? Blocks.STONE.defaultBlockState() : picked;
    }

    /**
     * The stair form of the base, bottom half, with facing and shape set only where the state has
     * those properties; with no stair form it falls back to the full block.
     */
    private static BlockState makeStairOrBase(BlockState base, Direction facing, StairsShape shape) {
        Block stair = BlockVariantResolver.findStair(base.getBlock());
        if (stair == null) return makeFullOrBase(base);
        BlockState st = stair.defaultBlockState();
        if (st.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) st = st.setValue(BlockStateProperties.HORIZONTAL_FACING, facing);
        if (st.hasProperty(BlockStateProperties.HALF)) st = st.setValue(BlockStateProperties.HALF, Half.BOTTOM);
        if (st.hasProperty(BlockStateProperties.STAIRS_SHAPE)) st = st.setValue(BlockStateProperties.STAIRS_SHAPE, shape);
        return st;
    }

    /**
     * Bottom slab form of the base, or the full-block fallback.
     */
    private static BlockState makeBottomSlabOrBase(BlockState base) {
        Block slab = BlockVariantResolver.findSlab(base.getBlock());
        if (slab == null) return makeFullOrBase(base);
        BlockState st = slab.defaultBlockState();
        if (st.hasProperty(BlockStateProperties.SLAB_TYPE)) st = st.setValue(BlockStateProperties.SLAB_TYPE, SlabType.BOTTOM);
        return st;
    }

    /**
     * When the resolver has no full form or returns the base's own block, the base keeps its
     * properties; otherwise the full block's default state is used.
     */
    private static BlockState makeFullOrBase(BlockState base) {
        Block full = BlockVariantResolver.findFullBlock(base.getBlock());
        return (full == null || full == base.getBlock()) ? base : full.defaultBlockState();
    }

    /**
     * A null volume means no clipping; null or air states are skipped, and a later put overwrites
     * an earlier one at the same position.
     */
    private static void putIfInside(Map<Long, BlockState> map, VoxelVolume volume, int x, int y, int z, BlockState state) {
        if (volume != null && !volume.isInside(x, y, z)) return;
        if (state == null || state.isAir()) return;
        map.put(VoxelPos.pack(x, y, z), state);
    }
}
