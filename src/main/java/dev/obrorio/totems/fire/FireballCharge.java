/*
 * Holds a queue of paid fireball casts, filled one by one by load and emptied one per call by
 * fire. fire hands each cast to ElementBolt.fireCharged at the hand position. tick must run
 * regularly: it eases the hand toward the anchor, drops invalid casts and resyncs clients every
 * second runtime tick. Once firing starts, load is refused until the queue is empty, and firing
 * the last ball starts the primary fire cooldown.
 */
package dev.obrorio.totems.fire;

import dev.obrorio.totems.earth.RootRestraints;
import dev.obrorio.totems.element.ElementBolt;
import dev.obrorio.totems.element.ElementDamage;
import dev.obrorio.totems.element.ElementNetwork;
import dev.obrorio.totems.state.Action;
import dev.obrorio.totems.state.TotemService;
import dev.obrorio.totems.state.TotemType;
import dev.obrorio.totems.water.WaterBlast;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Up to three charged fireballs held at the hand and fired one at a time. */
public final class FireballCharge {
	public static final int KIND = 111;
	public static final int CAPACITY = 3;
	public static final int FORMATION_TICKS = 12;
	public static final int SHOT_INTERVAL = 4;

	private final List<ElementDamage.Cast> balls = new ArrayList<>();
	/**
	 * Starting at -100 lets the formation and interval checks pass before anything has been formed
	 * or shot.
	 */
	private long formed = -100;
	private long lastShot = -100;
	private boolean firing;
	private Vec3 hand;

	public int count() {
		return balls.size();
	}

	/**
	 * Refused when fire is not mastered, the queue is full, a volley is under way, or a fresh
	 * queue would start while ElementBolt reports a bolt in flight.
	 */
	public void load(ServerPlayer player) {
		if (!TotemService.mastered(player, TotemType.FIRE) || balls.size() >= CAPACITY
				|| (!balls.isEmpty() && firing) || (balls.isEmpty() && ElementBolt.inFlight(player))) {
			return;
		}
		// Each loaded fireball is paid for separately.
		if (!TotemService.spend(player, TotemType.FIRE, Action.PRIMARY, 25.0, 0)) {
			return;
		}
		// The first ball of a new queue re-anchors the hand and ends the previous volley state.
		if (balls.isEmpty()) {
			hand = anchor(player);
			firing = false;
		}
		balls.add(ElementDamage.begin(player, TotemType.FIRE));
		// Each load restarts the formation delay: a load at time 100 blocks fire until 112.
		formed = player.m_9236_().m_46467_();
		sync(player);
	}

	/**
	 * Outside fire flight, uses WaterBlast.aimAnchor. During flight, traces from the eye to the
	 * FireballHand point and pulls back 0.27 from any block hit.
	 */
	public static Vec3 anchor(ServerPlayer player) {
		TotemService.Runtime runtime = TotemService.runtime(player);
		if (!runtime.times.containsKey("fireFlightUntil")) {
			return WaterBlast.aimAnchor(player, 1F, 0, 1);
		}
		Vec3 candidate = FireballHand.flight(player.m_20182_(), player.m_20154_(), player.m_20192_(),
				runtime.values.getOrDefault("fireHeading", (double) player.m_146908_()),
				runtime.values.getOrDefault("fireLean", 0.0), player.m_5737_() == HumanoidArm.LEFT);
		Vec3 eye = player.m_146892_();
		BlockHitResult hit = player.m_9236_().m_45547_(new ClipContext(eye, candidate, ClipContext.Block.COLLIDER,
				ClipContext.Fluid.NONE, player));
		// A hit 1.0 from the eye places the ball 0.73 along the ray; a hit closer than 0.27 leaves
		// it at the eye.
		return hit.m_6662_() == HitResult.Type.BLOCK
				? eye.m_82549_(candidate.m_82546_(eye).m_82541_().m_82490_(Math.max(0, eye.m_82554_(hit.m_82450_()) - 0.27)))
				: candidate;
	}

	public void fire(ServerPlayer player) {
		long now = player.m_9236_().m_46467_();
		if (balls.isEmpty() || now - formed < FORMATION_TICKS || now - lastShot < SHOT_INTERVAL
				|| RootRestraints.frozen(player)) {
			return;
		}
		// The cast leaves the queue even when invalid; an invalid cast is dropped without firing,
		// updating lastShot or setting the cooldown.
		ElementDamage.Cast cast = balls.remove(0);
		if (ElementDamage.valid(player, cast)) {
			firing = true;
			ElementBolt.fireCharged(player, cast,
					hand != null && !TotemService.runtime(player).times.containsKey("fireFlightUntil") ? hand : anchor(player));
			lastShot = now;
			if (balls.isEmpty()) {
				TotemService.Runtime r = TotemService.runtime(player);
				r.ledger.setCooldown(TotemType.FIRE, Action.PRIMARY, r.tick,
						TotemService.mastered(player, TotemType.FIRE) ? 60 : 84);
			}
		}
		sync(player);
	}

	public void tick(ServerPlayer player) {
		Vec3 target = anchor(player);
		// Snap instead of interpolating across large jumps.
		if (hand == null || hand.m_82557_(target) > 16) {
			hand = target;
		} else {
			hand = hand.m_165921_(target, 0.4);
		}
		// Casts that became invalid vanish without setting the cooldown.
		balls.removeIf(cast -> !ElementDamage.valid(player, cast));
		if (TotemService.runtime(player).tick % 2 == 0) {
			sync(player);
		}
	}

	public void clear(ServerPlayer player) {
		balls.clear();
		sync(player);
	}

	/**
	 * The vector carries the ball count, free slots and time since formation capped at 20. With
	 * formed at -100 that value is already 20 before any load.
	 */
	private void sync(ServerPlayer player) {
		ElementNetwork.send(player, KIND, hand == null ? anchor(player) : hand,
				new Vec3(balls.size(), CAPACITY - balls.size(),
						Math.min(20, player.m_9236_().m_46467_() - formed)), -1,
				0, balls.isEmpty() ? 0 : 6, 1);
	}
}
