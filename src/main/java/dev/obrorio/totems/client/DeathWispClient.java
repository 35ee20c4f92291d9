/*
 * Tracks on the client which players have a live wisp state, fed by DeathWispNetwork.State
 * messages. accept stores, per player UUID, the latest revision and the client tick at which it
 * lapses, and active answers from that map. Every call first runs context, which drops all entries
 * and DeathWispRenderer's data whenever the level or connection object changes.
 */
package dev.obrorio.totems.client;

import dev.obrorio.totems.client.render.DeathWispRenderer;
import dev.obrorio.totems.death.DeathWispNetwork;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

public final class DeathWispClient {
    /**
     * expires is an absolute ClientState.ticks value.
     */
    private record View(long revision, int expires) {}
    private static final Map<UUID, View> VIEWS = new HashMap<>();
    /**
     * Held as Object only for the identity comparison in context.
     */
    private static Object level;
    private static Object connection;

    public static void context() {
        Minecraft mc = Minecraft.m_91087_();
        if (level != mc.f_91073_ || connection != mc.m_91403_()) {
            VIEWS.clear();
            DeathWispRenderer.clear();
            level = mc.f_91073_;
            connection = mc.m_91403_();
        }
    }

    public static void accept(DeathWispNetwork.State state) {
        context();
        Minecraft mc = Minecraft.m_91087_();
        // States for a dimension other than the current level's are dropped.
        if (mc.f_91073_ == null || !mc.f_91073_.m_46472_().m_135782_().toString().equals(state.dimension())) {
            return;
        }
        View old = VIEWS.get(state.player());
        // Older or equal revisions are ignored, so a late packet cannot roll back a newer one, and
        // a repeat of the same revision does not extend the expiry.
        if (old == null || state.revision() > old.revision) {
            VIEWS.put(state.player(), new View(state.revision(), ClientState.ticks + state.remaining()));
        }
    }

    public static boolean active(Entity entity) {
        context();
        View view = entity == null ? null : VIEWS.get(entity.m_20148_());
        // A null entity or an unknown UUID is inactive; an entry lapses once ticks reach expires.
        return view != null && view.expires > ClientState.ticks;
    }

    private DeathWispClient() {}
}
