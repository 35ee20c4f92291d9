/*
 * Decides whether ability sounds are muted, mapping each AbilityCue to a (totem, row) group and
 * reading the mute flag from a preview layout when one is set, else from HudLayoutStore. It also
 * turns HUD labels and element ids into ability or sound rows, and toggles mutes across a
 * selection as one action. The preview layout and the change callback are static state shared by
 * every read, so setting a preview changes every later mute check until it is cleared with null.
 */
package dev.obrorio.totems.client.audio;

import dev.obrorio.totems.audio.AbilityCue;
import dev.obrorio.totems.client.HudLayout;
import dev.obrorio.totems.client.HudLayoutStore;
import dev.obrorio.totems.state.TotemType;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

/** Client ability muting and HUD key recovery. */
public final class AbilityMutes {
	/** Cue ability mute target. */
	public record Group(TotemType type, String row) {
	}

	/**
	 * Holds exactly one listener, which starts as a no-op so preview() can run it before any
	 * callback is registered.
	 */
	private static Runnable onChanged = () -> {};
	/**
	 * Null means no preview is active, and mute reads fall through to HudLayoutStore.get().
	 */
	private static HudLayout preview;

	/** Callback run whenever the preview layout changes. */
	public static void onChanged(Runnable callback) {
		// Replaces the single stored listener rather than adding another, and a null callback is
		// rejected here instead of failing later inside preview().
		onChanged = Objects.requireNonNull(callback);
	}

	/** Apply a preview layout to mute reads and notify the change callback. */
	public static void preview(HudLayout layout) {
		// Passing null ends the preview, and the callback still runs so listeners see the return
		// to the stored layout.
		preview = layout;
		onChanged.run();
	}

	/** Mute read by ability row. */
	public static boolean mutedAbility(TotemType type, String ability) {
		// Unlike muted(AbilityCue), this reads the row name directly, so it does not go through
		// the cue-to-group mapping.
		return (preview == null ? HudLayoutStore.get() : preview).muted(type, ability);
	}

	/** Live mute read; preview shares this call path. */
	public static boolean muted(AbilityCue cue) {
		return muted(preview == null ? HudLayoutStore.get() : preview, cue);
	}

	/**
	 * A cue with no group, such as SOUL_PICKUP or DEATH_WISP, is never muted whatever the layout
	 * holds.
	 */
	public static boolean muted(HudLayout layout, AbilityCue cue) {
		Group group = group(cue);
		return group != null && layout.muted(group.type(), group.row());
	}

