/*
 * Stateless matrix helpers for first-person hands: pose matrices for the arms, the palm point
 * inside a bone frame, and conversions between hand-camera, view, projected and world coordinates.
 * The palm offset is ±1/16 on x, or ±1/32 for slim arms, with y 0.65625 and z -0.03125.
 * firstPersonClaws pivots on that offset and palm reads the same point, so the two stay
 * consistent.
 */
package dev.obrorio.totems.client.render;

import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

/** First-person palm projection helpers. */
public final class SpiritHandProjection {
    public static Matrix4f modelSpace(Matrix4f actorFrame, Matrix4f posedModel) {
        // The actor frame is copied before inversion, so neither argument is changed; the result
        // expresses the posed model relative to the actor.
        return new Matrix4f(actorFrame).invert().mul(posedModel);
    }

    /** Shielding pose: arms lowered, pushed forward and turned around. */
    public static Matrix4f shieldArms() {
        // Points are turned half a revolution about Y first, then moved down 0.75 and forward
        // 0.65.
        return new Matrix4f().translation(0F, -0.75F, -0.65F)
                .rotateY((float) Math.PI);
    }

    /** Turns the first-person arm a quarter turn about the palm point. */
    public static Matrix4f firstPersonClaws(boolean left, boolean slim) {
        // Example: a left slim arm gives side 0.03125, a right wide arm -0.0625; translating
        // there, rotating and translating back makes the quarter turn pivot on the palm point.
        float side = (left ? 1F : -1F) * (slim ? 0.5F : 1F) / 16F;
        return new Matrix4f().translate(side, 0.65625F, -0.03125F)
                .rotateY((left ? 1F : -1F) * (float) Math.PI / 2F)
                .translate(-side, -0.65625F, 0.03125F);
    }

    public static Vec3 palm(Matrix4f bone, boolean left, boolean slim) {
        Vector3f p = bone.transformPosition(new Vector3f(
                (left ? 1 : -1) * (slim ? 0.5F : 1F) / 16F, 0.65625F, -0.03125F));
        return new Vec3(p.x, p.y, p.z);
    }

    /** Converts the hand camera back to world view space, preserving forward depth. */
    public static Vec3 worldView(Vec3 hand, double worldFovDegrees, double handFovDegrees) {
        // Example: world and hand FOVs both at 70 give scale 1; a wider world FOV enlarges x and
        // y, and z always passes through unchanged.
        double worldHalf = Math.tan(Math.toRadians(worldFovDegrees / 2D));
        double handHalf = Math.tan(Math.toRadians(handFovDegrees / 2D));
        double scale = worldHalf / handHalf;
        return new Vec3(hand.f_82479_ * scale, hand.f_82480_ * scale, hand.f_82481_);
    }

    public static Vec3 project(Vec3 point, Matrix4f projection) {
        var clip = projection.transform(new Vector4f(
                (float) point.f_82479_, (float) point.f_82480_, (float) point.f_82481_, 1));
        // Perspective divide by w; a w of 0 yields infinite or NaN components.
        return new Vec3(clip.x / clip.w, clip.y / clip.w, clip.z / clip.w);
    }

    public static Vec3 unproject(Vec3 screen, Matrix4f projection) {
        var point = new Matrix4f(projection).invert().transform(new Vector4f(
                (float) screen.f_82479_, (float) screen.f_82480_, (float) screen.f_82481_, 1));
        return new Vec3(point.x / point.w, point.y / point.w, point.z / point.w);
    }

    public static Vec3 world(Vec3 screen, Matrix4f projection, Matrix4f view, Vec3 camera) {
        // Unprojecting through projection times view and then adding camera treats the view matrix
        // as camera-relative, without the camera's translation.
        Vec3 view3 = unproject(screen, new Matrix4f(projection).mul(view));
        return camera.m_82549_(view3);
    }

    private SpiritHandProjection() {}
}
