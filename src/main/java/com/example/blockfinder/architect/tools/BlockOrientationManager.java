/*
 * Keeps one shared cursor orientation (facing, half, slab type, axis and a 16-step rotation) that
 * block-placement code reads and changes between placements. rotateStep chooses which field to
 * advance from the properties of a sample block state. If the sample is null or none of its
 * properties match, it advances facing, axis and rotation together. applyOrientation writes the
 * stored values into any state that has matching properties, and getOrientationDisplay turns them
 * into a label. The fields persist across calls, so earlier rotate and toggle calls decide what
 * the next applyOrientation produces.
 */
package com.example.blockfinder.architect.tools;

import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.block.state.properties.StairsShape;

/**
 * Manages the cursor orientation state for block placement (facing, half, slabType, axis, rotation16).
 * Singleton.
 */
public class BlockOrientationManager {
    /**
     * Created eagerly, so every caller of getInstance reads and changes the same fields.
     */
    private static final BlockOrientationManager INSTANCE = new BlockOrientationManager();
    public static BlockOrientationManager getInstance() { return INSTANCE; }

    private Direction facing = Direction.NORTH;
    private Half half = Half.BOTTOM;
    private SlabType slabType = SlabType.BOTTOM;
    private Direction.Axis axis = Direction.Axis.Y;
    /**
     * Kept within 0..15 by setRotation16 and by the step methods, which wrap with modulo or a 0xF
     * mask.
     */
    private int rotation16 = 0; // 0-15, each step = 22.5 degrees

    // Private compass labels for 16-rotation mode display
    private static final String[] COMPASS_16 = {
        "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW",
        "N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE"
    };

    public Direction getFacing() { return facing; }
    /**
     * The setters ignore null, so the fields never become null, which the index lookups and the
     * switch in getOrientationDisplay depend on.
     */
    public void setFacing(Direction facing) { if (facing != null) this.facing = facing; }

    public Half getHalf() { return half; }
    public void setHalf(Half half) { if (half != null) this.half = half; }

    public SlabType getSlabType() { return slabType; }
    public void setSlabType(SlabType slabType) { if (slabType != null) this.slabType = slabType; }

    public Direction.Axis getAxis() { return axis; }
    public void setAxis(Direction.Axis axis) { if (axis != null) this.axis = axis; }

    public int getRotation16() { return rotation16; }
    /**
     * The double modulo folds negative input into range: -1 % 16 is -1, +16 gives 15, % 16 keeps
     * 15. An input of 35 gives 3.
     */
    public void setRotation16(int rotation16) { this.rotation16 = ((rotation16 % 16) + 16) % 16; }

    /**
     * Step clockwise.
     */
    public void rotateClockwise() {
        facing = facing.getClockWise();
        // The axis cycles Y, X, Z in the same order as the arrays in rotateStep.
        if (axis == Direction.Axis.Y) axis = Direction.Axis.X;
        else if (axis == Direction.Axis.X) axis = Direction.Axis.Z;
        else axis = Direction.Axis.Y;
        // Four steps of 22.5 degrees make the 90-degree turn that matches facing; the mask wraps,
        // so 14 + 4 = 18 becomes 2.
        rotation16 = (rotation16 + 4) & 0xF;
    }

    /**
     * Step the orientation by one in the direction of delta.
     */
    public void rotateStep(int delta, BlockState sampleState) {
        rotateStep(delta, sampleState, true);
    }

