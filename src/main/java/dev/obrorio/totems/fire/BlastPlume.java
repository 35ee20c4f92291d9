/*
 * Positions the exhaust plume: feet and direction give its start point and outward axis from the
 * body lean, and point moves one of 64 fixed lanes along that axis over LIFETIME ticks. touches
 * tests a lane's last step against a box. The lane tables fill once at class load, so lane must
 * lie in 0 to LANES-1.
 */
package dev.obrorio.totems.fire;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/// Stable placement for the travelling Blast Boost exhaust plume.
public final class BlastPlume {
    public static final int LANES = 64;
    public static final int LIFETIME = 12;

    private static final double[] COS = new double[LANES];
    private static final double[] SIN = new double[LANES];
    private static final double[] RADIUS = new double[LANES];

    static {
        for (int lane = 0; lane < LANES; lane++) {
            double angle = lane * 2.399963229728653;
            COS[lane] = Math.cos(angle);
            SIN[lane] = Math.sin(angle);
            // The square-root radius spreads lanes evenly by area; lane 0 sits near 0.09 and lane
            // 63 near 0.996.
            RADIUS[lane] = Math.sqrt((lane + 0.5) / LANES);
        }
    }

    public static Vec3 feet(Vec3 position, Vec3 forward, double lean) {
        double a = Math.toRadians(lean);
        Vec3 flat = new Vec3(forward.f_82479_, 0.0, forward.f_82481_).m_82541_();
        // Starts 0.88 blocks from a point 0.9 above the position, tilted backward by the lean.
        return position.m_82549_(flat.m_82490_(-0.88 * Math.sin(a))).m_82520_(0.0, 0.9 - 0.88 * Math.cos(a), 0.0);
    }

    public static Vec3 direction(Vec3 forward, double lean) {
        double a = Math.toRadians(lean);
        Vec3 flat = new Vec3(forward.f_82479_, 0.0, forward.f_82481_).m_82541_();
        return flat.m_82490_(-Math.sin(a)).m_82520_(0.0, -Math.cos(a), 0.0).m_82541_();
    }

    public static Vec3 point(Vec3 origin, Vec3 axis, int lane, double age) {
        // Clamping keeps t in 0..1; at age 6 the axial factor 4.5*t is 2.25 and the radius factor
        // is 0.62.
        double t = Math.max(0.0, Math.min(LIFETIME, age)) / LIFETIME;
        Vec3 side = axis.m_82537_(new Vec3(0.0, 1.0, 0.0)).m_82541_();
        if (side.m_82556_() < 0.01) side = new Vec3(1.0, 0.0, 0.0);
        Vec3 up = side.m_82537_(axis).m_82541_();
        double r = RADIUS[lane] * (0.14 + t * 0.96);
        return origin
                .m_82549_(axis.m_82490_(4.5 * t))
                .m_82549_(side.m_82490_(COS[lane] * r))
                .m_82549_(up.m_82490_(SIN[lane] * r));
    }

    /// Swept hit test between the previous and current tick positions against a slightly inflated box.
    public static boolean touches(Vec3 origin, Vec3 axis, int lane, int age, AABB box) {
        // Testing the segment from the previous age catches a lane that passes through the box
        // between ticks; at age 0 both ends coincide.
        Vec3 from = point(origin, axis, lane, Math.max(0, age - 1));
        Vec3 to = point(origin, axis, lane, age);
        AABB b = box.m_82400_(0.16);
        return b.m_82390_(from) || b.m_82390_(to) || b.m_82371_(from, to).isPresent();
    }

    private BlastPlume() {}
}
