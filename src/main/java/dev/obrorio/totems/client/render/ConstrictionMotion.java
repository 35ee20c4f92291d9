package dev.obrorio.totems.client.render;

/** Visual clearance that decays over time toward a small minimum. */
public final class ConstrictionMotion {
    /**
     * Gives 0.2 at tick 0 and about 0.0925 at 80 ticks, approaching 0.03. Negative elapsed time
     * counts as 0.
     */
    public static double clearance(double elapsedTicks) {
        return 0.03 + 0.17 * Math.exp(-Math.max(0.0, elapsedTicks) / 80.0);
    }

    private ConstrictionMotion() {}
}