    /**
     * Step the orientation by one in the direction of delta.
     * 
     * @param fineStep If true, free rotation moves by 1 (22.5°); otherwise by 2 (45°).
     */
    public void rotateStep(int delta, BlockState sampleState, boolean fineStep) {
        // Only the sign of delta counts: a delta of 5 still moves a single step.
        if (delta == 0) return;
        int step = delta > 0 ? 1 : -1; // +1 = clockwise, -1 = counterclockwise

        // The checks run in a fixed order and the first match returns. Slab type beats everything,
        // ROTATION_16 beats AXIS, and facing plus half (stairs) is tested before plain horizontal
        // facing.
        if (sampleState != null) {
            // Slabs / special orientation logic
            if (sampleState.hasProperty(BlockStateProperties.SLAB_TYPE)) {
                SlabType[] order = {SlabType.BOTTOM, SlabType.TOP, SlabType.DOUBLE};
                int idx = slabType == SlabType.TOP ? 1 : (slabType == SlabType.DOUBLE ? 2 : 0);
                // Adding 3 keeps the index non-negative when stepping back: BOTTOM (0) with step
                // -1 gives (0 - 1 + 3) % 3 = 2, which is DOUBLE.
                slabType = order[(idx + step + 3) % 3];
                // Half is kept in step with the slab type, so a later stairs block inherits top or
                // bottom; DOUBLE maps to BOTTOM.
                half = slabType == SlabType.TOP ? Half.TOP : Half.BOTTOM;
                return;
            }
            if (sampleState.hasProperty(BlockStateProperties.ROTATION_16)) {
                // The coarse step moves two units, 45 degrees, instead of one.
                int rotDelta = fineStep ? step : (step * 2);
                rotation16 = ((rotation16 + rotDelta) % 16 + 16) % 16;
                return;
            }
            if (sampleState.hasProperty(BlockStateProperties.AXIS)) {
                Direction.Axis[] order = {Direction.Axis.Y, Direction.Axis.X, Direction.Axis.Z};
                int idx = axis == Direction.Axis.X ? 1 : (axis == Direction.Axis.Z ? 2 : 0);
                axis = order[(idx + step + 3) % 3];
                return;
            }
            // Stairs: If HALF is present along with HORIZONTAL_FACING, treat it as a 8-state rotation cycle
            if (sampleState.hasProperty(BlockStateProperties.HORIZONTAL_FACING) && sampleState.hasProperty(BlockStateProperties.HALF)) {
                Direction[] dirs = { Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST };
                // A vertical facing is not in the array, so dirIdx stays 0 and it is treated as
                // NORTH.
                int dirIdx = 0;
                for (int i = 0; i < dirs.length; i++) {
                    if (dirs[i] == this.facing) { dirIdx = i; break; }
                }
                // Indices 0 to 3 are N, E, S, W on the bottom half and 4 to 7 the same on the top
                // half. For example, WEST bottom (3) with step +1 becomes 4, which is NORTH top,
                // so a full clockwise turn flips the half.
                int cur8 = dirIdx + (half == Half.TOP ? 4 : 0);
                int next8 = (cur8 + step + 8) % 8;
                this.facing = dirs[next8 % 4];
                this.half = next8 >= 4 ? Half.TOP : Half.BOTTOM;
                return;
            }
            if (sampleState.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) {
                // A vertical facing left over from a six-direction block turns from NORTH instead.
                Direction baseDir = facing.getAxis().isHorizontal() ? facing : Direction.NORTH;
                this.facing = (step > 0) ? baseDir.getClockWise() : baseDir.getCounterClockWise();
                return;
            }
            if (sampleState.hasProperty(BlockStateProperties.FACING)) {
                Direction[] dirs6 = {
                    Direction.NORTH, Direction.EAST,
                    Direction.SOUTH, Direction.WEST,
                    Direction.UP, Direction.DOWN
                };
                int idx = 0;
                for (int i = 0; i < dirs6.length; i++) {
                    if (dirs6[i] == facing) {
                        idx = i;
                        break;
                    }
                }
                // The cycle runs through the four horizontals, then UP and DOWN: WEST +1 gives UP,
                // and DOWN +1 wraps to NORTH.
                this.facing = dirs6[(idx + step + 6) % 6];
                return;
            }
        }

        // 1. Rotate facing horizontally by one step
        Direction baseDir = facing.getAxis().isHorizontal() ? facing : Direction.NORTH;
        // All three fields move at once so that whichever property the next block turns out to
        // have has already been stepped.
        facing = (step > 0) ? baseDir.getClockWise() : baseDir.getCounterClockWise();

        // 2. Rotate main axis (Y -> X -> Z)
        Direction.Axis[] axes = {Direction.Axis.Y, Direction.Axis.X, Direction.Axis.Z};
        int aIdx = axis == Direction.Axis.X ? 1 : (axis == Direction.Axis.Z ? 2 : 0);
        axis = axes[(aIdx + step + 3) % 3];

        // 3. Rotate free-rotation
        int rotDelta = fineStep ? step : (step * 2);
        rotation16 = ((rotation16 + rotDelta) % 16 + 16) % 16;
    }

    public void toggleHalf() {
        toggleHalf(null);
    }

    public void toggleHalf(BlockState sampleState) {
        if (sampleState != null && sampleState.hasProperty(BlockStateProperties.SLAB_TYPE)) {
            // Only BOTTOM and TOP alternate here; a DOUBLE slab is not BOTTOM, so it becomes TOP.
            slabType = slabType == SlabType.BOTTOM ? SlabType.TOP : SlabType.BOTTOM;
            half = slabType == SlabType.TOP ? Half.TOP : Half.BOTTOM;
            return;
        }
        half = half == Half.BOTTOM ? Half.TOP : Half.BOTTOM;
        // With no sample, both half and slab type flip, and DOUBLE becomes BOTTOM. With a non-slab
        // sample, only half flips.
        if (sampleState == null) {
            if (slabType == SlabType.BOTTOM) slabType = SlabType.TOP;
            else slabType = SlabType.BOTTOM;
        }
    }

