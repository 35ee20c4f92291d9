/*
 * Snowball projectile for the water blast. fire spawns one at a hand anchor, aimed at
 * ElementDamage.end. The entity removes itself when its cast fails or it ages out, and on hitting
 * a living target it deals damage through ProjectileDamage and pushes the target back. WaterBlast
 * uses inFlight to refuse a new volley while a ball is still out.
 */
package dev.obrorio.totems.water;

import dev.obrorio.totems.audio.AbilityAudio;
import dev.obrorio.totems.audio.AbilityCue;
import dev.obrorio.totems.element.ElementDamage;
import dev.obrorio.totems.registry.ModEntities;
import dev.obrorio.totems.spirit.RealmDelayedDamage;
import dev.obrorio.totems.state.ProjectileDamage;
import dev.obrorio.totems.state.Targeting;

import java.util.stream.StreamSupport;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Snowball;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class WaterBall extends Snowball {
    /**
     * cast ties the ball to its caster's ability use; damage is fixed at fire time.
     */
    private ElementDamage.Cast cast; private float damage;
    public WaterBall(EntityType<? extends Snowball> type, Level level) { super(type, level); }
    public static void fire(ServerPlayer p, ElementDamage.Cast cast, Vec3 origin, boolean master) {
        WaterBall b = new WaterBall(ModEntities.WATER_BALL.get(), p.m_9236_());
        // The base is 14 mastered or 9 otherwise, raised 25% inside a Deluge to 17.5 or 11.25, and
        // capped at 18.
        b.cast = cast; b.damage = Math.min(18, (master ? 14 : 9) * (Deluge.contains(p.m_9236_(), p.m_20182_()) ? 1.25F : 1));
        b.m_5602_(p); b.m_20242_(true); Vec3 eye = p.m_146892_();
        // Ray from the eye to the anchor, checked against block colliders and ignoring fluids.
        BlockHitResult wall = p.m_9236_().m_45547_(new ClipContext(eye, origin, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
        // Spawn at the eye when the hand anchor is behind a wall or inside a target.
        if (wall.m_6662_() == HitResult.Type.BLOCK || ElementDamage.target(p, eye.m_82554_(origin) + .6).isPresent()) origin = eye;
        b.m_146884_(origin); Vec3 end = ElementDamage.end(p, master ? 32 : 24);
        // Speed 1.4 toward the end point of a 32 or 24 range.
        b.m_20256_(end.m_82546_(origin).m_82541_().m_82490_(1.4));
        // The shot sound plays only if the level accepted the entity.
        if (p.m_9236_().m_7967_(b)) AbilityAudio.play(p, AbilityCue.WATER_BLAST_SHOT, origin);
    }
    /**
     * Scans every entity in the owner's server level for a live WaterBall that they own.
     */
    public static boolean inFlight(ServerPlayer p) { return StreamSupport.stream(p.m_284548_().m_8583_().spliterator(), false).anyMatch(e -> e instanceof WaterBall b && !b.m_213877_() && b.m_19749_() == p); }
    /**
     * The server copy is discarded after 60 ticks, or once the owner is not a ServerPlayer with a
     * valid cast. The client copy only adds a trail particle each tick.
     */
    @Override public void m_8119_() { if (!m_9236_().f_46443_ && (!(m_19749_() instanceof ServerPlayer p && ElementDamage.valid(p, cast)) || f_19797_ > 60)) { m_146870_(); return; } super.m_8119_(); if (m_9236_().f_46443_) m_9236_().m_7106_(ParticleTypes.f_123769_, m_20185_(), m_20186_(), m_20189_(), 0, 0, 0); }
    /**
     * Impact is handled server side only. Damage needs an eligible living target that
     * RealmDelayedDamage does not deny and a successful ProjectileDamage.hit. The target is then
     * pushed along the ball's direction at 1.1 with 0.15 lift. Particles and removal happen on any
     * hit, block or entity.
     */
    @Override protected void m_6532_(HitResult hit) { if (m_9236_().f_46443_) return; if (m_19749_() instanceof ServerPlayer owner && ElementDamage.valid(owner, cast)) AbilityAudio.play(owner, AbilityCue.WATER_BLAST_IMPACT, hit.m_82450_()); if (m_19749_() instanceof ServerPlayer p && ElementDamage.valid(p, cast) && hit instanceof EntityHitResult h && h.m_82443_() instanceof LivingEntity e && Targeting.eligible(p, e) && !RealmDelayedDamage.denied(e, p) && ProjectileDamage.hit(p, this, e, damage)) { e.m_20256_(m_20184_().m_82541_().m_82490_(1.1).m_82520_(0, .15, 0)); e.f_19864_ = true; } ((ServerLevel) m_9236_()).m_8767_(ParticleTypes.f_123769_, m_20185_(), m_20186_(), m_20189_(), 32, .5, .5, .5, .1); m_146870_(); }
}
