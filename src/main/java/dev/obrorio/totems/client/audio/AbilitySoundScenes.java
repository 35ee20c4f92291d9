/*
 * Each update pass rebuilds the looping ability voices from several client-side sources in turn:
 * timed visual effects, held element states, death states, cyclone requests, moving earth
 * formations, and submerged players. Every source goes through an audibility check that compares
 * the realm flag of the owner with that of the local listener. Each voice is refreshed through
 * AbilityAudioClient.loop with a per-call position, gain and pitch, and many of these scale with
 * the owner's capped speed. FIREBALL_LOADS is the only state carried between passes; it lets a
 * fresh fireball load restart its held voice.
 */
package dev.obrorio.totems.client.audio;

import dev.obrorio.totems.audio.AbilityCue;
import dev.obrorio.totems.audio.SustainedSoundPolicy;
import dev.obrorio.totems.client.ClientState;
import dev.obrorio.totems.client.CycloneClientState;
import dev.obrorio.totems.client.DeathClientState;
import dev.obrorio.totems.client.ElementClientState;
import dev.obrorio.totems.client.RealmClientState;
import dev.obrorio.totems.death.DeathNetwork;
import dev.obrorio.totems.earth.SurfaceMaterials;
import dev.obrorio.totems.element.ElementNetwork;
import dev.obrorio.totems.entity.EarthFormationEntity;
import dev.obrorio.totems.network.TotemNetwork;
import dev.obrorio.totems.water.DelugePhases;
import dev.obrorio.totems.water.FluidSwim;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/** Maps client state and network snapshots to sustained ability cue voices. */
final class AbilitySoundScenes {
	/** Last fireball load direction (z, x) per owner, used to detect a fresh load. */
	private static final Map<Integer, double[]> FIREBALL_LOADS = new HashMap<>();

	/**
	 * Drops the remembered fireball directions so the next pass cannot compare against stale
	 * values.
	 */
	static void clear() {
		FIREBALL_LOADS.clear();
	}

	private static boolean audible(Entity owner) {
		Minecraft client = Minecraft.m_91087_();
		LocalPlayer listener = client.f_91074_;
		// A null owner or a missing listener gives false, so callers can pass unresolved lookups
		// straight in. Owners in the other realm are silent.
		return owner != null && listener != null && RealmClientState.spectral(owner) == RealmClientState.spectral(listener);
	}

	private static float speed(Entity entity) {
		// Capped at 1.6 so the speed-based gain and pitch terms stay bounded. For example, with
		// speed 1.6, AIR_FLIGHT gain is 0.35 + 1.6 × 0.45 = 1.07.
		return (float) Math.min(1.6, entity.m_20184_().m_82553_());
	}

	private static void voice(int id, AbilityCue cue, Vec3 position, float gain, float pitch) {
		AbilityAudioClient.loop(id, cue, position, gain, pitch);
	}

