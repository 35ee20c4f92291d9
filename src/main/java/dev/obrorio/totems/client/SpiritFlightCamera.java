/*
 * Holds the local player's look angles near a reference direction, either an active element of
 * kind 108 or the spirit flight view. limit() reads the player's current and previous yaw and
 * pitch, passes them to clamp() with that reference, and writes the results back. The element case
 * adds an upper pitch bound, while the flight case has only the lower one from clamp().
 * limitAfterTurn shifts the previous angles by the same correction, so the interpolated turn
 * between frames keeps its size.
 */
package dev.obrorio.totems.client;

import dev.obrorio.totems.client.render.SpiritFlightPose;
import dev.obrorio.totems.client.render.SpiritFlightView;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public final class SpiritFlightCamera {
    private SpiritFlightCamera() {}

    public record Angles(float yaw, float oldYaw, float pitch, float oldPitch) {}

    /**
     * Yaw stays within 60 degrees either side of motionYaw, and pitch stays between flightPitch -
     * 35 (never below -90) and 90. For example, yaw 100 against motionYaw 0 gives a delta of 100,
     * clamped to 60, so the correction is -40 and the new yaw is 60.
     */
    public static Angles clamp(Angles angles, float motionYaw, float flightPitch,
            boolean preserveDelta) {
        // Wrapping the difference makes opposite sides of the wrap point close: yaw 10 against
        // motionYaw 350 gives -340, which wraps to 20 and needs no correction.
        float deltaYaw = Mth.m_14177_(angles.yaw() - motionYaw);
        float clampedYaw = Mth.m_14036_(deltaYaw, -60F, 60F);
        // Only the correction is added back to the original yaw, so the player's unwrapped yaw
        // value never jumps by 360.
        float correction = clampedYaw - deltaYaw;
        float pitch = Mth.m_14036_(angles.pitch(),
                Math.max(-90F, flightPitch - 35F), 90F);
        float pitchCorrection = pitch - angles.pitch();
        return new Angles(angles.yaw() + correction,
                angles.oldYaw() + (preserveDelta ? correction : 0F), pitch,
                angles.oldPitch() + (preserveDelta ? pitchCorrection : 0F));
    }

    public static void limit(LocalPlayer player) { limit(player, false); }

    public static void limitAfterTurn(LocalPlayer player) { limit(player, true); }

    private static void limit(LocalPlayer player, boolean preserveDelta) {
        // An active element of kind 108 keeps the view near its direction,
        // bounding the pitch on both sides.
        ElementClientState.View blast = ElementClientState.find(player.m_19879_(), 108);
        if (blast != null) {
            Vec3 d = blast.state().direction();
            // The direction vector becomes a yaw in the player's convention, for example (0,0,1)
            // gives 0 and (-1,0,0) gives 90.
            float motionYaw = (float) Math.toDegrees(Math.atan2(-d.f_82479_, d.f_82481_));
            // The y component is clamped to [-1, 1] so rounding cannot make asin return NaN; a
            // straight-up direction (y = 1) gives pitch -90.
            float motionPitch = (float) -Math.toDegrees(Math.asin(Math.max(-1.0, Math.min(
                    1.0, d.f_82480_))));
            Angles clamped = clamp(new Angles(player.m_146908_(), player.f_19859_,
                    player.m_146909_(), player.f_19860_), motionYaw, motionPitch,
                    preserveDelta);
            // clamp() set only the lower pitch bound, so the upper bound motionPitch + 35 (at most
            // 90) is added here, keeping pitch within 35 degrees of the element direction.
            float boundedPitch = Mth.m_14036_(clamped.pitch(),
                    Math.max(-90F, motionPitch - 35F),
                    Math.min(90F, motionPitch + 35F));
            float pitchCorrection = boundedPitch - clamped.pitch();
            player.m_146922_(clamped.yaw());
            player.f_19859_ = clamped.oldYaw();
            player.m_146926_(boundedPitch);
            // The extra pitch correction moves oldPitch too when preserving the delta, just as
            // clamp() does with its own correction.
            player.f_19860_ = clamped.oldPitch()
                    + (preserveDelta ? pitchCorrection : 0F);
            return;
        }
        // Without that element, the flight view's angles at partial tick 1 are the reference, and
        // pitch has only clamp()'s lower bound.
        if (!SpiritFlightPose.flying(player.m_19879_())) return;
        SpiritFlightView view = SpiritFlightView.get(player.m_19879_());
        if (view == null) return;
        Angles clamped = clamp(new Angles(player.m_146908_(), player.f_19859_,
                player.m_146909_(), player.f_19860_), view.yaw(1F), view.pitch(1F),
                preserveDelta);
        player.m_146922_(clamped.yaw());
        player.m_146926_(clamped.pitch());
        player.f_19859_ = clamped.oldYaw();
        player.f_19860_ = clamped.oldPitch();
    }
}
