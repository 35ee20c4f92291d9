/*
 * Gives the position at time t in [0, 1] of a chunk swinging around the caster from source to
 * destination, with height interpolated by the same eased progress.
 */
package dev.obrorio.totems.earth;

import net.minecraft.world.phys.Vec3;

public final class GroundAssembly {
    // Path of a chunk orbiting the caster from source towards destination, then settling into place.
    public static Vec3 chunk(Vec3 source, Vec3 caster, Vec3 destination, double t) {
        if (t <= 0) return source;
        if (t >= 1) return destination;
        Vec3 from = source.m_82546_(caster), to = destination.m_82546_(caster);
        // sweep is the angle difference wrapped by atan2(sin, cos) into the short way round: 170°
        // to -170° sweeps +20°.
        double start = Math.atan2(from.f_82481_, from.f_82479_), sweep = Math.atan2(Math.sin(Math.atan2(to.f_82481_, to.f_82479_) - start), Math.cos(Math.atan2(to.f_82481_, to.f_82479_) - start));
        double s = ease(Math.min(1, t / 0.75)), angle = start + sweep * s;
        double air = Math.max(2.5, to.m_165924_()), orbit = Math.max(1.8, from.m_165924_()) + (air - Math.max(1.8, from.m_165924_())) * s;
        // For the first 75% of t, the radius eases to at least 2.5; the last 25% eases it to the
        // true distance.
        if (t > 0.75) orbit = air + (to.m_165924_() - air) * ease((t - 0.75) / 0.25);
        return new Vec3(caster.f_82479_ + Math.cos(angle) * orbit, source.f_82480_ + (destination.f_82480_ - source.f_82480_) * s, caster.f_82481_ + Math.sin(angle) * orbit);
    }
    private static double ease(double t) { return t * t * (3 - 2 * t); }
}