	/** One row linked to cue. */
	public static Group group(AbilityCue cue) {
		// Returning here matters because a switch on a null enum would throw.
		if (cue == null) return null;
		return switch (cue) {
			case CLAW_STRIKE -> new Group(TotemType.SPIRIT, "claw_strike");
			case TALON_STRIKE -> new Group(TotemType.SPIRIT, "talon_strike");
			case TENTACLE_LASH -> new Group(TotemType.SPIRIT, "tentacle_lash");
			case HOWL -> new Group(TotemType.SPIRIT, "howl");
			case WING_BUFFET -> new Group(TotemType.SPIRIT, "wing_buffet");
			case INK_VEIL -> new Group(TotemType.SPIRIT, "ink_veil");
			// Several cues share one row, so muting a row silences each cue listed for it, for
			// example both PACK_RUSH and PACK_RUSH_BREATH.
			case PACK_RUSH, PACK_RUSH_BREATH -> new Group(TotemType.SPIRIT, "pack_rush");
			case SPIRIT_FLAP, SPIRAL_FLAP -> new Group(TotemType.SPIRIT, "spirit_flight");
			case JET_CONTACT -> new Group(TotemType.SPIRIT, "jet_surge");
			case PACK_HUNT -> new Group(TotemType.SPIRIT, "pack_hunt");
			case SKY_SIGHT -> new Group(TotemType.SPIRIT, "sky_sight");
			case GRASP -> new Group(TotemType.SPIRIT, "grasp");
			case EXILE, EXPEL -> new Group(TotemType.SPIRIT, "exile");
			case ALTER_EARTH, LOWER_EARTH, ALTER_EARTH_MOTION, ALTER_EARTH_MOTION_SOFT -> new Group(TotemType.EARTH, "alter_earth");
			case BOULDER_LIFT, BOULDER_LOAD_SOFT, BOULDER_THROW, BOULDER_IMPACT -> new Group(TotemType.EARTH, "boulder_grip");
			case PEBBLE_LOAD, PEBBLE_LOAD_SOFT, PEBBLE_SHOT, PEBBLE_IMPACT -> new Group(TotemType.EARTH, "pebble_barrage");
			case EARTH_SURF, EARTH_SURF_SOFT, EARTH_SURGE -> new Group(TotemType.EARTH, "earth_surf");
			case LIVING_ROOTS, ROOT_TENSION -> new Group(TotemType.EARTH, "living_roots");
			case CITADEL -> new Group(TotemType.EARTH, "citadel");
			case AIR_BLAST -> new Group(TotemType.AIR, "air_blast");
			case SUFFOCATION -> new Group(TotemType.AIR, "suffocation");
			case WIND_GRASP -> new Group(TotemType.AIR, "wind_grasp");
			case AIR_FLIGHT -> new Group(TotemType.AIR, "flight");
			case VACUUM_FIELD -> new Group(TotemType.AIR, "vacuum_field");
			case CYCLONE -> new Group(TotemType.AIR, "cyclone");
			case FIREBALL_LOAD, FIREBALL_HOLD, FIREBALL_SHOT, FIREBALL_IMPACT -> new Group(TotemType.FIRE, "fireball");
			case FLAME_TORRENT -> new Group(TotemType.FIRE, "flame_torrent");
			case IGNITE -> new Group(TotemType.FIRE, "ignite");
			case HEAT_WAVE -> new Group(TotemType.FIRE, "heat_wave");
			case BLAST_BURST, BLAST_FLIGHT, BLAST_STOP, BLAST_BOOST -> new Group(TotemType.FIRE, "blast_launch");
			case CONSUME_FLAME -> new Group(TotemType.FIRE, "consume_flame");
			case INFERNO_RELEASE -> new Group(TotemType.FIRE, "inferno_release");
			case WATER_BLAST_LOAD, WATER_BLAST_SHOT, WATER_BLAST_IMPACT -> new Group(TotemType.WATER, "water_blast");
			case ICE_SHARDS, ICE_IMPACT -> new Group(TotemType.WATER, "ice_shards");
			case GEYSER, GEYSER_SURGE -> new Group(TotemType.WATER, "geyser");
			case CURRENT_RIDE, CURRENT_SURGE, CURRENT_JUMP -> new Group(TotemType.WATER, "current_ride");
			case FLUID_ENTER, FLUID_BODY, FLUID_SPREAD, FLUID_REFORM, FLUID_EXIT, FLUID_SWIM -> new Group(TotemType.WATER, "fluid_body");
			case TSUNAMI_WAVE, TSUNAMI_POOL, TSUNAMI_FREEZE, TSUNAMI_SHATTER -> new Group(TotemType.WATER, "tsunami_cage");
			case DEATH_BLAST -> new Group(TotemType.DEATH, "telekinetic_blast");
			case TELEKINESIS, TELEKINESIS_THROW -> new Group(TotemType.DEATH, "telekinesis");
			case NIGHTMARE_RISE, NIGHTMARE_SINK -> new Group(TotemType.DEATH, "nightmare");
			case DEATH_STEP -> new Group(TotemType.DEATH, "death_step");
			case HAUNT_RISE, HAUNT_SINK -> new Group(TotemType.DEATH, "haunt");
			case VEIL_OPEN, VEIL_LOOP, VEIL_CLOSE -> new Group(TotemType.DEATH, "open_the_veil");
			// These cues have no row, so no layout setting can mute them.
			case SOUL_PICKUP, DEATH_WISP -> null;
		};
	}

	/** True when ability belongs to totem. */
	public static boolean valid(TotemType type, String ability) {
		// Scans every cue on each call, so a row counts as valid only if some cue maps to it under
		// this exact totem; a null type or a null ability gives false.
		return ability != null && Arrays.stream(AbilityCue.values())
			.map(AbilityMutes::group)
			.anyMatch(group -> group != null && group.type() == type && group.row().equals(ability));
	}

	/** Resolve a HUD label to an ability id. */
	public static String ability(TotemType type, String label) {
		if (label == null) return null;
		String text = label.toLowerCase(Locale.ROOT).trim();
		// Drops a bracketed prefix up to the first ']'. If there is no ']', indexOf gives -1 and
		// substring(0) keeps the whole text.
		if (text.startsWith("[")) text = text.substring(text.indexOf(']') + 1).trim();
		// The label text says "expel" but the SPIRIT row is named "exile", so the prefix match
		// below would miss it without this case.
		if (type == TotemType.SPIRIT && text.startsWith("expel")) return "exile";
		String finalText = text;
		// Compares rows with underscores turned into spaces as prefixes of the label and keeps the
		// longest match. For example, SPIRIT with "[R] Pack Rush II" becomes "pack rush ii", which
		// starts with "pack rush" and returns "pack_rush". A label that matches no row returns
		// null.
		return Arrays.stream(AbilityCue.values())
			.map(AbilityMutes::group)
			.filter(Objects::nonNull)
			.filter(group -> group.type() == type)
			.map(Group::row)
			.distinct()
			.filter(ability -> finalText.startsWith(ability.replace('_', ' ')))
			.max(Comparator.comparingInt(String::length))
			.orElse(null);
	}

