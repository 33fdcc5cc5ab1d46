// Stand-in for Minecraft's Direction (not the game): the six block faces.
package net.minecraft.core;

import net.minecraft.util.StringRepresentable;

public enum Direction implements StringRepresentable {
    DOWN("down", 0, -1, 0, -1),
    UP("up", 0, 1, 0, -1),
    NORTH("north", 0, 0, -1, 2),
    SOUTH("south", 0, 0, 1, 0),
    WEST("west", -1, 0, 0, 1),
    EAST("east", 1, 0, 0, 3);

    private final String name;
    private final int stepX, stepY, stepZ;
    /** Index in the clockwise order SOUTH, WEST, NORTH, EAST; -1 for the vertical faces. */
    private final int horizontalIndex;

    Direction(String name, int stepX, int stepY, int stepZ, int horizontalIndex) {
        this.name = name;
        this.stepX = stepX;
        this.stepY = stepY;
        this.stepZ = stepZ;
        this.horizontalIndex = horizontalIndex;
    }

    private static final Direction[] BY_2D = {SOUTH, WEST, NORTH, EAST};

    public String getName() {
        return name;
    }

    @Override
    public String getSerializedName() {
        return name;
    }

    public int getStepX() {
        return stepX;
    }

    public int getStepY() {
        return stepY;
    }

    public int getStepZ() {
        return stepZ;
    }

    public Axis getAxis() {
        return stepX != 0 ? Axis.X : stepY != 0 ? Axis.Y : Axis.Z;
    }

    public Direction getOpposite() {
        return switch (this) {
            case DOWN -> UP;
            case UP -> DOWN;
            case NORTH -> SOUTH;
            case SOUTH -> NORTH;
            case WEST -> EAST;
            case EAST -> WEST;
        };
    }

    public Direction getClockWise() {
        if (horizontalIndex < 0) throw new IllegalStateException("Unable to get clockwise facing of " + this);
        return BY_2D[(horizontalIndex + 1) & 3];
    }

    public Direction getCounterClockWise() {
        if (horizontalIndex < 0) throw new IllegalStateException("Unable to get counter-clockwise facing of " + this);
        return BY_2D[(horizontalIndex + 3) & 3];
    }

    /** Yaw in degrees that looks along this face: SOUTH 0, WEST 90, NORTH 180, EAST 270. */
    public float toYRot() {
        return (horizontalIndex & 3) * 90f;
    }

    /** The horizontal face nearest to a yaw in degrees. */
    public static Direction fromYRot(double yRot) {
        return BY_2D[(int) Math.floor(yRot / 90.0 + 0.5) & 3];
    }

    public enum Axis implements StringRepresentable {
        X("x"), Y("y"), Z("z");

        private final String name;

        Axis(String name) {
            this.name = name;
        }

        public boolean isHorizontal() {
            return this != Y;
        }

        public String getName() {
            return name;
        }

        @Override
        public String getSerializedName() {
            return name;
        }
    }
}
