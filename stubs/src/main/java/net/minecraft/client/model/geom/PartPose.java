// Stand-in for Minecraft's PartPose: only what the mod calls.
package net.minecraft.client.model.geom;

/** A part's pivot offset and rotation (radians). */
public class PartPose {
    public static final PartPose f_171404_ = new PartPose(0F, 0F, 0F, 0F, 0F, 0F);

    public final float x, y, z, xRot, yRot, zRot;

    private PartPose(float x, float y, float z, float xRot, float yRot, float zRot) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.xRot = xRot;
        this.yRot = yRot;
        this.zRot = zRot;
    }

    public static PartPose offset(float x, float y, float z) {
        return new PartPose(x, y, z, 0F, 0F, 0F);
    }
}
