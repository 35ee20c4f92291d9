/*
 * Finds the living entities the Cyclone can affect and picks debris targets from them. inside
 * takes a box 18 wide and HEIGHT tall over the base and filters it by eligibility, the funnel
 * shape test and the delayed-damage check. choose narrows that list to entities with a loaded,
 * unblocked line from 3 above the base to their eyes, then orders them.
 */
package dev.obrorio.totems.air;

import dev.obrorio.totems.spirit.RealmDelayedDamage;
import dev.obrorio.totems.state.Targeting;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class CycloneTargets {
    public static List<LivingEntity> inside(ServerPlayer p, Vec3 base) {
        // The box reaches 9 blocks each way and 18 up; CycloneVolume.touches decides the true
        // funnel shape.
        return p.m_9236_().m_6443_(LivingEntity.class, new AABB(base.m_82520_(-9,0,-9),base.m_82520_(9,CycloneController.HEIGHT,9)),
                e -> Targeting.eligible(p,e)&&CycloneVolume.touches(e.m_20191_(),base)&&!RealmDelayedDamage.denied(e,p));
    }
    /** Picks a visible target inside the funnel: players first, then the least targeted, then the nearest. */
    public static Optional<LivingEntity> choose(ServerPlayer p, Vec3 base, Map<UUID,Integer> assignments) {
        return inside(p,base).stream().filter(e->CycloneController.loadedEnd(p.m_284548_(),base.m_82520_(0,3,0),e.m_146892_())
                .m_82557_(e.m_146892_())<1.0e-4&&p.m_9236_().m_45547_(new ClipContext(base.m_82520_(0,3,0),e.m_146892_(),ClipContext.Block.COLLIDER,ClipContext.Fluid.NONE,p)).m_6662_()==HitResult.Type.MISS)
                .min(Comparator.comparingInt((LivingEntity e)->e instanceof Player?0:1).thenComparingInt(e->assignments.getOrDefault(e.m_20148_(),0))
                .thenComparingDouble(e->e.m_20182_().m_82557_(base)));
    }
    private CycloneTargets() {}
}
