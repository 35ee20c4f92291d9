/*
 * Holds the wisp timing and health rules: 80 ticks normally and 160 once mastered, a cooldown that
 * is ready once now reaches the stored tick, and return health of a quarter of maximum, clamped to
 * 1..maximum.
 */
package dev.obrorio.totems.death;

public final class DeathWispState {
    public static final int SHORT_DURATION = 80;
    public static final int MAX_DURATION = 160;
    public static int duration(boolean mastered) { return mastered ? MAX_DURATION : SHORT_DURATION; }
    public static float returnHealth(float maximum) { return Math.min(maximum, Math.max(1f, maximum * 0.25f)); }
    public static boolean ready(long now, long endsAt) { return now >= endsAt; }
    private DeathWispState() {}
}
