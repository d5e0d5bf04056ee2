// Stand-in for Minecraft's Direction: the six block faces with their axis, step and rotations.
package net.minecraft.core;

import java.util.Locale;

import org.joml.Quaternionf;

public enum Direction {
    DOWN(0, -1, 0, -1), UP(0, 1, 0, -1), NORTH(0, 0, -1, 2), SOUTH(0, 0, 1, 0), WEST(-1, 0, 0, 1), EAST(1, 0, 0, 3);

    private final int stepX;
    private final int stepY;
    private final int stepZ;
    private final int horizontal;

    Direction(int stepX, int stepY, int stepZ, int horizontal) {
        this.stepX = stepX;
        this.stepY = stepY;
        this.stepZ = stepZ;
        this.horizontal = horizontal;
    }

    /** from3DDataValue: DOWN, UP, NORTH, SOUTH, WEST, EAST by index (wrapped). */
    public static Direction m_122376_(int index) {
        // Here -1 gives EAST through floorMod; Minecraft takes the absolute remainder, so -1 gives
        // UP.
        return values()[Math.floorMod(index, 6)];
    }

    /** from2DDataValue: SOUTH, WEST, NORTH, EAST by index (wrapped). */
    public static Direction m_122407_(int index) {
        // Here -1 gives EAST; with Minecraft's absolute remainder, -1 gives WEST.
        return switch (Math.floorMod(index, 4)) {
            case 0 -> SOUTH;
            case 1 -> WEST;
            case 2 -> NORTH;
            default -> EAST;
        };
    }

    public int m_122411_() {
        return ordinal();
    }

    public int m_122429_() {
        return stepX;
    }

    public int m_122430_() {
        return stepY;
    }

    public int m_122431_() {
        return stepZ;
    }

    public Vec3i m_122436_() {
        return new Vec3i(stepX, stepY, stepZ);
    }

    public Direction m_122424_() {
        return switch (this) {
            case DOWN -> UP;
            case UP -> DOWN;
            case NORTH -> SOUTH;
            case SOUTH -> NORTH;
            case WEST -> EAST;
            case EAST -> WEST;
        };
    }

    /** Clockwise seen from above: NORTH, EAST, SOUTH, WEST. */
    public Direction m_122427_() {
        return switch (this) {
            case NORTH -> EAST;
            case EAST -> SOUTH;
            case SOUTH -> WEST;
            case WEST -> NORTH;
            default -> throw new IllegalStateException("Unable to get Y-rotated facing of " + this);
        };
    }

    /** Counter-clockwise seen from above: NORTH, WEST, SOUTH, EAST. */
    public Direction m_122428_() {
        return switch (this) {
            case NORTH -> WEST;
            case WEST -> SOUTH;
            case SOUTH -> EAST;
            case EAST -> NORTH;
            default -> throw new IllegalStateException("Unable to get CCW facing of " + this);
        };
    }

    /** Yaw in degrees of a horizontal direction: SOUTH 0, WEST 90, NORTH 180, EAST 270. */
    public float m_122435_() {
        return (horizontal & 3) * 90.0f;
    }

    /** getRotation: turns +Y (UP) onto this direction. */
    public Quaternionf m_253075_() {
        float half = (float) (Math.PI / 2);
        // NORTH, WEST and EAST are single-axis turns here; Minecraft builds them with rotationXYZ
        // starting from a quarter turn about X, so UP lands on the same face but the other axes
        // turn differently.
        return switch (this) {
            case DOWN -> new Quaternionf().rotationX((float) Math.PI);
            case UP -> new Quaternionf();
            case NORTH -> new Quaternionf().rotationX(-half);
            case SOUTH -> new Quaternionf().rotationX(half);
            case WEST -> new Quaternionf().rotationZ(half);
            case EAST -> new Quaternionf().rotationZ(-half);
        };
    }

    public String m_122433_() {
        return name().toLowerCase(Locale.ROOT);
    }

    public Axis m_122434_() {
        return stepX != 0 ? Axis.X : stepY != 0 ? Axis.Y : Axis.Z;
    }

    public AxisDirection m_122421_() {
        return stepX + stepY + stepZ > 0 ? AxisDirection.POSITIVE : AxisDirection.NEGATIVE;
    }

    @Override
    public String toString() {
        return m_122433_();
    }

    public enum Axis {
        X, Y, Z
    }

    public enum AxisDirection {
        POSITIVE, NEGATIVE
    }
}
