/*
 * Counts uses of a limited burst ability. Up to limit uses are allowed, and each victim UUID at
 * most once per cycle. Spending the last charge starts a cooldown, after which uses and victims
 * reset. State is refreshed lazily from the time passed to each call, and save and restore carry
 * it between sessions.
 */
package dev.obrorio.totems.progression;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public final class BurstCharges {
    public record Saved(int used, long ready, List<UUID> victims) {}

    private final int limit;
    private final Set<UUID> victims = new HashSet<>();
    private int used;
    /**
     * -1 means no cooldown is running; otherwise this is the time at which charges refill.
     */
    private long ready = -1L;

    public BurstCharges(int limit) { this.limit = limit; }

    /**
     * With ready 50, the first call at 50 or later clears the uses and victims.
     */
    private void advance(long now) {
        if (ready >= 0 && now >= ready) {
            used = 0;
            ready = -1L;
            victims.clear();
        }
    }

    public int remaining(long now) { advance(now); return limit - used; }

    public boolean canUse(UUID victim, long now) {
        return remaining(now) > 0 && (victim == null || !victims.contains(victim));
    }

    public boolean use(UUID victim, long now, int cooldown) {
        if (!canUse(victim, now)) return false;
        if (victim != null) victims.add(victim);
        // For example, with limit 3 and cooldown 40, a third use at now 10 sets ready to 50.
        if (++used == limit) ready = now + cooldown;
        return true;
    }

    /**
     * A miss spends all charges at once and starts the cooldown.
     */
    public void miss(long now, int cooldown) { used = limit; ready = now + cooldown; }

    public void reduceCooldown(long now, int divisor) {
        if (divisor < 1) throw new IllegalArgumentException("Divisor");
        advance(now);
        // Divides the remaining time, rounding up; for example, ready 107 at now 100 with divisor
        // 2 gives 104.
        if (ready > now) ready = now + ((ready - now + divisor - 1) / divisor);
    }

    public void halveCooldown(long now) { reduceCooldown(now, 2); }

    public Saved save() { return new Saved(used, ready, List.copyOf(victims)); }

    public static BurstCharges restore(int limit, Saved saved) {
        BurstCharges charges = new BurstCharges(limit);
        // Saved uses are clamped to 0..limit, or below limit when no cooldown runs, in case the
        // limit changed; ready and victims are restored as saved.
        int cap = saved.ready < 0 ? limit - 1 : limit;
        charges.used = Math.max(0, Math.min(cap, saved.used));
        charges.ready = saved.ready;
        charges.victims.addAll(saved.victims);
        return charges;
    }
}
