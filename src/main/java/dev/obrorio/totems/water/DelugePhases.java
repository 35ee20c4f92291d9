/*
 * Deluge tick milestones, plus ice height rising from 0 at FREEZE to 6 by age 280, vanishing at
 * SHATTER.
 */
package dev.obrorio.totems.water;

public final class DelugePhases {
    public static final int WAVE = 40, FREEZE = 200, SHATTER = 300, END = 340;
    public static double iceHeight(double age) {
        return age < FREEZE || age >= SHATTER ? 0 : 6 * Math.max(0.0, Math.min(1.0, (age - FREEZE) / 80.0));
    }
    private DelugePhases() {}
}
