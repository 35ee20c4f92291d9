/*
 * Vector helpers for holding and throwing: anchor lies four units along the look from the eye, and
 * carry moves toward an anchor by step, which keeps 28% of the offset capped at 0.65 (offset 3
 * gives 0.84, cut to 0.65); launch is look at length 2.1 plus 0.45 up.
 */
package dev.obrorio.totems.spirit;

import net.minecraft.world.phys.Vec3;

public final class GraspMotion {
    public static Vec3 anchor(Vec3 eye, Vec3 look) {
        return eye.m_82549_(look.m_82541_().m_82490_(4));
    }

    public static Vec3 step(Vec3 delta) {
        Vec3 movement = delta.m_82490_(0.28);
        return movement.m_82553_() > 0.65 ? movement.m_82541_().m_82490_(0.65) : movement;
    }

    public static Vec3 carry(Vec3 delta, Vec3 anchor) {
        return anchor.m_82549_(step(delta.m_82546_(anchor)));
    }

    public static Vec3 launch(Vec3 look) {
        return look.m_82541_().m_82490_(2.1).m_82520_(0, 0.45, 0);
    }

    private GraspMotion() {}
}
