/*
 * Computes where a debris piece sits during its flight from a ground point to a destination, in a
 * space scaled by 16 with the second axis flipped. local staggers pieces by index. point splits
 * each flight into a rise, a swirl and a final snap. worldPoint converts into and out of that
 * space, and firstPersonPoint and tilt reuse the same local time.
 */
package dev.obrorio.totems.client.render;

import net.minecraft.world.phys.Vec3;

/** Debris trajectory in entity-model pixels. */
public final class ArmorFlight {
    /**
     * Maps world-space source and destination into model pixels (Y flipped), runs the flight and
     * maps the result back into world space.
     */
    public static Vec3 worldPoint(Vec3 effectPosition, Vec3 groundPoint,
                                  Vec3 destinationBase, Vec3 outward, float progress,
                                  int index) {
        Vec3 ground = groundPoint.m_82546_(effectPosition)
                .m_82542_(16.0, -16.0, 16.0);
        Vec3 destination = destinationBase.m_82546_(effectPosition)
                .m_82542_(16.0, -16.0, 16.0);
        Vec3 modelOutward = outward.m_82542_(1.0, -1.0, 1.0);
        Vec3 modelPoint = point(ground, destination, modelOutward, progress, index);
        return effectPosition.m_82549_(modelPoint.m_82542_(0.0625, -0.0625, 0.0625));
    }

    public static double local(float progress, int index) {
        // Every four indices repeat the same delay, which reaches at most 0.075. Index 3 at
        // progress 0.5 gives (0.5 - 0.075) / 0.925, about 0.46, and the result is clamped to 0..1.
        double delay = (index % 4) * 0.025;
        double local = (progress - delay) / (1.0 - delay);
        return Math.max(0.0, Math.min(1.0, local));
    }

    public static Vec3 point(Vec3 ground, Vec3 destination, Vec3 outward, float progress, int index) {
        double t = local(progress, index);
        if (t >= 1.0) return destination;
        Vec3 source = radial(ground, 14.0);
        Vec3 top = radial(destination.m_82549_(outward.m_82541_().m_82490_(14.0)), 14.0);
        // lift is at most both source.f_82480_ - 10 and destination.f_82480_ + 3.
        double lift = Math.min(source.f_82480_ - 10.0, destination.f_82480_ + 3.0);
        if (t < 0.32) {
            return new Vec3(source.f_82479_, source.f_82480_ + (lift - source.f_82480_) * ease(t / 0.32),
                    source.f_82481_);
        }
        if (t < 0.78) {
            double q = ease((t - 0.32) / 0.46);
            double a0 = Math.atan2(source.f_82481_, source.f_82479_);
            double a1 = Math.atan2(top.f_82481_, top.f_82479_);
            // Wraps the angle difference into -π..π so the swirl takes the shorter way round. Even
            // and odd indices bow to opposite sides by up to 0.18 radians, and the bow is zero at
            // both ends.
            double da = Math.atan2(Math.sin(a1 - a0), Math.cos(a1 - a0));
            double angle = a0 + da * q + (index % 2 == 0 ? 1 : -1)
                    * 0.18 * Math.sin(Math.PI * q);
            double radius = source.m_165924_()
                    + (top.m_165924_() - source.m_165924_()) * q;
            return new Vec3(Math.cos(angle) * radius, lift + (top.f_82480_ - lift) * q,
                    Math.sin(angle) * radius);
        }
        double q = (t - 0.78) / 0.22;
        // Cubic ease-out, so q = 0.5 already gives 0.875. The outward nudge uses sin(qπ)·q², so it
        // vanishes at both ends of this phase.
        double snap = 1.0 - Math.pow(1.0 - q, 3.0);
        Vec3 curve = top.m_165921_(destination, snap);
        return curve.m_82549_(outward.m_82541_().m_82490_(0.18 * Math.sin(q * Math.PI) * Math.pow(q, 2.0)));
    }

    /**
     * First-person variant: the debris rises in screen space beside the hand and eases into its
     * model point during the last part of the flight.
     */
    public static Vec3 firstPersonPoint(Vec3 modelPoint, float progress, int index,
                                        boolean leftHand, float projectionX,
                                        float projectionY) {
        double t = local(progress, index);
        if (t >= 1.0) return modelPoint;
        boolean shoulder = index == 2 || index == 3;
        double depth = 1.1;
        double x = (leftHand ? -1 : 1) * ((shoulder ? 0.65 : 0.43)
                + 0.04 * Math.sin(Math.PI * t));
        double y = -1.22 + (shoulder ? 0.9 : 0.62) * ease(Math.min(1.0, t / 0.4));
        // Dividing by the projection values fixes the point's on-screen offset at depth 1.1. The
        // 0.01 floor avoids division by zero.
        Vec3 debris = new Vec3(x * depth / Math.max(0.01, Math.abs(projectionX)),
                y * depth / Math.max(0.01, Math.abs(projectionY)), -depth);
        return t < 0.78 ? debris
                : debris.m_165921_(modelPoint, 1.0 - Math.pow(1.0 - (t - 0.78) / 0.22, 3.0));
    }

    public static float tilt(float progress, int index) {
        double t = local(progress, index);
        // Tilt falls smoothly from 85 at local time 0 to 0 at 0.78 and then stays there.
        return (float) (85.0 * (1.0 - ease(Math.min(1.0, t / 0.78))));
    }

    private static Vec3 radial(Vec3 p, double minimumRadius) {
        double radius = p.m_165924_();
        // When p.m_165924_() is below minimumRadius, this scales f_82479_ and f_82481_ up to reach
        // it and leaves f_82480_ alone. A radius near zero has no direction to keep, so the point
        // goes to (0, f_82480_, -minimumRadius).
        if (radius >= minimumRadius) return p;
        if (radius < 0.001) return new Vec3(0.0, p.f_82480_, -minimumRadius);
        return new Vec3(p.f_82479_ * minimumRadius / radius, p.f_82480_, p.f_82481_ * minimumRadius / radius);
    }
    /**
     * Smoothstep: 0 at 0, 0.5 at 0.5 and 1 at 1, with zero slope at both ends.
     */
    private static double ease(double t) { return t * t * (3.0 - 2.0 * t); }
    private ArmorFlight() {}
}
