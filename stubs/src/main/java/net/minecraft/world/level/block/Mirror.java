// Stand-in for Minecraft's Mirror: only what the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

/** NONE keeps things; LEFT_RIGHT flips north and south; FRONT_BACK flips east and west. */
public enum Mirror {
    NONE, LEFT_RIGHT, FRONT_BACK;

    /** The rotation that turns the given facing into its mirrored facing. */
    public Rotation m_54846_(Direction facing) {
        boolean northSouth = facing == Direction.NORTH || facing == Direction.SOUTH;
        boolean eastWest = facing == Direction.EAST || facing == Direction.WEST;
        if (this == LEFT_RIGHT && northSouth || this == FRONT_BACK && eastWest) return Rotation.CLOCKWISE_180;
        return Rotation.NONE;
    }
}
