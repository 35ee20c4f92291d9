package dev.obrorio.totems.client.render;

import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class SpiritFlightBones {
    /** Rotation composed as X, then Z, then Y, then the part's own ZYX angles. */
    public static Quaternionf rotation(float pitch, float bank, float heading,
                                       float x, float y, float z) {
        // JOML rotate calls post-multiply, so on a vector the part's own angles act first and the
        // pitch acts last.
        return new Quaternionf().rotationX(pitch).rotateZ(bank).rotateY(heading)
            .rotateZYX(z, y, x);
    }

    /** Map a local offset through a rotation around a pivot. */
    public static Vec3 joint(Vec3 torsoPivot, Quaternionf torsoRotation,
                             float localX, float localY, float localZ) {
        Vector3f local = torsoRotation.transform(new Vector3f(localX, localY, localZ));
        return torsoPivot.m_82520_(local.x, local.y, local.z);
    }

    /** Both rear legs fold while airborne; otherwise they follow the gait. */
    public static float wolfRearPitch(boolean airborne, float walkingPitch) {
        return airborne ? 1.45F : walkingPitch;
    }

    /** One arc over the attack time: windup, impact, and return. */
    public static float clawSwing(float attackTime) {
        float t = Math.max(0.0F, Math.min(1.0F, attackTime));
        // The clamp keeps sqrt real. The peak is at t = 0.25 (sqrt 0.5), giving 1.4, and both ends
        // give 0, so the windup is short and the return is long.
        return (float) Math.sin(Math.sqrt(t) * Math.PI) * 1.4F;
    }

    /** Transform for a shield folded against the given side. */
    public static Matrix4f shieldFold(boolean left) {
        float side = left ? 1.0F : -1.0F;
        return new Matrix4f()
            .translate(side * 3.65F / 16.0F, 0.0F, (left ? 3.5F : 12.5F) / 16.0F)
            .rotateZ(side * (float)Math.PI / 2.0F)
            .rotateY(-side * (float)Math.PI / 2.0F);
    }

    /** Feather length, longest towards the middle of the wing. */
    public static double wingFeatherLength(int index) {
        // Indices 0 and 7 give 9, and 3 and 4 give about 14.85. Past 7 the sine goes negative, so
        // lengths drop below 9.
        return 9.0 + Math.sin(index / 7.0 * Math.PI) * 6.0;
    }

    private SpiritFlightBones() {}
}
