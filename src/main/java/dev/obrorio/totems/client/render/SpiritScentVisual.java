/*
 * Draws a scent trail of short drifting sticks from start to end, plus a small floating marker
 * above the pose origin. Trail points are taken relative to end, so the caller's pose must sit at
 * end.
 */
package dev.obrorio.totems.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.phys.Vec3;

public final class SpiritScentVisual {

    public static void render(PoseStack pose, MultiBufferSource buffers, Vec3 start, Vec3 end, double tall, float t,
                              float alpha) {
        Vec3 delta = end.m_82546_(start);
        double length = delta.m_165924_();
        // About two particles per block of horizontal length, capped at 18; a length under 0.5
        // gives none, and a length of 3 gives 6.
        int particles = Math.min(18, (int) (length * 2.0));
        for (int i = 0; i < particles; i++) {
            // Each particle drifts 0.025 slots per tick and wraps around; with length 3 (6 slots),
            // particle 0 loops every 240 ticks.
            double f = ((i + t * 0.025) % Math.max(1.0, length * 2.0)) / Math.max(1.0, length * 2.0);
            Vec3 point = start.m_165921_(end, f).m_82520_(Math.sin(i * 1.9 + t * 0.05) * 0.12,
                    0.12 + Math.sin(i + t * 0.09) * 0.08, Math.cos(i * 1.4) * 0.12).m_82546_(end);
            SpiritModels.segment(pose, buffers, point, point.m_82520_(0.04, 0.10, 0.02), 0.035, 7, alpha * 0.55F);
        }
        pose.m_85836_();
        pose.m_85837_(0.0, tall + 0.25 + Math.sin(t * 0.08) * 0.04, 0.0);
        // Applies the camera orientation from the client's entity render dispatcher, so the marker
        // faces the viewer.
        pose.m_252781_(Minecraft.m_91087_().m_91290_().m_253208_());
        PixelCuboid.spirit(pose, buffers, 0, -0.10, 0.0, -0.025, 0.20, 0.12, 0.05, alpha);
        // Four bars sit 0.075 apart; heights of 0.15 − |i − 1.5| × 0.035 lift the middle two to
        // 0.1325 and the outer two to 0.0975.
        for (int i = 0; i < 4; i++) PixelCuboid.spirit(pose, buffers, 1,
                -0.145 + i * 0.075, 0.15 - Math.abs(i - 1.5) * 0.035, -0.025, 0.065, 0.09, 0.05, alpha);
        pose.m_85849_();
    }

    private SpiritScentVisual() {}
}
