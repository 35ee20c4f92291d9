/*
 * Computes the held-fireball point from the base position, a heading and lean in degrees, and the
 * arm side, then adds 0.65 of the look vector.
 */
package dev.obrorio.totems.fire;

import net.minecraft.world.phys.Vec3;

/** Position of the fireball held at the hand during flight. */
public final class FireballHand {
	public static Vec3 flight(Vec3 base, Vec3 look, double eyeHeight, double heading, double lean,
			boolean leftArm) {
		double yaw = Math.toRadians(heading);
		double pitch = Math.toRadians(lean);
		// With eye height 1.62 this gives 0.48, so at zero lean the point sits 1.38 above base
		// before the look offset.
		double forward = eyeHeight - 0.24 - 0.9;
		double side = 0.32 * (leftArm ? 1 : -1);
		return base.m_82520_(Math.cos(yaw) * side - Math.sin(yaw) * forward * Math.sin(pitch),
				0.9 + forward * Math.cos(pitch),
				Math.sin(yaw) * side + Math.cos(yaw) * forward * Math.sin(pitch))
				.m_82549_(look.m_82490_(0.65));
	}

	private FireballHand() {
	}
}
