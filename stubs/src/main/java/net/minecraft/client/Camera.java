// Stand-in for Minecraft's Camera: only what the mod calls.
package net.minecraft.client;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

/** Where the view is, which way it looks (yaw and pitch in degrees) and whose eyes it uses. */
public class Camera {
    private Vec3 position = Vec3.f_82478_;
    private final Quaternionf rotation = new Quaternionf();
    private float yRot;
    private float xRot;
    private float roll;
    private Entity entity;
    /** The eye height the camera sits at, and the one it sat at before. */
    private float f_90562_, f_90563_;

    /**
     * Places the camera at the entity's eyes facing as it does (inverse view: turned around);
     * detached, 4 blocks back along the look.
     */
    public void m_90575_(BlockGetter level, Entity entity, boolean detached, boolean inverseView, float partialTick) {
        f_90563_ = entity == this.entity ? f_90562_ : entity.m_20192_();
        f_90562_ = entity.m_20192_();
        this.entity = entity;
        float yaw = entity.f_19859_ + (entity.m_146908_() - entity.f_19859_) * partialTick;
        float pitch = entity.f_19860_ + (entity.m_146909_() - entity.f_19860_) * partialTick;
        m_90572_(inverseView ? yaw + 180F : yaw, inverseView ? -pitch : pitch);
        Vec3 at = entity.m_20318_(partialTick);
        m_90584_(at.f_82479_, at.f_82480_ + Mth.m_14179_(partialTick, f_90563_, f_90562_), at.f_82481_);
        if (!detached) return;
        double p = Math.toRadians(xRot), w = Math.toRadians(yRot);
        m_90584_(position.f_82479_ + Math.sin(w) * Math.cos(p) * 4D, position.f_82480_ + Math.sin(p) * 4D,
                position.f_82481_ - Math.cos(w) * Math.cos(p) * 4D);
    }

    protected void m_90584_(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    /**
     * Turns the camera. The rotation turns view space (looking down -z) so that yaw 0 looks
     * south (+z), yaw 90 west, and positive pitch looks down.
     */
    public void m_90572_(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
        rotation.rotationYXZ((float) Math.PI - (float) Math.toRadians(yRot), -(float) Math.toRadians(xRot), 0F);
    }

    public Vec3 m_90583_() { return position; }

    public Quaternionf m_253121_() { return rotation; }

    public Entity m_90592_() { return entity; }

    public float yRot() { return yRot; }

    public float xRot() { return xRot; }

    /** Tilt about the view axis in degrees, as the camera-angle listeners left it. */
    public float roll() { return roll; }

    public void setRoll(float roll) { this.roll = roll; }
}
