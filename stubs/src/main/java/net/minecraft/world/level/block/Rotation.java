// Stand-in for Minecraft's Rotation: only what the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;

/** Quarter turns about the vertical axis, clockwise seen from above. */
public enum Rotation {
    NONE(0), CLOCKWISE_90(1), CLOCKWISE_180(2), COUNTERCLOCKWISE_90(3);

    private static final Direction[] RING = {Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST};
    private final int quarters;

    Rotation(int quarters) { this.quarters = quarters; }

    public int quarters() { return quarters; }

    /** Turns a horizontal direction; up and down stay as they are. */
    public Direction m_55954_(Direction direction) {
        for (int i = 0; i < 4; i++) if (RING[i] == direction) return RING[(i + quarters) % 4];
        return direction;
    }

    /** One of the four rotations, drawn from the random. */
    public static Rotation m_221990_(RandomSource random) {
        Rotation[] all = values();
        return all[random.m_188503_(all.length)];
    }
}
