package dev.obrorio.totems.air;

/** Upward step per tick during the Cyclone's rise phase. */
public final class CycloneMotion {
    /**
     * 0.125 per tick for ages 0..39, 5 blocks over the whole rise.
     */
    public static double riseStep(int age) {
        return age >= 0 && age < CycloneController.RISE_TICKS ? .125 : 0.0;
    }
    private CycloneMotion() {}
}
