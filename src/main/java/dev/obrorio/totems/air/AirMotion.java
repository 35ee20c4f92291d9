package dev.obrorio.totems.air;

import net.minecraft.world.phys.Vec3;

/** Pure movement rules for the free-flow Air core. */
public final class AirMotion {
    /** Look-relative free flight velocity from movement input. */
    public static Vec3 flight(Vec3 look, double forward, double strafe, boolean up, boolean down,
                              boolean sprint, boolean airTempest) {
        Vec3 horizontal = new Vec3(look.x, 0.0D, look.z).normalize();
        // Looking straight up or down leaves horizontal zero, so strafe contributes nothing.
        Vec3 side = new Vec3(horizontal.z, 0.0D, -horizontal.x);
        Vec3 result = look.scale(forward).add(side.scale(strafe)).add(0.0D, (up ? 1.0D : 0.0D) - (down ? 1.0D : 0.0D), 0.0D);
        double speed = (sprint ? 2.1D : 0.48D) * (airTempest ? 1.45D : 1.0D);
        // Combined input over length 1 is normalised so diagonals are not faster. Sprint 2.1,
        // normal 0.48, each times 1.45 with tempest (2.1 gives 3.045).
        return result.lengthSqr() > 1.0D ? result.normalize().scale(speed) : result.scale(speed);
    }

    /** Gentle horizontal steering that keeps vertical velocity and caps horizontal speed. */
    public static Vec3 passive(Vec3 current, Vec3 look, double forward, double strafe) {
        Vec3 horizontal = new Vec3(look.x, 0.0D, look.z).normalize();
        // Full forward input adds 0.48 × 0.12 = 0.0576 per call.
        Vec3 steering = flight(horizontal, forward, strafe, false, false, false, false).scale(0.12D);
        if (steering.lengthSqr() < 1.0E-4D) return current;
        Vec3 next = current.add(steering);
        double groundSpeed = next.horizontalDistance();
        final double cap = 0.65D;
        // Horizontal speed is scaled down to 0.65 keeping direction; vertical speed is never
        // changed.
        return groundSpeed > cap ? new Vec3(next.x * cap / groundSpeed, current.y, next.z * cap / groundSpeed)
                : new Vec3(next.x, current.y, next.z);
    }

    /** Shrinks from 5 to 2 blocks as the value approaches 40. */
    public static double radius(int airMastery) {
        // For example, 20 gives 5 − 1.5 = 3.5; negative values count as 0.
        return 5.0D - 3.0D * Math.min(1.0D, Math.max(0, airMastery) / 40.0D);
    }

    /** Slot position in front of the eye, spread sideways by index. */
    public static Vec3 anchor(Vec3 eye, Vec3 look, double distance, int index, int count, double amplitude) {
        Vec3 forward = look.normalize();
        Vec3 side = new Vec3(forward.z, 0.0D, -forward.x).normalize();
        // Slots are centred on the look line; with count 3 the offsets are −1.4, 0 and 1.4.
        return eye.add(forward.scale(distance)).add(side.scale((index - (count - 1) / 2.0D) * 1.4D))
                .add(0.0D, -amplitude * 0.5D, 0.0D);
    }

    /** Position beside and behind the eye along the horizontal heading. */
    public static Vec3 boostAnchor(Vec3 eye, Vec3 look, int side, double spread, double amplitude) {
        Vec3 forward = new Vec3(look.x, 0.0D, look.z).normalize();
        // With no horizontal heading the anchor falls back to +z.
        if (forward.lengthSqr() < 1.0E-3D) forward = new Vec3(0.0D, 0.0D, 1.0D);
        Vec3 right = new Vec3(forward.z, 0.0D, -forward.x);
        return eye.add(right.scale(side * (1.5D + spread * 0.5D))).add(forward.scale(-2.0D - spread * 0.3D))
                .add(0.0D, -amplitude * 0.5D, 0.0D);
    }

    /** Launch velocity along the look direction with a slight upward lift. */
    public static Vec3 throwVelocity(Vec3 look) {
        // Speed 1.8 along the look, plus 0.35 upward regardless of pitch.
        return look.normalize().scale(1.8D).add(0.0D, 0.35D, 0.0D);
    }

    private AirMotion() {}
}
