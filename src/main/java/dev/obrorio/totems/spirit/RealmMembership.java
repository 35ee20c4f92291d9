/*
 * Immutable exile record: membership lasts while the clock is below endsAt, and each derived copy
 * carries revision plus one. DURATION_TICKS is 280 ticks, which is 14 seconds at the standard 20
 * ticks per second.
 */
package dev.obrorio.totems.spirit;

import java.util.UUID;

/** Shared Spirit Realm membership record with explicit causal ordering metadata. */
public record RealmMembership(UUID banishment, long endsAt, boolean expelUsed, long revision) {

    public static final int DURATION_TICKS = 280;

    public boolean active(long now) {
        return now < endsAt;
    }

    public RealmMembership refresh(long now) {
        return new RealmMembership(banishment, now + DURATION_TICKS, expelUsed, revision + 1L);
    }

    public RealmMembership consumeExpel() {
        return new RealmMembership(banishment, endsAt, true, revision + 1L);
    }
}
