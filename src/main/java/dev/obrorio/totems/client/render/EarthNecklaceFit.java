package dev.obrorio.totems.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

/** The fit of the earth necklace to the player model's torso. */
public final class EarthNecklaceFit {

    public static final float SX = 0.66992F;
    public static final float SY = 0.73047F;
    public static final float SZ = 0.4668F;
    public static final double X = 1.9092720776796341;
    public static final double Y = 5.22;
    public static final double Z = -3.8671200144290925;

    /** Model coordinate to fitted coordinate, in pixels: flipped and scaled about the fit position. */
    public static double x(double modelX) { return X - modelX * SX; }
    public static double y(double modelY) { return Y - modelY * SY; }

    /** Moves to the fit position, turns 180° about Z and scales. */
    public static void apply(PoseStack pose) {
        // Fit values are in pixels; 0x1p-4 is 1/16, so Y = 5.22 becomes 0.32625 blocks.
        pose.m_85837_(X * 0x1p-4, Y * 0x1p-4, Z * 0x1p-4);
        // This turn negates x and y, which is why x() and y() subtract the scaled coordinate.
        pose.m_252781_(Axis.f_252403_.m_252977_(180));
        pose.m_85841_(SX, SY, SZ);
    }

    private EarthNecklaceFit() {
    }
}
