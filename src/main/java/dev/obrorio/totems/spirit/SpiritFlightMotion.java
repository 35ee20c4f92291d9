/*
 * Models Spirit flight as a state advanced once per tick. Strafe input turns the horizontal
 * heading, and forward input sets a target speed that is approached gradually. Velocity and bank
 * both ease toward their targets rather than jumping.
 */
package dev.obrorio.totems.spirit;

import net.minecraft.world.phys.Vec3;

/** Steering and speed model for Spirit flight, including its cosmetic bank. */
public final class SpiritFlightMotion {

    public record State(Vec3 direction, Vec3 velocity, double speed, double bank) {
    }

    public static State start(Vec3 look) {
        Vec3 direction = new Vec3(look.f_82479_, 0.0, look.f_82481_);
        // A look straight up or down has no horizontal part, so the heading falls back to +Z.
        direction = direction.m_82556_() < 1.0E-8 ? new Vec3(0.0, 0.0, 1.0) : direction.m_82541_();
        return new State(direction, direction.m_82490_(0.6), 0.6, 0.0);
    }

    /** Advance one tick from camera-relative forward/strafe/vertical intent. */
    public static State step(State old, double forward, double left, double lift) {
        double angle = left * 0.15;
        double c = Math.cos(angle), s = Math.sin(angle);
        Vec3 d = old.direction();
        d = new Vec3(d.f_82479_ * c + d.f_82481_ * s, d.f_82480_, d.f_82481_ * c - d.f_82479_ * s).m_82541_();
        double desired = forward > 0.0 ? 1.35
                : forward < 0.0 ? 0.12 : 0.6;
        // Speed closes 13% of the gap per tick. From 0.6 with forward held, it becomes 0.6 + 0.75
        // x 0.13 = 0.6975.
        double speed = old.speed() + (desired - old.speed()) * 0.13;
        Vec3 target = d.m_82490_(speed).m_82520_(0.0, lift * speed, 0.0);
        return new State(d, old.velocity().m_165921_(target, 0.55), speed,
                old.bank() + (left * 0.5 - old.bank()) * 0.3);
    }

    private SpiritFlightMotion() {
    }
}
