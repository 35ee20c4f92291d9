/*
 * Immutable value pairing source and banishment ids with a revision.
 */
package dev.obrorio.totems.spirit;

import java.util.UUID;

public record RealmAttackMarker(UUID source, UUID banishment, long revision) {}
