// Stand-in for Minecraft's Camera: only what the mod calls.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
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

    /**
     * Places the camera. The rotation turns view space (looking down -z) so that yaw 0 looks
     * south (+z), yaw 90 west, and positive pitch looks down.
     */
    public void setup(Entity entity, Vec3 position, float yRot, float xRot) {
        this.entity = entity;
        this.position = position;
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
