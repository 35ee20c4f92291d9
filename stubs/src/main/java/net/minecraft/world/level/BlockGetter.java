// Stand-in for Minecraft's BlockGetter: only what the mod calls.
package net.minecraft.world.level;

import java.util.function.BiFunction;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** Something blocks can be read from. */
public interface BlockGetter extends LevelHeightAccessor {
    /** The block state at pos (air where nothing is set). */
    BlockState m_8055_(BlockPos pos);

    /** The block entity at pos, or null. */
    BlockEntity m_7702_(BlockPos pos);

    /** The fluid at pos: the fluid of its block state. */
    default FluidState m_6425_(BlockPos pos) { return m_8055_(pos).m_60819_(); }

    /**
     * Ray clip through the blocks from the context's start to its end: the first hit on a block's
     * collision shape, or a miss at the end. The contexts the mod builds take no fluids.
     */
    default BlockHitResult m_45547_(ClipContext context) {
        Vec3 from = context.from(), to = context.to();
        BlockHitResult hit = m_151361_(from, to, context,
                (c, pos) -> m_8055_(pos).m_60812_(this, pos).m_83220_(from, to, pos), c -> null);
        if (hit != null) return hit;
        Vec3 d = from.m_82546_(to);
        return BlockHitResult.miss(to, nearestFacing(d), BlockPos.m_274446_(to));
    }

    /** The side a ray travelling along -d enters a block through. */
    private static Direction nearestFacing(Vec3 d) {
        double ax = Math.abs(d.f_82479_), ay = Math.abs(d.f_82480_), az = Math.abs(d.f_82481_);
        if (ax >= ay && ax >= az) return d.f_82479_ > 0 ? Direction.EAST : Direction.WEST;
        if (ay >= az) return d.f_82480_ > 0 ? Direction.UP : Direction.DOWN;
        return d.f_82481_ > 0 ? Direction.SOUTH : Direction.NORTH;
    }

    /**
     * Visits every block position the segment from..to passes through, in order from the start,
     * and returns the first non-null visit result; onMiss's result when every visit gave null.
     */
    static <T, C> T m_151361_(Vec3 from, Vec3 to, C context, BiFunction<C, BlockPos, T> visit, Function<C, T> onMiss) {
        if (from.equals(to)) return onMiss.apply(context);
        int x = (int) Math.floor(from.f_82479_), y = (int) Math.floor(from.f_82480_), z = (int) Math.floor(from.f_82481_);
        int endX = (int) Math.floor(to.f_82479_), endY = (int) Math.floor(to.f_82480_), endZ = (int) Math.floor(to.f_82481_);
        double dx = to.f_82479_ - from.f_82479_, dy = to.f_82480_ - from.f_82480_, dz = to.f_82481_ - from.f_82481_;
        int stepX = (int) Math.signum(dx), stepY = (int) Math.signum(dy), stepZ = (int) Math.signum(dz);
        double deltaX = stepX == 0 ? Double.MAX_VALUE : stepX / dx;
        double deltaY = stepY == 0 ? Double.MAX_VALUE : stepY / dy;
        double deltaZ = stepZ == 0 ? Double.MAX_VALUE : stepZ / dz;
        double maxX = deltaX * (stepX > 0 ? 1 - frac(from.f_82479_) : frac(from.f_82479_));
        double maxY = deltaY * (stepY > 0 ? 1 - frac(from.f_82480_) : frac(from.f_82480_));
        double maxZ = deltaZ * (stepZ > 0 ? 1 - frac(from.f_82481_) : frac(from.f_82481_));
        T result = visit.apply(context, new BlockPos(x, y, z));
        if (result != null) return result;
        while (maxX <= 1 || maxY <= 1 || maxZ <= 1) {
            if (maxX < maxY) {
                if (maxX < maxZ) { x += stepX; maxX += deltaX; } else { z += stepZ; maxZ += deltaZ; }
            } else if (maxY < maxZ) { y += stepY; maxY += deltaY; } else { z += stepZ; maxZ += deltaZ; }
            result = visit.apply(context, new BlockPos(x, y, z));
            if (result != null) return result;
            if (x == endX && y == endY && z == endZ) break;
        }
        return onMiss.apply(context);
    }

    private static double frac(double v) { return v - Math.floor(v); }
}
