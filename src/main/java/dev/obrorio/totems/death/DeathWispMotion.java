/*
 * Turns steering input into wisp velocity: desired scales the shared Air flight direction by 2.3,
 * and step moves the current velocity 18% of the way toward it, snapping near-zero results to
 * zero.
 */
package dev.obrorio.totems.death;

import dev.obrorio.totems.air.AirMotion;

import net.minecraft.world.phys.Vec3;

public final class DeathWispMotion {
    public static Vec3 desired(Vec3 look, float forward, float strafe, boolean jump, boolean crouch) {
        return AirMotion.flight(look, forward, strafe, jump, crouch, false, false).m_82490_(2.3);
    }
    public static Vec3 step(Vec3 velocity, Vec3 desired) {
        Vec3 next = velocity.m_165921_(desired, 0.18);
        return next.m_82556_() < 1.0E-5 ? Vec3.f_82478_ : next;
    }
    private DeathWispMotion() {}
}
