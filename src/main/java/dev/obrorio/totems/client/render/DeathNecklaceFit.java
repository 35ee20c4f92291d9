package dev.obrorio.totems.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

/** Offsets that place the death necklace on the torso, with or without armour. */
public final class DeathNecklaceFit {
    public static double x(double shoulder) { return 7.54 - shoulder; }
    public static double y(double top) { return 4.3 - top; }
    /**
     * Armour pushes the necklace 0.93 px further out along Z.
     */
    public static double z(double chest, boolean armor) {
        return chest - (armor ? 9.05 : 8.12);
    }
    /** Moves to the necklace centre (in pixels / 16) and flips it upright. */
    public static void apply(PoseStack pose, boolean armor) {
        // Same pixel offsets as x, y and z divided by 16: 7.54/16 = 0.47125 and 4.3/16 = 0.26875,
        // with Z -9.05/16 with armour or -8.12/16 without.
        pose.m_85837_(0.47125, 0.26875, -(armor ? 9.05 : 8.12) / 16.0);
        pose.m_252781_(Axis.f_252403_.m_252977_(180.0F));
    }
    private DeathNecklaceFit() {}
}
