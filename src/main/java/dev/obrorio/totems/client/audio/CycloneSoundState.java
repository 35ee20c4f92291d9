/*
 * Holds the latest cyclone sound request per source id, each with a short expiry, so a cyclone
 * that stops sending updates falls silent after 12 ticks. accept() refreshes or removes a request,
 * and views() prunes expired entries before returning a snapshot copy.
 */
package dev.obrorio.totems.client.audio;

import dev.obrorio.totems.client.ClientState;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.phys.Vec3;

/** Cyclone voice requests read by the client sound scenes. */
public final class CycloneSoundState {
	public record View(int source, Vec3 position, boolean spectral, int expiry) {
	}

	private static final Map<Integer, View> VOICES = new HashMap<>();

	/** Refresh or stop this cyclone's sound request. */
	public static void accept(int source, Vec3 at, boolean active, boolean spectral) {
		// An explicit inactive call stops the voice at once instead of waiting for the expiry.
		if (!active) VOICES.remove(source);
		else VOICES.put(source, new View(source, at, spectral, ClientState.ticks + 12));
	}

	public static List<View> views() {
		// Pruning happens only when views are read. A request accepted at tick 100 expires at 112,
		// is still returned at 112 and is dropped at 113.
		VOICES.values().removeIf(view -> view.expiry() < ClientState.ticks);
		return List.copyOf(VOICES.values());
	}

	public static void clear() {
		VOICES.clear();
	}

	private CycloneSoundState() {
	}
}
