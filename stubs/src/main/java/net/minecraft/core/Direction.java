// Stand-in for Minecraft's Direction: only what the mod calls.
package net.minecraft.core;

public enum Direction {
    DOWN(0, -1, 0, Axis.Y, 0),
    UP(0, 1, 0, Axis.Y, 0),
    NORTH(0, 0, -1, Axis.Z, 180),
    SOUTH(0, 0, 1, Axis.Z, 0),
    WEST(-1, 0, 0, Axis.X, 90),
    EAST(1, 0, 0, Axis.X, 270);

    private final int stepX;
    private final int stepY;
    private final int stepZ;
    private final Axis axis;
    private final float yRot;

    Direction(int stepX, int stepY, int stepZ, Axis axis, float yRot) {
        this.stepX = stepX;
        this.stepY = stepY;
        this.stepZ = stepZ;
        this.axis = axis;
        this.yRot = yRot;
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

    /** The unit step of this direction. */
    public Vec3i m_122436_() {
        return new Vec3i(stepX, stepY, stepZ);
    }

    public Axis m_122434_() {
        return axis;
    }

    /** Yaw in degrees facing this way (south 0, west 90, north 180, east 270); 0 for up and down. */
    public float m_122435_() {
        return yRot;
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

    public enum Axis {
        X,
        Y,
        Z;

        public boolean m_122479_() {
            return this != Y;
        }
    }
}
