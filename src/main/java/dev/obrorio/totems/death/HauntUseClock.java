/*
 * Interface with one no-argument callback for implementers to define.
 */
package dev.obrorio.totems.death;

public interface HauntUseClock {
    void hauntAdvanceWeaponUse();
}
