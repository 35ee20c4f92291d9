/*
 * Keeps a bank of three Blast charges: tap first runs advance to refill charges that are due, then
 * spends one on a fresh sprint press and opens a 30-tick active window. Refills come one per
 * RECOVERY_TICKS.
 */
package dev.obrorio.totems.fire;

public final class BlastBoost {
    public static final int RECOVERY_TICKS = 54;

    private int remaining = 3;
    private boolean down;
    private long until;
    private long nextRecovery;

    public static boolean inputDue(int tick, boolean sprint, boolean previous) {
        return (tick & 1) == 0 || sprint != previous;
    }

    public int remaining() {
        return remaining;
    }

    public boolean active(long now) {
        return now < until;
    }

    public boolean available(boolean sprint, boolean mastered) {
        return sprint && !down && mastered && remaining > 0;
    }

    public void advance(long now) {
        while (remaining < 3 && now >= nextRecovery) {
            remaining++;
            if (remaining < 3) {
                nextRecovery += RECOVERY_TICKS;
            } else {
                nextRecovery = 0L;
            }
        }
    }

    /// Ticks until the next Blast charge recovers; zero while the bank is full.
    public int recharge(long now) {
        return remaining == 3 ? 0 : (int) Math.max(0L, nextRecovery - now);
    }

    public boolean tap(boolean sprint, boolean mastered, long now) {
        advance(now);
        boolean fire = available(sprint, mastered);
        // Recording sprint as down makes a held key fire only once, since available fails until
        // sprint is released.
        down = sprint;
        if (fire) {
            // The recovery clock starts only when a full bank is spent from; spending all three at
            // tick 100 refills at 154, 208 and 262.
            if (remaining == 3) {
                nextRecovery = now + RECOVERY_TICKS;
            }
            remaining--;
            until = now + 30L;
        }
        return fire;
    }
}
