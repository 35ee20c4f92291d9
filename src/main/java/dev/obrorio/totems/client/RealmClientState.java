/*
 * Tracks which entities are in the spectral realm, keyed by UUID, from revisioned sync packets.
 * Packets the sync order rejects are ignored. A remaining count of 0 removes the entry, and a
 * negative count means the entry never expires.
 */
package dev.obrorio.totems.client;

import dev.obrorio.totems.network.TotemNetwork;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.Entity;

public final class RealmClientState {
    private record View(int id, long ends, boolean exiled, boolean used) {}

    private static final Map<UUID, View> views = new HashMap<>();
    private static final RealmSyncOrder order = new RealmSyncOrder();

    public static void apply(TotemNetwork.RealmState state) {
        if (!order.accept(state.entity(), state.revision())) return;
        if (state.remainingTicks() == 0) views.remove(state.entity());
        else views.put(state.entity(), new View(state.entityId(),
                state.remainingTicks() < 0 ? Long.MAX_VALUE : ClientState.ticks + state.remainingTicks(),
                state.exiled(), state.expelUsed()));
    }

    public static boolean spectral(Entity entity) {
        View view = views.get(entity.m_20148_());
        // The stored numeric id must match, so an entry recorded for another entity id under the
        // same UUID does not count. Spectral holds through tick 139 in the example above.
        return view != null && view.id() == entity.m_19879_() && view.ends() > ClientState.ticks;
    }

    public static boolean exiled(Entity entity) {
        View view = views.get(entity.m_20148_());
        return spectral(entity) && view.exiled();
    }

    public static boolean expel(Entity entity) {
        View view = views.get(entity.m_20148_());
        // True only for a spectral, exiled entity whose expel has not been used.
        return exiled(entity) && !view.used();
    }

    public static void clear() { views.clear(); order.clear(); }
}
