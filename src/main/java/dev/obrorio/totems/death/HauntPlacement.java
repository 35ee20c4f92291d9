/*
 * Searches outward from a corpse position for a spot to place the wisp, and returns the first spot
 * that passes every check and has support under it, or else the first passing spot with nothing
 * under it. Candidates are visited ring by ring in growing square rings, and each column is tried
 * at six heights. A candidate is dropped if it fails the level bounds, border or reserved-box
 * checks, touches an unloaded block, or collides with anything. Unless fluids are allowed, it is
 * also dropped if its blocks hold fluid or certain blocks. The three-argument overload searches
 * without fluids.
 */
package dev.obrorio.totems.death;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class HauntPlacement {
    public static Optional<Vec3> find(ServerPlayer owner, Mob wisp, Vec3 corpse,
            List<AABB> reserved) {
        return find(owner, wisp, corpse, reserved, false);
    }

    public static Optional<Vec3> find(ServerPlayer owner, Mob wisp, Vec3 corpse,
            List<AABB> reserved,
            boolean allowFluid) {
        // first free spot that has no ground beneath it, used only if no grounded spot is found
        Vec3 fallback = null;
        // Ring 0 is the corpse column itself. The 6-ring limit covers 13 by 13 columns, which is
        // 169 columns times 6 heights, at most 1014 candidates. The 16-ring limit covers 33 by 33
        // columns, at most 6534 candidates.
        int max = allowFluid ? 16 : 6;
        for (int ring = 0; ring <= max; ring++) {
            for (int dx = -ring; dx <= ring; dx++) {
                for (int dz = -ring; dz <= ring; dz++) {
                    // Only cells whose larger axis distance equals the ring radius are on this
                    // ring's border, so each column is visited once. For example, ring 1 yields 8
                    // cells and ring 0 yields 1.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != ring) continue;
                    // Heights are tried nearest first, and upward offsets go one level further
                    // than downward ones.
                    for (int y : new int[] { 0, 1, -1, 2, -2, 3 }) {
                        Vec3 pos = corpse.m_82520_(dx, y + .015, dz);
                        // The candidate box is the wisp's current box shifted by the difference
                        // between pos and the wisp's position, so it keeps the wisp's size.
                        AABB box = wisp.m_20191_()
                                .m_82383_(pos.m_82546_(wisp.m_20182_()))
                                .m_82406_(.001);
                        // A candidate is rejected if it leaves the level's vertical range or the
                        // border test, or if it overlaps any reserved box enlarged by a 0.1
                        // margin.
                        if (box.f_82289_ < owner.m_9236_().m_141937_() ||
                                box.f_82292_ >= owner.m_9236_().m_151558_() ||
                                !owner.m_9236_().m_6857_()
                                        .m_61935_(box)
                                || reserved.stream().anyMatch(b -> b.m_82400_(.1)
                                        .m_82381_(box)))
                            continue;
                        boolean loaded = true,
                                clear = true;
                        // The scanned cells start 0.06 below the box bottom, so the block directly
                        // underfoot is inspected along with the blocks the box occupies.
                        for (BlockPos cell : BlockPos.m_121940_(
                                BlockPos
                                        .m_274561_(box.f_82288_,
                                                box.f_82289_ - .06,
                                                box.f_82290_),
                                BlockPos.m_274561_(box.f_82291_,
                                        box.f_82292_,
                                        box.f_82293_))) {
                            if (!owner.m_9236_()
                                    .m_46805_(cell)) {
                                loaded = false;
                                break;
                            }
                            BlockState state = owner.m_9236_()
                                    .m_8055_(cell);
                            // With allowFluid set, block contents are not inspected here; only
                            // loading is checked.
                            if (!allowFluid &&
                                    (!state.m_60819_().m_76178_() ||
                                            state.m_204336_(BlockTags.f_13076_) ||
                                            state.m_60713_(Blocks.f_50450_) ||
                                            state.m_60713_(Blocks.f_50128_))) {
                                clear = false;
                                break;
                            }
                        }
                        if (!loaded || !clear ||
                                !owner.m_9236_()
                                        .m_45756_(wisp, box))
                            continue;
                        // The box is tested again after lowering it by 0.08. If the lowered box is
                        // still free, nothing supports the spot, so only the first such spot is
                        // kept. Otherwise the spot is returned at once, which makes it the nearest
                        // supported spot in ring, then height, order.
                        if (owner.m_9236_()
                                .m_45756_(wisp,
                                        box.m_82386_(0,
                                                -.08,
                                                0)))
                            fallback =
                                    fallback == null ? pos : fallback;
                        else return Optional.of(pos);
                    }
                }
            }
        }
        // Empty only when no candidate passed the checks at all.
        return Optional.ofNullable(fallback);
    }

    private HauntPlacement() {
    }
}
