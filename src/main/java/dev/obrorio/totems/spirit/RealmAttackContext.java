/*
 * Scopes an attacking entity to the current thread while an action runs: run records the source
 * and whether it is spectral on the server, current and tainted read that frame, and the previous
 * frame is restored afterwards, even when the action throws.
 */
package dev.obrorio.totems.spirit;

import net.minecraft.world.entity.Entity;

public final class RealmAttackContext {
    private record Frame(Entity source, boolean realm) {}
    private static final ThreadLocal<Frame> CURRENT = new ThreadLocal<>();
    public static Entity current() { return CURRENT.get() == null ? null : CURRENT.get().source(); }
    public static boolean tainted() { return CURRENT.get() != null && CURRENT.get().realm(); }
    public static void run(Entity source, Runnable action) {
        Frame old = CURRENT.get();
        CURRENT.set(new Frame(source, source != null && !source.m_9236_().f_46443_
                && RealmAttribution.spectral(source)));
        try { action.run(); }
        finally { if (old == null) CURRENT.remove(); else CURRENT.set(old); }
    }
}
