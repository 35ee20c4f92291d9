/*
 * Replaces lava with a fixed block wherever a water surface made by the player overlaps it, either
 * the wave being ridden or the fluid body and its landing puddles. ride and fluid are the entry
 * points; each first asks hasLava over a padded region and stops early when no loaded lava lies
 * there. They then build boxes from surface vertices and hand each box to solidify, which checks
 * each block in it separately.
 */
package dev.obrorio.totems.water;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class WaterLavaContact {
    /**
     * Scans each block position in the box's integer span and returns true at the first loaded one
     * holding lava; unloaded positions count as no lava.
     */
    private static boolean hasLava(ServerPlayer player, AABB water) {
        for (BlockPos pos : BlockPos.m_121940_(
                BlockPos.m_274561_(water.f_82288_, water.f_82289_, water.f_82290_),
                BlockPos.m_274561_(water.f_82291_, water.f_82292_, water.f_82293_))) {
            if (player.m_9236_().m_46805_(pos)
                    && player.m_9236_().m_8055_(pos).m_60713_(Blocks.f_49991_)) return true;
        }
        return false;
    }

    private static void solidify(ServerPlayer player, AABB water) {
        for (BlockPos pos : BlockPos.m_121940_(
                BlockPos.m_274561_(water.f_82288_, water.f_82289_, water.f_82290_),
                BlockPos.m_274561_(water.f_82291_, water.f_82292_, water.f_82293_))) {
            // Unloaded positions and positions holding a block entity are never replaced.
            if (!player.m_9236_().m_46805_(pos) || player.m_9236_().m_7702_(pos) != null) {
                continue;
            }
            BlockState state = player.m_9236_().m_8055_(pos);
            FluidState fluid = state.m_60819_();
            if (!state.m_60713_(Blocks.f_49991_) || !fluid.m_205070_(FluidTags.f_13132_)) continue;
            // The box runs from the block's base up to its actual fluid height, so a shallow lava
            // layer only counts where the water box reaches down to it.
            var surfaceBox = new AABB(pos)
                    .m_165893_(pos.m_123342_() + fluid.m_76155_(player.m_9236_(), pos));
            // The 0.001 inflation lets a box that merely touches the fluid surface still count.
            if (water.m_82400_(1.0E-3).m_82381_(surfaceBox)) {
                // Flag 3 both notifies neighbours and sends the change to clients.
                player.m_9236_().m_7731_(pos, Blocks.f_50080_.m_49966_(), 3);
            }
        }
    }

    public static void ride(ServerPlayer player, Vec3 at, double lift, float scale, double time) {
        // The wave's centre sits 0.45 plus lift below the given point.
        Vec3 center = at.m_82520_(0.0, -0.45 - lift, 0.0);
        double width = 1.275 * scale;
        // With scale 1, width is 1.275 and the lava check extends 2.7 sideways from the centre.
        double reach = width + 1.425;
        if (!hasLava(player, new AABB(
                center.f_82479_ - reach,
                center.f_82480_ - 0.25,
                center.f_82481_ - reach,
                center.f_82479_ + reach,
                center.f_82480_ + 1.05 + lift,
                center.f_82481_ + reach))) return;
        int grid = WaterSurface.GRID;
        // Each of the GRID by GRID cells maps to fractions from 0 to 1 across and along the wave,
        // and its four corner vertices give one box.
        for (int x = 0; x < grid; x++) for (int z = 0; z < grid; z++) {
            Vec3 a = WaterSurface.rideVertex(center, player.m_20154_(), width, 0.65 + lift, time, (double) x / grid, (double) z / grid);
            Vec3 b = WaterSurface.rideVertex(center, player.m_20154_(), width, 0.65 + lift, time, (x + 1.0) / grid, (double) z / grid);
            Vec3 c = WaterSurface.rideVertex(center, player.m_20154_(), width, 0.65 + lift, time, (x + 1.0) / grid, (z + 1.0) / grid);
            Vec3 d = WaterSurface.rideVertex(center, player.m_20154_(), width, 0.65 + lift, time, (double) x / grid, (z + 1.0) / grid);
            AABB top = new AABB(a, b).m_82367_(new AABB(c, d));
            // Each cell box is adjusted against centre height minus 0.25, the same floor the lava
            // check above uses.
            solidify(player, top.m_165887_(center.f_82480_ - 0.25));
        }
    }

    public static void fluid(ServerPlayer player) {
        // Returns only when the body is inactive and has no weight; an active body with zero
        // weight still solidifies lava touching its own box but lays no puddle.
        if (!FluidBody.active(player) && FluidBody.weight(player) <= 0.0f) return;
        // Lava touched by the player's own body turns solid.
        solidify(player, player.m_20191_());
        double weight = FluidBody.weight(player);
        if (weight <= 0) return;
        double spread = FluidBody.landingProgress(player);
        // Only lay out the puddle when lava is within its reach.
        if (!hasLava(player, player.m_20191_().m_82400_(1.2 + spread * 1.9))) {
            return;
        }
        // Once landing has begun, six puddles sit 60 degrees apart at spread times 1.9; for weight
        // 1 and spread 1 each has radius 1.1 times 0.4, about 0.44. Otherwise a single puddle sits
        // at the player.
        if (spread > 0.01) {
            for (int i = 0; i < 6; i++) {
                double angle = i * Math.PI / 3.0;
                puddle(player, player.m_20182_().m_82520_(
                        Math.cos(angle) * spread * 1.9,
                        0.0,
                        Math.sin(angle) * spread * 1.9),
                        (0.3 + weight * 0.8) * (1.0 - spread * 0.6));
            }
        } else {
            puddle(player, player.m_20182_(), 0.3 + weight * 0.8);
        }
    }

    private static void puddle(ServerPlayer player, Vec3 center, double radius) {
        // While airborne with vertical speed above 0.12, one flattened box is solidified instead
        // of the terrain grid.
        if (!player.m_20096_() && Math.abs(player.m_20184_().f_82480_) > 0.12) {
            double impact = Math.min(1.0, Math.abs(player.m_20184_().f_82480_));
            double horizontal = radius * 0.8;
            // For radius 1 and vertical speed 0.5, horizontal is 0.8 and the half-height is 0.8
            // times 0.37, about 0.3, centred 0.08 above the puddle centre.
            double vertical = horizontal * (0.12 + impact * 0.5);
            solidify(player, new AABB(
                    center.f_82479_ - horizontal, center.f_82480_ + 0.08 - vertical, center.f_82481_ - horizontal,
                    center.f_82479_ + horizontal, center.f_82480_ + 0.08 + vertical, center.f_82481_ + horizontal));
            return;
        }
        int grid = 20;
        for (int x = 0; x < grid; x++) for (int z = 0; z < grid; z++) {
            double a_x = (x / (double) grid * 2 - 1) * radius;
            double a_z = (z / (double) grid * 2 - 1) * radius;
            double b_x = ((x + 1.0) / grid * 2 - 1) * radius;
            double b_z = ((z + 1.0) / grid * 2 - 1) * radius;
            // Cells are a twentieth of the diameter wide; those whose centre lies beyond 0.95 of
            // the radius are skipped, leaving a rough disc.
            if (Math.hypot((a_x + b_x) * 0.5, (a_z + b_z) * 0.5) > radius * 0.95) continue;
            Vec3 a = WaterSurface.terrainVertex(player, center, a_x, a_z);
            Vec3 b = WaterSurface.terrainVertex(player, center, b_x, a_z);
            Vec3 c = WaterSurface.terrainVertex(player, center, b_x, b_z);
            Vec3 d = WaterSurface.terrainVertex(player, center, a_x, b_z);
            // Corners follow the terrain through terrainVertex, so each box spans the height
            // difference between them.
            solidify(player, new AABB(a, b).m_82367_(new AABB(c, d)));
        }
    }

    private WaterLavaContact() {}
}
