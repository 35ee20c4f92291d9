/*
 * A timed water column at a fixed point, run by calling tick until it returns false. All of its
 * damage goes through the one ElementDamage cast begun at construction, with the reach, damage and
 * lift set by whether water is mastered.
 */
package dev.obrorio.totems.water;

import dev.obrorio.totems.element.ElementDamage;
import dev.obrorio.totems.element.ElementNetwork;
import dev.obrorio.totems.state.Targeting;
import dev.obrorio.totems.state.TotemService;
import dev.obrorio.totems.state.TotemType;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class Geyser {
    private final Vec3 center;
    private final long start;
    private final boolean master;
    private final ElementDamage.Cast cast;
    /**
     * UUIDs already struck, so each entity is hit at most once per geyser.
     */
    private final Set<UUID> hit = new HashSet<>();

    public Geyser(ServerPlayer p, Vec3 at) { center = at; start = p.m_9236_().m_46467_(); master = TotemService.mastered(p, TotemType.WATER); cast = ElementDamage.begin(p, TotemType.WATER); }
    public boolean tick(ServerPlayer p) {
        int age = (int) (p.m_9236_().m_46467_() - start);
        // Ends 34 ticks after creation, or sooner once the cast is no longer valid.
        if (age >= 34 || !ElementDamage.valid(p, cast)) return false;
        // Damage lands during ages 6 to 18. The box half-extents are 3,3,3 when mastered,
        // otherwise 2,3,2. A hit entity keeps 0.3 of its horizontal motion and gets a vertical
        // speed of 1.3 or 1.
        if (age >= 6 && age <= 18) p.m_9236_().m_6443_(LivingEntity.class, new AABB(center, center).m_82377_(master ? 3 : 2, 3, master ? 3 : 2), e -> Targeting.eligible(p, e) && p.m_142582_(e)).forEach(e -> { if (hit.add(e.m_20148_()) && ElementDamage.hit(p, cast, e, master ? 16F : 10F, 20)) { e.m_20256_(e.m_20184_().m_82542_(.3, 0, .3).m_82520_(0, master ? 1.3 : 1, 0)); e.f_19864_ = true; } });
        // Runs every other tick. The spray rises 0.3 per age and is capped at 5, which it reaches
        // by age 18.
        if (age % 2 == 0) { ElementNetwork.send(p, 201, center, Vec3.f_82478_, -1, age, 4, master ? 3 : 2); p.m_284548_().m_8767_(ParticleTypes.f_123769_, center.f_82479_, center.f_82480_ + Math.min(5, age * .3), center.f_82481_, 12, .5, .4, .5, .1); }
        return true;
    }
}
