/*
 * Runs a timed fire zone around a fixed center that the owner ticks until tick returns false,
 * which happens when the duration ends or the cast becomes invalid. Each tick adds eligible
 * entities in range and in the player's sight to a burning map. It then damages and ignites every
 * tracked entity through one shared cast and lets tracked entities recruit nearby visible ones.
 * The number of spreaders and the size of the map are both capped at 32, so the chain stays
 * bounded.
 */
package dev.obrorio.totems.fire;

import dev.obrorio.totems.element.ElementDamage;
import dev.obrorio.totems.element.ElementNetwork;
import dev.obrorio.totems.spirit.RealmIgnition;
import dev.obrorio.totems.state.Targeting;
import dev.obrorio.totems.state.TotemType;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Burning area around a point; each burning target spreads the fire up to two hops to targets it can see.
 */
public final class FireIgnition {
	/**
	 * depth is 0 for entities caught directly by the zone. until is the entity's own expiry, which
	 * is shorter for spread targets.
	 */
	private record Burning(LivingEntity target, int depth, long until) {
	}

	private final ElementDamage.Cast cast;
	private final Vec3 center;
	private final boolean mastered;
	private final float power;
	private final long until;
	private final long start;
	/**
	 * UUIDs that have already spread once; each entity spreads at most one time.
	 */
	private final Set<UUID> spread = new HashSet<>();
	private final Map<UUID, Burning> burning = new HashMap<>();

	public FireIgnition(ServerPlayer player, Vec3 center, boolean mastered, int heat) {
		this.cast = ElementDamage.begin(player, TotemType.FIRE);
		this.center = center;
		this.mastered = mastered;
		// Heat 50 gives power 1.5, which raises per-hit damage until the cap applied in tick.
		this.power = 1F + heat / 100F;
		this.start = player.m_9236_().m_46467_();
		// Mastery lengthens the zone from 160 to 240 ticks.
		this.until = start + (mastered ? 240 : 160);
	}

	public boolean tick(ServerPlayer player) {
		long now = player.m_9236_().m_46467_();
		if (now >= until || !ElementDamage.valid(player, cast)) {
			return false;
		}
		double radius = mastered ? 6 : 4;
		for (LivingEntity e : player.m_9236_().m_6443_(LivingEntity.class,
				new AABB(center, center).m_82377_(radius, 2, radius),
				candidate -> Targeting.eligible(player, candidate)
						&& candidate.m_20182_().m_82546_(center).m_165925_() <= radius * radius
						&& Math.abs(candidate.m_20186_() - center.f_82480_) < 3 && player.m_142582_(candidate))) {
			// putIfAbsent keeps an existing entry, so a spread target walking into the zone keeps
			// its depth and its shorter expiry.
			burning.putIfAbsent(e.m_20148_(), new Burning(e, 0, until));
		}
		// Iterates a copy because the loop both removes entries and adds spread targets.
		for (Burning b : List.copyOf(burning.values())) {
			LivingEntity e = b.target;
			if (e.m_9236_() != player.m_9236_() || e.m_213877_() || !e.m_6084_() || now >= b.until) {
				burning.remove(e.m_20148_());
				continue;
			}
			// Damage is min(cap, base * power): unmastered heat 0 gives 3, and heat 50 gives
			// min(4, 4.5) = 4; mastered heat 50 gives min(6, 6) = 6.
			if (ElementDamage.hit(player, cast, e, Math.min(mastered ? 6 : 4, (mastered ? 4 : 3) * power), 20)) {
				RealmIgnition.ignite(e, 2, player);
			}
			// Spreading runs only on ticks divisible by 20. spread.add is checked last, so an
			// entity is recorded only when it actually spreads.
			if (now % 20 == 0 && b.depth < 2 && spread.size() < 32 && spread.add(e.m_20148_())) {
				for (LivingEntity near : player.m_9236_().m_6443_(LivingEntity.class,
						e.m_20191_().m_82400_(3),
						candidate -> Targeting.eligible(player, candidate) && e.m_142582_(candidate))) {
					if (burning.size() >= 32) {
						break;
					}
					// Spread targets expire after 80 ticks or at the zone's end, whichever comes
					// first.
					burning.putIfAbsent(near.m_20148_(),
							new Burning(near, b.depth + 1, Math.min(until, now + 80)));
				}
			}
		}
		// Sends an update every fifth tick with the elapsed time and radius.
		if (now % 5 == 0) {
			ElementNetwork.send(player, 101, center, Vec3.f_82478_, -1, (int) (now - start),
					10, (float) radius);
		}
		return true;
	}
}
