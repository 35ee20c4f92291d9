/*
 * Keeps per-totem-type energy and per-action cooldowns in arrays indexed by TotemType and Action
 * ordinals, with every time stored as an absolute tick. Spending starts a regeneration delay, tick
 * regenerates energy, and snapshot and restore convert absolute ticks to remaining durations so
 * state can move onto another clock.
 */
package dev.obrorio.totems.state;

import java.util.Arrays;

public final class ResourceLedger {
    /**
     * Rows are per type, 10 columns: energy, regeneration delay left, suspension left, then one
     * remaining cooldown per Action ordinal.
     */
    public record Snapshot(double[][] values) {}
    private final double[] energy = new double[TotemType.values().length], regeneration = new double[TotemType.values().length];
    private final int[] maximum = new int[TotemType.values().length];
    /**
     * spent is the last tick energy was taken; suspended is the tick until which regeneration is
     * paused.
     */
    private final long[] spent = new long[TotemType.values().length], suspended = new long[TotemType.values().length];
    private final long[][] cooldowns = new long[TotemType.values().length][Action.values().length];
    private long lastTick = -1;
    private boolean cooldownsDisabled;
    /**
     * spent starts at -100, so at tick 0 the gap is 100 and regeneration is not delayed.
     */
    public ResourceLedger() { Arrays.fill(maximum, 100); Arrays.fill(regeneration, 0.25); Arrays.fill(energy, 100); Arrays.fill(spent, -100); }
    /**
     * Caps outside 100..300 or invalid rates throw; lowering the cap clips current energy.
     */
    public void configure(TotemType type, int cap, double rate) { if (cap < 100 || cap > 300 || !Double.isFinite(rate) || rate < 0) throw new IllegalArgumentException("Energy profile"); int i = type.ordinal(); maximum[i] = cap; regeneration[i] = rate; energy[i] = Math.min(energy[i], cap); }
    public int maximum(TotemType type) { return maximum[type.ordinal()]; }
    public void setCooldownsDisabled(boolean disabled) { cooldownsDisabled = disabled; if (disabled) for (long[] row : cooldowns) Arrays.fill(row, 0L); }
    /**
     * The 1e-8 tolerance lets 9.999999999 energy pay 10, then clamps at 0. Zero-cost spends leave
     * spent alone, so regeneration keeps running; the cooldown is overwritten, not maxed.
     */
    public boolean trySpend(TotemType type, Action action, double amount, long now, int cooldown) { int i = type.ordinal(); if (!Double.isFinite(amount) || amount < 0 || cooldown < 0 || remainingCooldown(type, action, now) > 0 || energy[i] + 1e-8 < amount) return false; energy[i] = Math.max(0, energy[i] - amount); if (amount > 0) spent[i] = now; cooldowns[i][action.ordinal()] = now + (cooldownsDisabled ? 0 : cooldown); return true; }
    /**
     * Skips the cooldown test and keeps the later of the existing and new expiry.
     */
    public boolean trySpendBypassingCooldown(TotemType type, Action action, double amount, long now, int cooldown) { int i = type.ordinal(); if (!Double.isFinite(amount) || amount < 0 || cooldown < 0 || energy[i] + 1e-8 < amount) return false; energy[i] = Math.max(0, energy[i] - amount); if (amount > 0) spent[i] = now; cooldowns[i][action.ordinal()] = cooldownsDisabled ? now : Math.max(cooldowns[i][action.ordinal()], now + cooldown); return true; }
    public void refund(TotemType type, double amount) { if (Double.isFinite(amount) && amount > 0) energy[type.ordinal()] = Math.min(maximum[type.ordinal()], energy[type.ordinal()] + amount); }
    public void noteSpend(TotemType type, long now) { spent[type.ordinal()] = now; }
    public double energy(TotemType type) { return energy[type.ordinal()]; }
    public void setCooldown(TotemType type, Action action, long now, int duration) { if (cooldownsDisabled) return; cooldowns[type.ordinal()][action.ordinal()] = Math.max(cooldowns[type.ordinal()][action.ordinal()], now + duration); }
    /**
     * Ceiling division of what remains: 5 ticks left with divisor 2 leaves 3; an expired cooldown
     * becomes now.
     */
    public void reduceCooldown(TotemType type, Action action, long now, int divisor) { if (divisor < 1) throw new IllegalArgumentException("Divisor"); int i = type.ordinal(), a = action.ordinal(); long remaining = Math.max(0, cooldowns[i][a] - now); cooldowns[i][a] = now + (remaining + divisor - 1) / divisor; }
    public void halveCooldown(TotemType type, Action action, long now) { reduceCooldown(type, action, now, 2); }
    /**
     * ULTIMATE is exempt; each cooldown drops by ticks but not below now.
     */
    public void recoverAbilityCooldowns(TotemType type, long now, int ticks) { for (Action action : Action.values()) if (action != Action.ULTIMATE) cooldowns[type.ordinal()][action.ordinal()] = Math.max(now, cooldowns[type.ordinal()][action.ordinal()] - ticks); }
    public void recoverCooldowns(TotemType type, long now, int ticks) { for (Action action : Action.values()) { int i = action.ordinal(); cooldowns[type.ordinal()][i] = Math.max(now, cooldowns[type.ordinal()][i] - ticks); } }
    public void cancelSuspension(TotemType type) { suspended[type.ordinal()] = 0; }
    public void suspend(TotemType type, long until) { suspended[type.ordinal()] = Math.max(suspended[type.ordinal()], until); }
    /**
     * Repeat calls within one tick are ignored; energy grows only once more than 40 ticks separate
     * now from spent and the suspension has ended.
     */
    public void tick(long now) { if (now == lastTick) return; lastTick = now; for (int i = 0; i < energy.length; i++) if (now - spent[i] > 40 && now >= suspended[i]) energy[i] = Math.min(maximum[i], energy[i] + regeneration[i]); }
    /**
     * Clamps before narrowing so a distant expiry cannot wrap to a negative int.
     */
    public int remainingCooldown(TotemType type, Action action, long now) { return cooldownsDisabled ? 0 : (int) Math.max(0, Math.min(Integer.MAX_VALUE, cooldowns[type.ordinal()][action.ordinal()] - now)); }
    public Snapshot snapshot(long now) { double[][] values = new double[energy.length][10]; for (int i = 0; i < energy.length; i++) { values[i][0] = energy[i]; values[i][1] = Math.max(0, 40 - (now - spent[i])); values[i][2] = Math.max(0, suspended[i] - now); for (Action a : Action.values()) values[i][3 + a.ordinal()] = Math.max(0, cooldowns[i][a.ordinal()] - now); } return new Snapshot(values); }
    /**
     * Too many rows gives a default ledger; rows not 10 wide are skipped. Energy clamps to 0..300,
     * delay to 40, suspension and cooldowns to 2400, and a NaN duration becomes 0 since (long)NaN
     * is 0. Caps and rates come back at defaults, so non-default profiles need configure again.
     */
    public static ResourceLedger restore(Snapshot snapshot, long now) { ResourceLedger result = new ResourceLedger(); if (snapshot.values().length > TotemType.values().length) return result; for (int i = 0; i < snapshot.values().length; i++) { double[] row = snapshot.values()[i]; if (row.length != 10) continue; result.energy[i] = Double.isFinite(row[0]) ? Math.max(0, Math.min(300, row[0])) : 0; result.spent[i] = now - 40 + (long) Math.max(0, Math.min(40, row[1])); result.suspended[i] = now + (long) Math.max(0, Math.min(2400, row[2])); for (Action a : Action.values()) result.cooldowns[i][a.ordinal()] = now + (long) Math.max(0, Math.min(2400, row[3 + a.ordinal()])); } return result; }
}
