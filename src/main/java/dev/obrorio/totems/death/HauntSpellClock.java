/*
 * Interface exposing two integer readings, a warmup and a next-attack value.
 */
package dev.obrorio.totems.death;

public interface HauntSpellClock {
    int hauntWarmup();

    int hauntNextAttack();
}
