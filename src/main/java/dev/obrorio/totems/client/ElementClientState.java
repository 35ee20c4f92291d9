package dev.obrorio.totems.client;

import dev.obrorio.totems.element.ElementNetwork;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.phys.Vec3;

/** Client copy of the element conditions received from the server. */
public final class ElementClientState {
    public record View(ElementNetwork.ElementState state, int start, int expiry) {}

    /** (owner, kind) — placed kinds also key by their origin; everything else holds
     *  one condition per (owner, kind) so a re-cast replaces it. */
    private record Key(int owner, int kind, Vec3 place) {}
    private static final Map<Key, View> STATES = new HashMap<>();

    public static void accept(ElementNetwork.ElementState s) {
        // Kind 0 drops every condition of that owner, placed or not.
        if (s.kind() == 0) {
            STATES.keySet().removeIf(k -> k.owner == s.owner());
            return;
        }
        // Remaining 0 removes every entry of that owner and kind, across all placed origins.
        if (s.remaining() == 0) {
            STATES.keySet().removeIf(k -> k.owner == s.owner() && k.kind == s.kind());
            return;
        }
        // Only these kinds key by origin; all others share the fixed Vec3.f_82478_ place, so a
        // re-cast overwrites the earlier entry.
        boolean placed = s.kind() == 101 || s.kind() == 103 || s.kind() == 105 || s.kind() == 110;
        // Start is backdated by the age: ticks 500, age 20 and remaining 60 give start 480 and
        // expiry 560.
        STATES.put(new Key(s.owner(), s.kind(), placed ? s.origin() : Vec3.f_82478_),
                new View(s, ClientState.ticks - s.age(), ClientState.ticks + s.remaining()));
        // Past 512 entries the whole map is dropped rather than trimmed.
        if (STATES.size() > 512) STATES.clear();
    }

    public static List<View> views() {
        // Expired entries are purged on every read; an expiry equal to the current tick is still
        // live.
        STATES.values().removeIf(v -> v.expiry < ClientState.ticks);
        return List.copyOf(STATES.values());
    }

    public static boolean active(int owner, int kind) {
        STATES.values().removeIf(v -> v.expiry < ClientState.ticks);
        for (View v : STATES.values()) if (v.state.owner() == owner && v.state.kind() == kind) return true;
        return false;
    }

    /** The live view of this (owner, kind), or null. */
    public static View find(int owner, int kind) {
        STATES.values().removeIf(v -> v.expiry < ClientState.ticks);
        for (View v : STATES.values()) if (v.state.owner() == owner && v.state.kind() == kind) return v;
        return null;
    }

    public static void clear() { STATES.clear(); }

    private ElementClientState() {}
}
