/*
 * Shapes the surf wave over its 40-tick life: height rises for 20 ticks and then falls
 * symmetrically, and width and depth grow with the wave's top.
 */
package dev.obrorio.totems.earth;

public final class SurfWaveMotion {
    public static boolean active(long age) { return age>=0 && age<40; }

    public static double height(long age) {
        if (!active(age)) return 0.0;
        double t=age<=20?age/20.0:(40-age)/20.0;
        // A smoothstep scaled to peak at 3.0 at age 20; age 10 gives t 0.5 and a height of 1.5.
        return 3.0*t*t*(3.0-2.0*t);
    }

    /**
     * Maps top linearly from 0.38*scale up to 3.0 onto 0..1; at scale 1, a top of 1.5 gives a
     * weight of about 0.43 and a halfWidth of about 1.5.
     */
    public static double weight(double top,double scale) { return Math.max(0.0,Math.min(1.0,(top-0.38*scale)/(3.0-0.38*scale))); }
    public static double halfWidth(double top,double scale) { return 0.75*scale+(2.5-0.75*scale)*weight(top,scale); }
    public static double halfDepth(double top,double scale) { return 0.875*scale+(1.3-0.875*scale)*weight(top,scale); }

    private SurfWaveMotion() {}
}
