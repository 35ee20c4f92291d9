/*
 * Decides which incoming Nightmare session updates to accept. It keeps the highest accepted
 * revision per session, a set of retired sessions, and a birth-time barrier. Calling world with a
 * different world or player object, compared by reference, retires every known session and raises
 * the barrier, so sessions born at or before that time are refused. newConnection wipes all of
 * this state.
 */
package dev.obrorio.totems.death;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class NightmareGate {
    private final Map<UUID, Long> revisions = new HashMap<>();
    private final Set<UUID> retired = new HashSet<>();
    private long barrier = -1, lastTime;
    private Object world, player;

    public void world(Object nextWorld, Object nextPlayer, long now) {
        // Uses the larger of the last and current time so the barrier never moves backward. The
        // first call only records the values.
        if (world != null && (world != nextWorld || player != nextPlayer)) reset(Math.max(lastTime, now));
        world = nextWorld;
        player = nextPlayer;
        lastTime = now;
    }

    // accepts only live, non-retired sessions born after the last reset, with a newer revision
    public boolean accept(UUID session, long revision, long birth, long end, long now) {
        // The default of -1 lets revision 0 be accepted first. The end <= now test refuses
        // sessions that have already expired.
        if (retired.contains(session) || birth <= barrier || end <= now || revision <= revisions.getOrDefault(session, -1L))
            return false;
        revisions.put(session, revision);
        return true;
    }

    public void retire(UUID session) {
        if (session != null) retired.add(session);
    }

    public void reset(long now) {
        retired.addAll(revisions.keySet());
        // Accepted revisions stay stored. Sessions born at or before now are refused even if they
        // are unknown.
        barrier = Math.max(barrier, now);
    }

    public void newConnection() {
        revisions.clear();
        retired.clear();
        barrier = -1;
        world = player = null;
        lastTime = 0;
    }
}
