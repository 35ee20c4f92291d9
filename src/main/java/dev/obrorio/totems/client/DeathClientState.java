/*
 * Keeps the death-ability states the client is showing, each with its arrival tick. Kinds 3 and 6
 * go in a list allowing several per owner. Kind 0 clears an owner, and other kinds keep one view
 * per owner and kind. Views expire once ticks since receipt reach remaining, pruned on each
 * views() call.
 */
package dev.obrorio.totems.client;

import dev.obrorio.totems.death.DeathNetwork;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DeathClientState {
public record View(DeathNetwork.State state, int received, int birth) {}
private static final Map<Long, View> VIEWS = new HashMap<>();
private static final List<View> SOULS = new ArrayList<>();

public static void accept(DeathNetwork.State s) {
	if (s.kind() == 0) { VIEWS.values().removeIf(v -> v.state.owner() == s.owner()); SOULS.removeIf(v -> v.state.owner() == s.owner()); return; }
	if (s.kind() == 6 || s.kind() == 3) {
		if (s.remaining() == 0) SOULS.removeIf(v -> v.state.owner() == s.owner() && v.state.kind() == s.kind());
		else SOULS.add(new View(s, ClientState.ticks, ClientState.ticks));
		return;
	}
	// Owner id shifted above the kind byte.
	long key = (long) s.owner() << 8 | s.kind();
	if (s.remaining() == 0) VIEWS.remove(key);
	else {
		var old = VIEWS.get(key);
		// A kind 2 update on the same live target keeps the old birth; received at 100 with 20
		// remaining, an update at 110 keeps it, one at 120 starts anew.
		int birth = s.kind() == 2 && old != null && old.state.target() == s.target()
				&& ClientState.ticks - old.received < old.state.remaining() ? old.birth : ClientState.ticks;
		VIEWS.put(key, new View(s, ClientState.ticks, birth));
	}
}
public static List<View> views() {
	VIEWS.values().removeIf(v -> ClientState.ticks - v.received >= v.state.remaining());
	SOULS.removeIf(v -> ClientState.ticks - v.received >= v.state.remaining());
	var all = new ArrayList<>(VIEWS.values());
	all.addAll(SOULS);
	return List.copyOf(all);
}

public static boolean active(int owner, int kind) {
	return views().stream().anyMatch(v -> v.state.owner() == owner && v.state.kind() == kind);
}

public static void clear() { VIEWS.clear(); SOULS.clear(); }
}
