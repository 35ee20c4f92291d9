package dev.obrorio.totems.air;

/** Reports a landing after a drop of more than half a block from the highest airborne point. */
public final class AirLandingTracker {
    private boolean airborne;
    private double peak;

    public boolean update(boolean grounded, double y) {
        if (!grounded) {
            // The first airborne sample starts the peak at the current height.
            if (!airborne) peak = y;
            peak = Math.max(peak, y);
            airborne = true;
            return false;
        }
        // Peak 70.8 landing at 70 is a 0.8 drop and reports a landing; 70.4 would not.
        boolean shouldExplode = airborne && peak - y > 0.5D;
        airborne = false;
        peak = y;
        return shouldExplode;
    }
}
