/*
 * Eases the eye height toward a fixed running height while rushing, taking eight ticks to go all
 * the way down or back up.
 */
package dev.obrorio.totems.client;

public final class SpiritRushCamera {
    private static final double RUNNING_EYE = 0.9325000000000001;
    private double previous;
    private double progress;

    public void tick(boolean rushing) {
        previous = progress;
        progress = Math.max(0D, Math.min(1D, progress + (rushing ? 1D : -1D) / 8D));
    }

    public double height(double vanillaEye, float partialTick) {
        double t = previous + (progress - previous) * Math.max(0F, Math.min(1F, partialTick));
        // A smoothstep curve eases both ends, for example t 0.25 becomes 0.15625 while 0.5 stays
        // 0.5.
        t = t * t * (3D - 2D * t);
        // An eye height already below RUNNING_EYE is not changed.
        return vanillaEye - Math.max(0D, vanillaEye - RUNNING_EYE) * t;
    }
}
