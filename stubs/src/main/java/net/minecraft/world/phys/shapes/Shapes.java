// Stand-in for Minecraft's Shapes: only what the mod calls.
package net.minecraft.world.phys.shapes;

import java.util.List;

import net.minecraft.world.phys.AABB;

public final class Shapes {
    private static final VoxelShape EMPTY = new VoxelShape(List.of());
    private static final VoxelShape BLOCK = new VoxelShape(List.of(new AABB(0, 0, 0, 1, 1, 1)));

    /** The shape with no box. */
    public static VoxelShape m_83040_() { return EMPTY; }

    /** The whole unit cube. */
    public static VoxelShape block() { return BLOCK; }

    /** A shape of the one given box. */
    public static VoxelShape m_83064_(AABB box) { return new VoxelShape(List.of(box)); }

    /** A shape of the box between the two corners. */
    public static VoxelShape box(double x0, double y0, double z0, double x1, double y1, double z1) {
        return new VoxelShape(List.of(new AABB(x0, y0, z0, x1, y1, z1)));
    }

    private Shapes() {}
}
