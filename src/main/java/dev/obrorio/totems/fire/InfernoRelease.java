/*
 * Runs a 120-tick blast centered where the player stood at creation. During the first 60 ticks a
 * ring grows to full radius and strikes each eligible visible entity inside it once. From tick 40
 * onward, eruptions go off every 30 ticks at positions fixed in the constructor, so targets that
 * move away are not followed. tick returns false after 120 ticks or once the cast is invalid.
 */
package dev.obrorio.totems.fire;

import dev.obrorio.totems.element.ElementDamage;
import dev.obrorio.totems.element.ElementNetwork;
import dev.obrorio.totems.spirit.RealmIgnition;
import dev.obrorio.totems.state.Targeting;
import dev.obrorio.totems.state.TotemType;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** An expanding shockwave followed by up to three eruptions at the nearest targets. */
public final class InfernoRelease {
	/**
	 * Heat 75 gives 2 eruptions, 90 or more gives 3, and below 30 or negative gives none.
	 */
	public static int eruptionCount(int heat) {
		return Math.min(3, Math.max(0, heat) / 30);
	}

	private final Vec3 center;
	private final ElementDamage.Cast cast;
	private final boolean mastered;
	private final long start;
	private final List<Vec3> eruptions = new ArrayList<>();
	private final Set<UUID> waveHits = new HashSet<>();
	private final Set<Integer> erupted = new HashSet<>();

	public InfernoRelease(ServerPlayer player, int heat, boolean mastered) {
		this.center = player.m_20182_();
		this.cast = ElementDamage.begin(player, TotemType.FIRE);
		this.mastered = mastered;
		this.start = player.m_9236_().m_46467_();
		// Candidates are sorted by player.m_20280_, so the first entries choose the eruption
		// spots.
		List<LivingEntity> targets = player.m_9236_().m_6443_(LivingEntity.class,
				player.m_20191_().m_82400_(mastered ? 24 : 16),
				candidate -> Targeting.eligible(player, candidate) && player.m_142582_(candidate)).stream()
				.sorted(Comparator.comparingDouble(player::m_20280_)).toList();
		for (int i = 0; i < eruptionCount(heat); i++) {
			// Missing targets are replaced by points 8 from the center at 0, 120 and 240 degrees;
			// i = 1 gives an offset of (-4, 0, 6.93).
			eruptions.add(i < targets.size() ? targets.get(i).m_20182_() : center.m_82520_(
					Math.cos(i * Math.PI * 2 / 3) * 8, 0, Math.sin(i * Math.PI * 2 / 3) * 8));
		}
	}

	public boolean tick(ServerPlayer player) {
		int age = (int) (player.m_9236_().m_46467_() - start);
		if (age >= 120 || !ElementDamage.valid(player, cast)) {
			return false;
		}
		// The radius grows linearly to its full value at age 60: unmastered age 30 gives 8.
		double radius = (mastered ? 24 : 16) * Math.min(1.0, age / 60.0);
		if (age <= 60) {
			for (LivingEntity e : player.m_9236_().m_6443_(LivingEntity.class,
					new AABB(center, center).m_82377_(radius, 4, radius),
					candidate -> Targeting.eligible(player, candidate)
							&& candidate.m_20182_().m_82546_(center).m_165925_() <= radius * radius
							&& player.m_142582_(candidate))) {
				// waveHits records the entity before the hit, so it is never struck by the ring
				// again even if hit returns false.
				if (waveHits.add(e.m_20148_()) && ElementDamage.hit(player, cast, e, mastered ? 18 : 10, 20)) {
					RealmIgnition.ignite(e, 4, player);
				}
			}
		}
		for (int i = 0; i < eruptions.size(); i++) {
			// Delays are 40, 70 and 100, so all three eruptions land before the 120-tick end.
			int delay = 40 + i * 30;
			int phase = age - delay;
			Vec3 pos = eruptions.get(i);
			// erupted makes each eruption strike only on the first tick its phase is reached.
			if (phase >= 0 && erupted.add(i)) {
				for (LivingEntity e : player.m_9236_().m_6443_(LivingEntity.class,
						new AABB(pos, pos).m_82377_(4, 5, 4),
						candidate -> candidate.m_20182_().m_82546_(pos).m_165925_() <= 16
								&& player.m_142582_(candidate))) {
					if (ElementDamage.hit(player, cast, e, mastered ? 9 : 6, 20)) {
						RealmIgnition.ignite(e, 4, player);
					}
				}
			}
			// Visuals run from 20 ticks before to 14 ticks after each eruption; phase + 20 maps
			// this window to 0..34.
			if (age % 5 == 0 && phase >= -20 && phase < 15) {
				ElementNetwork.send(player, 105, pos, Vec3.f_82478_, -1,
						phase + 20, 10, mastered ? 5 : 4);
			}
		}
		if (age % 5 == 0) {
			ElementNetwork.send(player, 104, center, Vec3.f_82478_, -1, age, 10,
					mastered ? 24 : 16);
		}
		return true;
	}
}
