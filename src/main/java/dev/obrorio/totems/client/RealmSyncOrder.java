/*
 * Keeps the newest revision seen for each wearer and refuses any update older than it.
 */
package dev.obrorio.totems.client;

import java.util.UUID;

public final class RealmSyncOrder {
    private final java.util.Map<UUID, Long> revisions = new java.util.HashMap<>();

    public boolean accept(UUID wearer, long revision) {
        // Equal revisions still pass; an unseen wearer defaults to -1, so any revision of 0 or
        // more is accepted.
        if (revision < revisions.getOrDefault(wearer, -1L)) return false;
        revisions.put(wearer, revision);
        return true;
    }

    public void clear() {
        revisions.clear();
    }
}
