/*
 * Gives the cast rise fraction: ability 66 eases from 0 to 1 over 7 elapsed units (3.5 gives 0.5),
 * and any other ability is always 1.
 */
package dev.obrorio.totems.air;

/** Rise profiles for the visible cast gestures. */
public final class AirCastMotion {
    public static float lift(int ability, float elapsed) {
        double t = Math.max(0.0F, Math.min(1.0F, ability == 66 ? elapsed / 7.0F : elapsed / 24.0F));
        return (float)(ability == 66 ? t * t * (3.0D - 2.0D * t) : 1.0D);
    }
    private AirCastMotion() {}
}
