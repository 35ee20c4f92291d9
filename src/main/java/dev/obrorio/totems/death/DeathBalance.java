/*
 * Fixed tick durations and damage values for death abilities, where mastery doubles the blast
 * damage and raises the haunt pulse from 3 to 5.
 */
package dev.obrorio.totems.death;

public final class DeathBalance {
    public static final int NIGHTMARE_TICKS = 200;
    public static final int HAUNT_TICKS = 400;
    public static final int SOUL_EXTENSION_TICKS = 100;
    public static float blastDamage(boolean mastered) { return mastered ? 18f : 9f; }
    public static float hauntPulse(boolean mastered) { return mastered ? 5f : 3f; }
    private DeathBalance() {}
}