	/** Refresh all held and sustained cue voices from the current client state. */
	static void update() {
		Minecraft client = Minecraft.m_91087_();
		for (ClientState.Visual visual : ClientState.visuals) {
			TotemNetwork.Effect effect = visual.effect();
			// Only visuals whose expiry is before the current tick are skipped, so a visual still
			// sounds on its expiry tick.
			if (visual.expiry() < ClientState.ticks) continue;
			Entity owner = client.f_91073_.m_6815_(effect.source());
			if (!audible(owner)) continue;
			float speed = speed(owner);
			switch (effect.kind()) {
				case 1 -> {
					// Picks the soft cue when the first matching kind-1 formation owned by this
					// entity, within the grown box, has a soft surf material. With no such
					// formation the hard cue is used.
					boolean soft = client.f_91073_.m_6443_(EarthFormationEntity.class, owner.m_20191_().m_82400_(4.0),
						formation -> formation.kind() == 1 && owner.m_20148_().equals(formation.ownerId()))
						.stream().findFirst().map(formation -> SurfaceMaterials.soft(formation.surfMaterial())).orElse(false);
					voice(effect.source(), soft ? AbilityCue.EARTH_SURF_SOFT : AbilityCue.EARTH_SURF, owner.m_20182_(), 0.6F + speed * 0.2F, 0.95F + speed * 0.06F);
				}
				// This voice is keyed by the integer part of the effect direction's x component
				// rather than by the source id; the same applies to the kind 4 case.
				case 60 -> voice((int) effect.direction().f_82479_, AbilityCue.WIND_GRASP, effect.origin(), 0.8F, 1.0F);
				case 62 -> {
					// Flight is not voiced while a cyclone state exists for this source.
					if (CycloneClientState.get(effect.source()) == null) {
						voice(effect.source(), AbilityCue.AIR_FLIGHT, owner.m_20182_().m_82520_(0, 1, 0), 0.35F + speed * 0.45F, 0.85F + speed * 0.22F);
					}
				}
				case 63 -> voice(effect.source(), AbilityCue.VACUUM_FIELD, effect.origin(), 0.85F, 0.9F);
				case 4 -> voice((int) effect.direction().f_82479_, AbilityCue.ROOT_TENSION, effect.origin(), 0.4F, 1.0F);
				case 10 -> {
					if ((int) effect.direction().f_82479_ == 2) {
						voice(effect.source(), AbilityCue.PACK_RUSH_BREATH, owner.m_20182_().m_82520_(0, 1, 0), 0.7F + speed * 0.1F, 0.92F + speed * 0.08F);
					}
				}
				case 67 -> {
					Entity target = client.f_91073_.m_6815_((int) effect.direction().f_82479_);
					if (target != null) {
						// Keyed and placed on the target entity, not on the owner, and skipped
						// when the target id does not resolve.
						voice(target.m_19879_(), AbilityCue.SUFFOCATION, target.m_20182_().m_82520_(0, target.m_20206_() * 0.65, 0), 0.75F, 1.0F);
					}
				}
				default -> { }
			}
		}
		HashSet<Integer> heldOwners = new HashSet<>();
		for (ElementClientState.View view : ElementClientState.views()) {
			ElementNetwork.ElementState state = view.state();
			Entity owner = client.f_91073_.m_6815_(state.owner());
			if (!audible(owner)) continue;
			float speed = speed(owner);
			// Ticks since the view started, used to gate and shape the time-windowed voices below.
			int age = ClientState.ticks - view.start();
			switch (state.kind()) {
				case 100 -> {
					if (age >= 6) voice(state.owner(), AbilityCue.FLAME_TORRENT, owner.m_20182_().m_82520_(0, 1.2, 0), 0.85F, 1.0F);
				}
				case 104 -> {
					if (age <= 65) {
						// Place the voice on the growing ring's edge nearest the listener.
						Vec3 towardListener = client.f_91074_.m_20182_().m_82546_(state.origin()).m_82542_(1, 0, 1);
						// Two fallbacks keep the vector used for placement away from zero when the
						// listener stands at the origin horizontally.
						if (towardListener.m_165925_() < 0.0001) towardListener = owner.m_20154_().m_82542_(1, 0, 1);
						if (towardListener.m_165925_() < 0.0001) towardListener = new Vec3(0, 0, 1);
						// The radius grows linearly to the full scale over 60 ticks, and the voice
						// stops after age 65. For example, with scale 10 at age 30 the radius is
						// 5.
						double radius = state.scale() * Math.min(1.0F, age / 60.0F);
						Vec3 front = state.origin().m_82549_(towardListener.m_82541_().m_82490_(radius));
						voice(state.owner(), AbilityCue.INFERNO_RELEASE, front, 0.9F, 1.0F);
					}
				}
				case 111 -> {
					// Recorded so the cleanup after this loop keeps only owners that are still
					// loading a fireball.
					heldOwners.add(state.owner());
					double[] previous = FIREBALL_LOADS.put(state.owner(), new double[] {state.direction().f_82481_, state.direction().f_82479_});
					// A restart needs a previous entry, so the first pass after a load appears
					// never restarts the voice.
					if (previous != null && SustainedSoundPolicy.newFireballLoad(previous[0], previous[1], state.direction().f_82481_, state.direction().f_82479_)) {
						AbilityAudioClient.restart(state.owner(), AbilityCue.FIREBALL_HOLD);
					}
					voice(state.owner(), AbilityCue.FIREBALL_HOLD, state.origin(), 0.75F, 1.0F);
				}
				case 202 -> voice(state.owner(), AbilityCue.CURRENT_RIDE, owner.m_20182_(), 0.6F + speed * 0.25F, 0.85F + speed * 0.2F);
				case 203 -> voice(state.owner(), client.f_91074_ != null && owner.m_5842_() ? AbilityCue.FLUID_SWIM : AbilityCue.FLUID_BODY, owner.m_20182_(), 0.25F + speed * 0.5F, 1.0F + speed * 0.15F);
				case 108 -> voice(state.owner(), AbilityCue.BLAST_FLIGHT, owner.m_20182_().m_82520_(0, 0.2, 0), 0.65F + speed * 0.12F, 1.0F);
				case 109 -> voice(state.owner(), AbilityCue.HEAT_WAVE, state.origin(), 0.9F, 1.0F);
				case 201 -> {
					// Sounds only from age 6 through age 24, inclusive.
					if (age >= 6 && age <= 24) voice(state.owner(), AbilityCue.GEYSER_SURGE, state.origin(), 1.0F, 1.0F);
				}
				case 204 -> {
					// The center advances 0.5 per tick along the direction and stops at 20,
					// reached at age 40.
					Vec3 center = state.origin().m_82549_(state.direction().m_82490_(Math.min(20, age * 0.5)));
					// The phase bounds are checked in order, so each age picks one cue; from
					// DelugePhases.SHATTER on there is no voice.
					if (age < DelugePhases.WAVE) voice(state.owner(), AbilityCue.TSUNAMI_WAVE, center, 1.0F, 0.9F);
					else if (age < DelugePhases.FREEZE) voice(state.owner(), AbilityCue.TSUNAMI_POOL, center, 0.8F, 1.0F);
					else if (age < DelugePhases.SHATTER) voice(state.owner(), AbilityCue.TSUNAMI_FREEZE, center, 1.0F, 1.0F);
				}
				default -> { }
			}
		}
		// Forgets owners with no held fireball this pass, so a later load starts again without a
		// previous direction.
		FIREBALL_LOADS.keySet().retainAll(heldOwners);
		for (DeathClientState.View view : DeathClientState.views()) {
			DeathNetwork.State state = view.state();
			Entity owner = client.f_91073_.m_6815_(state.owner());
			if (!audible(owner)) continue;
			if (state.kind() == 2) voice(state.owner(), AbilityCue.TELEKINESIS, state.origin(), 0.75F, 1.0F);
			if (state.kind() == 5) voice(state.owner(), AbilityCue.VEIL_LOOP, state.origin(), 0.7F, 1.0F);
		}
		for (CycloneSoundState.View view : CycloneSoundState.views()) {
			// Realm is compared using the spectral flag stored with the request, because a request
			// carries no entity to pass to audible().
			if (RealmClientState.spectral(client.f_91074_) == view.spectral()) voice(view.source(), AbilityCue.CYCLONE, view.position(), 0.95F, 1.0F);
		}
		// Nearest moving formation per owner.
		HashMap<UUID, EarthFormationEntity> moving = new HashMap<>();
		for (Entity entity : client.f_91073_.m_104735_()) {
			if (entity instanceof EarthFormationEntity formation && formation.terrainMoving() && formation.ownerId() != null) {
				EarthFormationEntity old = moving.get(formation.ownerId());
				if (old == null || formation.m_20280_(client.f_91074_) < old.m_20280_(client.f_91074_)) moving.put(formation.ownerId(), formation);
			}
		}
		// The owner is looked up as a player by UUID. A missing player is null, and audible()
		// rejects it.
		moving.forEach((uuid, formation) -> {
			Player player = client.f_91073_.m_46003_(uuid);
			if (audible(player)) voice(player.m_19879_(), SurfaceMaterials.soft(formation.surfMaterial()) ? AbilityCue.ALTER_EARTH_MOTION_SOFT : AbilityCue.ALTER_EARTH_MOTION, formation.m_20182_(), 0.8F, 1.0F);
		});
		for (AbstractClientPlayer player : client.f_91073_.m_6907_()) {
			// Runs for every audible submerged player, independently of any fluid element state
			// handled above.
			if (!audible(player) || !FluidSwim.submerged(player)) continue;
			voice(player.m_19879_(), AbilityCue.FLUID_SWIM, player.m_20182_(), 0.35F + speed(player) * 0.3F, 1.0F + speed(player) * 0.2F);
		}
	}

	private AbilitySoundScenes() {
	}
}
