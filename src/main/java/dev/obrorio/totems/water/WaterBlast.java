/*
 * Holds one caster's loaded water balls as a queue of ElementDamage casts. load spends energy to
 * queue balls, up to one or three when mastered, and fire launches the oldest as a WaterBall from
 * the smoothed hand position. tick keeps that position following the aim anchor and drops invalid
 * casts. sync reports the queue to clients as a kind 206 message.
 */
package dev.obrorio.totems.water;

import dev.obrorio.totems.audio.AbilityAudio;
import dev.obrorio.totems.audio.AbilityCue;
import dev.obrorio.totems.earth.RootRestraints;
import dev.obrorio.totems.element.ElementDamage;
import dev.obrorio.totems.element.ElementNetwork;
import dev.obrorio.totems.state.Action;
import dev.obrorio.totems.state.TotemService;
import dev.obrorio.totems.state.TotemType;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class WaterBlast {
    /**
     * lastShot and formed start at -100 so the first timing checks pass. firing marks a volley as
     * started, which blocks further loading until the queue is empty.
     */
    private final List<ElementDamage.Cast> balls = new ArrayList<>(); private long lastShot = -100, formed = -100; private Vec3 hand; private boolean firing;
    public int count() { return balls.size(); }
    /**
     * Loading is refused while an earlier ball is still in flight, while a volley is under way, or
     * at capacity, and energy is spent only after these checks. The first ball of a volley resets
     * hand to the chest point.
     */
    public void load(ServerPlayer p) { boolean master = TotemService.mastered(p, TotemType.WATER); if (balls.isEmpty() && WaterBall.inFlight(p)) return; if (!balls.isEmpty() && firing) return; if (balls.size() >= (master ? 3 : 1)) return; if (!TotemService.spend(p, TotemType.WATER, Action.PRIMARY, 18, 0)) return; formed = p.m_9236_().m_46467_(); if (balls.isEmpty()) { hand = chest(p, 1); firing = false; } balls.add(ElementDamage.begin(p, TotemType.WATER)); AbilityAudio.play(p, AbilityCue.WATER_BLAST_LOAD, anchor(p, 0, balls.size())); sync(p); }
    public static Vec3 anchor(ServerPlayer p, int index, int total) { return aimAnchor(p, 1, index, total); }
    /**
     * The chest point is 0.47 below eye height, pushed 0.23 along the view scaled by (1,0,1).
     */
    public static Vec3 chest(Entity p, float partial) { return p.m_20318_(partial).m_82520_(0, p.m_20192_() - .47, 0).m_82549_(p.m_20252_(partial).m_82542_(1, 0, 1).m_82490_(.23)); }
    // Hand-side point in front of the eyes, pulled back toward the eye if a block is in the way.
    public static Vec3 aimAnchor(Entity p, float partial, int index, int total) { Vec3 eye = p.m_20299_(partial), view = p.m_20252_(partial); double yaw = Math.toRadians(p instanceof LivingEntity l ? Mth.m_14189_(partial, l.f_20884_, l.f_20883_) : p.m_146908_()); double side = p instanceof LivingEntity l && l.m_5737_() == HumanoidArm.LEFT ? 1 : -1; Vec3 right = new Vec3(Math.cos(yaw), 0, Math.sin(yaw)); Vec3 target = eye.m_82549_(right.m_82490_(.32 * side)).m_82520_(0, -.24, 0).m_82549_(view.m_82490_(.65)); if (index > 0) target = target.m_82549_(right.m_82490_(index % 2 == 0 ? -.38 : .38)).m_82546_(view.m_82490_(.18)); BlockHitResult wall = p.m_9236_().m_45547_(new ClipContext(eye, target, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p)); return wall.m_6662_() == HitResult.Type.BLOCK ? eye.m_82549_(target.m_82546_(eye).m_82541_().m_82490_(Math.max(0, eye.m_82554_(wall.m_82450_()) - .27))) : target; }
    /**
     * Needs 12 ticks since the last load and 4 since the last shot. An invalid oldest cast is
     * dropped without shooting or updating lastShot. Emptying the queue starts the cooldown: 60
     * ticks mastered, 84 otherwise.
     */
    public void fire(ServerPlayer p) { long now = p.m_9236_().m_46467_(); if (balls.isEmpty() || now - formed < 12 || now - lastShot < 4 || RootRestraints.frozen(p)) return; ElementDamage.Cast cast = balls.remove(0); if (ElementDamage.valid(p, cast)) { firing = true; WaterBall.fire(p, cast, hand == null ? anchor(p, 0, balls.size() + 1) : hand, TotemService.mastered(p, TotemType.WATER)); lastShot = now; if (balls.isEmpty()) { TotemService.Runtime r = TotemService.runtime(p); r.ledger.setCooldown(TotemType.WATER, Action.PRIMARY, r.tick, TotemService.mastered(p, TotemType.WATER) ? 3 * 20 : 4 * 20 + 4); } } sync(p); }
    /**
     * hand jumps to the anchor when m_82557_ exceeds 16, otherwise it blends 0.4 toward it. A sync
     * is sent every second runtime tick.
     */
    public void tick(ServerPlayer p) { Vec3 target = anchor(p, 0, balls.size()); hand = hand == null || hand.m_82557_(target) > 16 ? target : hand.m_165921_(target, .4); balls.removeIf(cast -> !ElementDamage.valid(p, cast)); if (TotemService.runtime(p).tick % 2 == 0) sync(p); }
    /**
     * Packs the loaded count, the remaining capacity and the ticks since forming, capped at 20.
     * Mastered with two loaded gives (2, 1, t).
     */
    public void sync(ServerPlayer p) { ElementNetwork.send(p, 206, hand == null ? chest(p, 1) : hand, new Vec3(balls.size(), (TotemService.mastered(p, TotemType.WATER) ? 3 : 1) - balls.size(), Math.min(20, p.m_9236_().m_46467_() - formed)), -1, 0, 6, 1); }
}