	/** Resolve a HUD element id to its sound row for this totem, or null. */
	public static String row(TotemType type, String id) {
		// Ids that are already sound rows pass through unchanged, and this check comes before the
		// null checks, so it holds even when type is null.
		if (HudLayout.soundRow(id)) return id;
		if (type == null || id == null) return null;
		return switch (id) {
			// The same "capture" element feeds a different action row per totem: AIR gives
			// "action.secondary", DEATH "action.primary", SPIRIT "action.special", and any other
			// totem gives null.
			case "capture" -> switch (type) { case AIR -> "action.secondary"; case DEATH -> "action.primary"; case SPIRIT -> "action.special"; default -> null; };
			case "projectiles" -> type == TotemType.FIRE || type == TotemType.WATER ? "action.primary" : null;
			case "fluid.time" -> type == TotemType.WATER ? "action.special" : null;
			case "charge.fire_boost" -> type == TotemType.FIRE ? "action.mobility" : null;
			case "charge.surf_wave" -> type == TotemType.EARTH ? "action.mobility" : null;
			case "charge.pounce", "charge.spiral", "movement.0", "movement.1" ->
				type == TotemType.SPIRIT || type == TotemType.AIR ? "action.mobility" : null;
			case "hint.water_wave" -> type == TotemType.WATER ? "action.mobility" : null;
			// This is the only mapped id that resolves for every non-null totem.
			case "ultimate.time" -> "action.ultimate";
			default -> null;
		};
	}

	/** Ability tied to a fixed HUD element for this totem, or null. */
	public static String fixedAbility(TotemType type, String id) {
		if (type == null || id == null) return null;
		return switch (id) {
			// Names the ability a fixed HUD element stands for, whereas row() names its action
			// row. For example, "capture" gives "grasp" for SPIRIT and "wind_grasp" for AIR.
			case "capture" -> switch (type) { case SPIRIT -> "grasp"; case DEATH -> "telekinesis"; case AIR -> "wind_grasp"; default -> null; };
			case "charge.spiral" -> type == TotemType.SPIRIT ? "spirit_flight" : null;
			case "charge.pounce" -> type == TotemType.SPIRIT ? "pack_rush" : null;
			case "hint.climb" -> type == TotemType.SPIRIT ? "jet_surge" : null;
			case "charge.fire_boost" -> type == TotemType.FIRE ? "blast_launch" : null;
			case "fluid.time" -> type == TotemType.WATER ? "fluid_body" : null;
			case "charge.surf_wave" -> type == TotemType.EARTH ? "earth_surf" : null;
			case "hint.water_wave" -> type == TotemType.WATER ? "current_ride" : null;
			case "projectiles" -> type == TotemType.FIRE ? "fireball" : type == TotemType.WATER ? "water_blast" : null;
			// Both movement slots share one ability per totem: "flight" for AIR and
			// "spirit_flight" for SPIRIT.
			case "movement.0", "movement.1" -> type == TotemType.AIR ? "flight"
				: type == TotemType.SPIRIT ? "spirit_flight" : null;
			default -> null;
		};
	}

	/** True when at least one selected row is valid and none of the valid ones is muted yet. */
	public static boolean shouldMute(HudLayout layout, TotemType type, Collection<String> ids) {
		// Ids that are not valid rows for this totem are dropped. An empty or all-invalid
		// selection therefore gives false.
		Set<String> rows = ids.stream().filter(id -> valid(type, id)).collect(Collectors.toSet());
		// Any muted row in the selection makes the result false, so a mixed selection is unmuted
		// rather than muted.
		return !rows.isEmpty() && rows.stream().noneMatch(id -> layout.muted(type, id));
	}

	/** Toggle as one action. */
	public static void toggle(HudLayout layout, TotemType type, Collection<String> ids) {
		// The target value is computed once, before any writes, so every row gets the same value.
		// For example, with rows a (muted) and b (unmuted), shouldMute is false and both end up
		// unmuted.
		boolean mute = shouldMute(layout, type, ids);
		// Invalid ids are filtered again here, so only rows shouldMute considered are written.
		// Duplicate ids collapse in the set, so each row is written once.
		for (String id : ids.stream().filter(id -> valid(type, id)).collect(Collectors.toSet())) layout.muted(type, id, mute);
	}

	private AbilityMutes() {
	}
}
