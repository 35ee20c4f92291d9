/*
 * Keeps the latest cyclone state per source and eases its drawn center from the old position to
 * the new base over three ticks. Each update lives ten ticks unless refreshed, and get() drops
 * expired views when asked. A negative stage removes a view only if its cast matches.
 */
package dev.obrorio.totems.client;

import dev.obrorio.totems.network.TotemNetwork;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.phys.Vec3;

public final class CycloneClientState {
public record View(TotemNetwork.CycloneState state, Vec3 previous, int birth, int expiry) {
	public Vec3 center(float partial) {
		// Birth 100 at ticks 101 with partial .5 gives fraction .5; from tick 103 the center sits
		// on the base.
		return previous.m_165921_(state.base(), Math.min(1.0, (ClientState.ticks + partial - birth) / 3.0));
	}
}
public static final Map<Integer, View> VIEWS = new HashMap<>();
public static void accept(TotemNetwork.CycloneState value) {
	var old = VIEWS.get(value.source());
	if (value.stage() < 0) {
		if (old != null && old.state.cast().equals(value.cast())) VIEWS.remove(value.source());
		return;
	}
	VIEWS.put(value.source(), new View(value, old != null && old.state.cast().equals(value.cast())
			? old.center(0F) : value.base(), ClientState.ticks, ClientState.ticks + 10));
}
public static View get(int id) {
	var v = VIEWS.get(id);
	if (v != null && v.expiry < ClientState.ticks) {
		VIEWS.remove(id);
		return null;
	}
	return v;
}
public static void clear() { VIEWS.clear(); }
}
