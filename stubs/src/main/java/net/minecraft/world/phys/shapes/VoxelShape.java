// Stand-in for Minecraft's VoxelShape: only what the mod calls.
package net.minecraft.world.phys.shapes;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** A shape held plainly as a list of boxes (block-local for block shapes, world space when moved). */
public class VoxelShape {
    private final List<AABB> boxes;

    public VoxelShape(List<AABB> boxes) { this.boxes = List.copyOf(boxes); }

    /** True when the shape holds no box. */
    public boolean m_83281_() { return boxes.isEmpty(); }

    /** The boxes of the shape. */
    public List<AABB> m_83299_() { return boxes; }

    /** The smallest box around every box of the shape; a shape with no box has no bounds. */
    public AABB m_83215_() {
        if (boxes.isEmpty()) throw new IllegalStateException("No bounds for an empty shape");
        double x0 = Double.MAX_VALUE, y0 = Double.MAX_VALUE, z0 = Double.MAX_VALUE;
        double x1 = -Double.MAX_VALUE, y1 = -Double.MAX_VALUE, z1 = -Double.MAX_VALUE;
        for (AABB b : boxes) {
            x0 = Math.min(x0, b.f_82288_); y0 = Math.min(y0, b.f_82289_); z0 = Math.min(z0, b.f_82290_);
            x1 = Math.max(x1, b.f_82291_); y1 = Math.max(y1, b.f_82292_); z1 = Math.max(z1, b.f_82293_);
        }
        return new AABB(x0, y0, z0, x1, y1, z1);
    }

    /** The same boxes moved by the offset. */
    public VoxelShape move(double x, double y, double z) {
        return new VoxelShape(boxes.stream().map(b -> b.m_82386_(x, y, z)).toList());
    }

    /**
     * Clips the segment from..to against the shape placed at pos: the nearest box entry point,
     * or null when the segment misses every box.
     */
    public BlockHitResult m_83220_(Vec3 from, Vec3 to, BlockPos pos) {
        BlockHitResult best = null;
        double bestDistance = Double.MAX_VALUE;
        for (AABB local : boxes) {
            AABB box = local.m_82386_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
            var point = box.m_82371_(from, to);
            if (point.isEmpty()) continue;
            double distance = point.get().m_82557_(from);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = new BlockHitResult(point.get(), face(box, point.get()), pos, false);
            }
        }
        return best;
    }

    /** The face of the box the point lies on. */
    static Direction face(AABB box, Vec3 p) {
        double[] gaps = {Math.abs(p.f_82479_ - box.f_82288_), Math.abs(p.f_82479_ - box.f_82291_),
                Math.abs(p.f_82480_ - box.f_82289_), Math.abs(p.f_82480_ - box.f_82292_),
                Math.abs(p.f_82481_ - box.f_82290_), Math.abs(p.f_82481_ - box.f_82293_)};
        Direction[] faces = {Direction.WEST, Direction.EAST, Direction.DOWN, Direction.UP, Direction.NORTH, Direction.SOUTH};
        int nearest = 0;
        for (int i = 1; i < 6; i++) if (gaps[i] < gaps[nearest]) nearest = i;
        return faces[nearest];
    }
}
