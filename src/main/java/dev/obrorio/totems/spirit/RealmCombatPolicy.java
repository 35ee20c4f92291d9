/*
 * Decides whether a hit is permitted from four flags. Spectral attacks and exiled attackers are
 * always refused, and an exiled victim may be hit only by an active spirit player.
 */
package dev.obrorio.totems.spirit;

/** Pure deny-by-default combat predicate. */
public final class RealmCombatPolicy {

    public static boolean allows(boolean spectralAttack, boolean exiledAttacker, boolean exiledVictim,
            boolean activeSpiritPlayer) {
        return !spectralAttack && !exiledAttacker && (!exiledVictim || activeSpiritPlayer);
    }

    private RealmCombatPolicy() {
    }
}
