package dev.obrorio.totems.air;

import net.minecraft.world.phys.Vec3;

/** Pure movement rules for the free-flow Air core. */
public final class AirMotion {
    /** Look-relative free flight velocity from movement input. */
    public static Vec3 flight(Vec3 look, double forward, double strafe, boolean up, boolean down,
                              boolean sprint, boolean airTempest) {
        Vec3 horizontal = new Vec3(look.f_82479_, 0.0D, look.f_82481_).m_82541_();
        // Looking straight up or down leaves horizontal zero, so strafe contributes nothing.
        Vec3 side = new Vec3(horizontal.f_82481_, 0.0D, -horizontal.f_82479_);
        Vec3 result = look.m_82490_(forward).m_82549_(side.m_82490_(strafe)).m_82520_(0.0D, (up ? 1.0D : 0.0D) - (down ? 1.0D : 0.0D), 0.0D);
        double speed = (sprint ? 2.1D : 0.48D) * (airTempest ? 1.45D : 1.0D);
        // Combined input over length 1 is normalised so diagonals are not faster. Sprint 2.1,
        // normal 0.48, each times 1.45 with tempest (2.1 gives 3.045).
        return result.m_82556_() > 1.0D ? result.m_82541_().m_82490_(speed) : result.m_82490_(speed);
    }

    /** Gentle horizontal steering that keeps vertical velocity and caps horizontal speed. */
    public static Vec3 passive(Vec3 current, Vec3 look, double forward, double strafe) {
        Vec3 horizontal = new Vec3(look.f_82479_, 0.0D, look.f_82481_).m_82541_();
        // Full forward input adds 0.48 × 0.12 = 0.0576 per call.
        Vec3 steering = flight(horizontal, forward, strafe, false, false, false, false).m_82490_(0.12D);
        if (steering.m_82556_() < 1.0E-4D) return current;
        Vec3 next = current.m_82549_(steering);
        double groundSpeed = next.m_165924_();
        final double cap = 0.65D;
        // Horizontal speed is scaled down to 0.65 keeping direction; vertical speed is never
        // changed.
        return groundSpeed > cap ? new Vec3(next.f_82479_ * cap / groundSpeed, current.f_82480_, next.f_82481_ * cap / groundSpeed)
                : new Vec3(next.f_82479_, current.f_82480_, next.f_82481_);
    }

    /** Shrinks from 5 to 2 blocks as the value approaches 40. */
    public static double radius(int concentration) {
        // For example, 20 gives 5 − 1.5 = 3.5; negative values count as 0.
        return 5.0D - 3.0D * Math.min(1.0D, Math.max(0, concentration) / 40.0D);
    }

    /** Slot position in front of the eye, spread sideways by index. */
    public static Vec3 anchor(Vec3 eye, Vec3 look, double distance, int index, int count, double height) {
        Vec3 forward = look.m_82541_();
        Vec3 side = new Vec3(forward.f_82481_, 0.0D, -forward.f_82479_).m_82541_();
        // Slots are centred on the look line; with count 3 the offsets are −1.4, 0 and 1.4.
        return eye.m_82549_(forward.m_82490_(distance)).m_82549_(side.m_82490_((index - (count - 1) / 2.0D) * 1.4D))
                .m_82520_(0.0D, -height * 0.5D, 0.0D);
    }

    /** Position beside and behind the eye along the horizontal heading. */
    public static Vec3 boostAnchor(Vec3 eye, Vec3 look, int side, double spread, double height) {
        Vec3 forward = new Vec3(look.f_82479_, 0.0D, look.f_82481_).m_82541_();
        // With no horizontal heading the anchor falls back to +z.
        if (forward.m_82556_() < 1.0E-3D) forward = new Vec3(0.0D, 0.0D, 1.0D);
        Vec3 right = new Vec3(forward.f_82481_, 0.0D, -forward.f_82479_);
        return eye.m_82549_(right.m_82490_(side * (1.5D + spread * 0.5D))).m_82549_(forward.m_82490_(-2.0D - spread * 0.3D))
                .m_82520_(0.0D, -height * 0.5D, 0.0D);
    }

    /** Launch velocity along the look direction with a slight upward lift. */
    public static Vec3 throwVelocity(Vec3 look) {
        // Speed 1.8 along the look, plus 0.35 upward regardless of pitch.
        return look.m_82541_().m_82490_(1.8D).m_82520_(0.0D, 0.35D, 0.0D);
    }

    private AirMotion() {}
}
