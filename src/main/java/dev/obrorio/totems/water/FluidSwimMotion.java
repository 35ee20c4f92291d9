/*
 * Turns a look direction and swim inputs into a target swim velocity.
 */
package dev.obrorio.totems.water;

import net.minecraft.world.phys.Vec3;

public final class FluidSwimMotion {
    public static Vec3 desired(Vec3 view, float forward, float strafe, boolean up, boolean down, boolean tideswept) {
        // Derives yaw from the view. A view of (1,0,0) gives atan2(-1,0) = -90 degrees, so the
        // side axis becomes (0,0,-1).
        return desired(view, (float) Math.toDegrees(Math.atan2(-view.f_82479_, view.f_82481_)), forward, strafe, up, down, tideswept);
    }

    public static Vec3 desired(Vec3 view, float yaw, float forward, float strafe, boolean up, boolean down, boolean tideswept) {
        // A non-finite view or non-finite inputs yield Vec3.f_82478_.
        if (!Double.isFinite(view.m_82556_()) || !Float.isFinite(forward + strafe)) return Vec3.f_82478_;
        double radians = Math.toRadians(yaw);
        Vec3 side = new Vec3(Math.cos(radians), 0.0D, Math.sin(radians));
        Vec3 movement = view.m_82541_().m_82490_(Math.max(-1.0F, Math.min(1.0F, forward)))
                .m_82549_(side.m_82490_(Math.max(-1.0F, Math.min(1.0F, strafe))))
                .m_82520_(0.0D, (up ? 1 : 0) - (down ? 1 : 0), 0.0D);
        // Combined input is capped here: forward 1 plus strafe 1 exceeds the limit and is brought
        // back by m_82541_.
        if (movement.m_82556_() > 1.0D) movement = movement.m_82541_();
        // Scales to 0.96 when tideswept, otherwise 0.68.
        return movement.m_82490_(tideswept ? 0.96D : 0.68D);
    }

    private FluidSwimMotion() {}
}
