package dev.obrorio.totems.client;

import org.joml.Matrix4f;

/**
 * Counter-rotates the first-person hand against the given look change so it
 * stays steady during the blast sequence.
 */
public final class BlastHandStability {
	public static Matrix4f counterSway(float pitchDelta, float yawDelta) {
		// Both deltas are negated, with yaw applied before pitch: a 10 degree yaw delta turns the
		// hand -10 degrees about Y.
		return new Matrix4f().rotateY((float) Math.toRadians(-yawDelta)).rotateX((float) Math.toRadians(-pitchDelta));
	}

	private BlastHandStability() {
	}
}