    /**
     * Apply orientation properties to a BlockState.
     */
    public BlockState applyOrientation(BlockState base) {
        if (base == null) return null;

        BlockState state = base;

        // HORIZONTAL_FACING cannot hold UP or DOWN, so those fall back to NORTH. Because of the
        // else-if, FACING is written only when the state lacks HORIZONTAL_FACING.
        if (state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) {
            state = state.setValue(BlockStateProperties.HORIZONTAL_FACING,
                    facing.getAxis().isHorizontal() ? facing : Direction.NORTH);
        } else if (state.hasProperty(BlockStateProperties.FACING)) {
            state = state.setValue(BlockStateProperties.FACING, this.facing);
        }
        if (state.hasProperty(BlockStateProperties.ROTATION_16)) {
            state = state.setValue(BlockStateProperties.ROTATION_16, this.rotation16 & 0xF);
        }
        if (state.hasProperty(BlockStateProperties.HALF)) {
            state = state.setValue(BlockStateProperties.HALF, half);
        }
        if (state.hasProperty(BlockStateProperties.SLAB_TYPE)) {
            state = state.setValue(BlockStateProperties.SLAB_TYPE, slabType);
        }
        if (state.hasProperty(BlockStateProperties.AXIS)) {
            state = state.setValue(BlockStateProperties.AXIS, axis);
        }
        // Stairs: keep straight
        if (state.hasProperty(BlockStateProperties.STAIRS_SHAPE)) {
            // The shape is forced to STRAIGHT because the state is built without looking at
            // neighbouring blocks.
            state = state.setValue(BlockStateProperties.STAIRS_SHAPE, StairsShape.STRAIGHT);
        }

        return state;
    }

    /**
     * Rotate a BlockState by 90 degrees clockwise or counterclockwise.
     */
    public static BlockState rotateBlockState(BlockState state, boolean clockwise) {
        if (state == null) return null;
        // Delegates to BlockState.rotate and leaves the manager's own fields untouched.
        return state.rotate(clockwise ? Rotation.CLOCKWISE_90 : Rotation.COUNTERCLOCKWISE_90);
    }

    /**
     * Get a human-readable orientation label.
     */
    public String getOrientationDisplay(BlockState state) {
        // A null state gets the north label.
        if (state == null) return I18n.get("architect.orientation.north");

        if (state.hasProperty(BlockStateProperties.SLAB_TYPE)) {
            if (slabType == SlabType.BOTTOM) return I18n.get("architect.orientation.slab_bottom");
            else if (slabType == SlabType.TOP) return I18n.get("architect.orientation.slab_top");
            else return I18n.get("architect.orientation.slab_double");
        }

        if (state.hasProperty(BlockStateProperties.ROTATION_16)) {
            // Each step is 22.5 degrees, so multiplying by 225 keeps tenths in integer math: r16 =
            // 5 gives 1125, shown as "112.5°".
            int r16 = this.rotation16 & 0xF;
            
            // Calculamos el ángulo multiplicado por 10 para manejar decimales de forma entera (ej. 112.5 -> 1125)
            int degX10 = r16 * 225;
            
            String degStr;
            // Only odd steps leave a remainder, and that remainder is always 5, so adding ".5"
            // after the integer part is exact.
            if (degX10 % 10 == 0) {
                // Es un ángulo entero (0, 45, 90, 135...)
                degStr = (degX10 / 10) + "°";
            } else {
                // Es un ángulo con decimal (22.5, 67.5...)
                degStr = (degX10 / 10) + ".5°";
            }
            
            // For example, r16 = 4 yields "90° (W)". The compass starts at S for step 0. This
            // label is built directly rather than looked up through I18n like the other branches.
            return degStr + " (" + COMPASS_16[r16] + ")";
        }

        if (state.hasProperty(BlockStateProperties.AXIS)) {
            if (axis == Direction.Axis.Y) return I18n.get("architect.orientation.axis_y");
            if (axis == Direction.Axis.X) return I18n.get("architect.orientation.axis_x");
            return I18n.get("architect.orientation.axis_z");
        }

        // The top-half suffix is added only for states that have HALF; the UP and DOWN cases never
        // include it.
        String halfStr = (state.hasProperty(BlockStateProperties.HALF) && half == Half.TOP)
                ? I18n.get("architect.orientation.half_top") : "";

        return switch (facing) {
            case NORTH -> I18n.get("architect.orientation.north") + halfStr;
            case EAST  -> I18n.get("architect.orientation.east") + halfStr;
            case SOUTH -> I18n.get("architect.orientation.south") + halfStr;
            case WEST  -> I18n.get("architect.orientation.west") + halfStr;
            case UP    -> I18n.get("architect.orientation.up");
            case DOWN  -> I18n.get("architect.orientation.down");
            default    -> facing.getName() + halfStr;
        };
    }
}
