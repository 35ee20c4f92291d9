/*
 * Builds a soul from sphere meshes: five faint orbs trailing opposite the travel direction, a soft
 * halo and a bright inner core, each alpha scaled by fade. A fade at or below 0 draws nothing.
 * Vertices go straight to the given consumer through ElementMeshes.vertex.
 */
package dev.obrorio.totems.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.world.phys.Vec3;

public final class DeathWisps {
    public static void soul(PoseStack p, VertexConsumer v, Vec3 at, Vec3 travel, float time, float fade) {
        if (fade <= 0) return;
        // When travel's squared length is below 1e-4 it isn't normalized, and the trail points
        // straight up instead.
        Vec3 wake = travel.m_82556_() < 1.0E-4 ? new Vec3(0, 1, 0) : travel.m_82541_().m_82490_(-1);
        // From the farthest orb (i=5, 0.26 behind) to the nearest. The radius .052*(1-.8t) gives
        // 0.0104 at t=1 and about 0.044 at t=0.2.
        for (int i = 5; i >= 1; i--) {
            double t = i / 5.0;
            Vec3 center = at.m_82549_(wake.m_82490_(t * .26)).m_82520_(Math.sin(time * .06 - t) * t * .025, 0, Math.cos(time * .05 - t) * t * .025);
            orb(p, v, center, .052 * (1 - t * .8), .64f, .53f, .85f, fade * (float) ((1 - t * .8) * .16));
        }
        orb(p, v, at, .092 + Math.sin(time * .08) * .004, .66f, .56f, .86f, fade * .14f);
        orb(p, v, at, .043, .94f, .91f, 1, fade * .85f);
    }

    private static void orb(PoseStack p, VertexConsumer v, Vec3 center, double radius, float r, float g, float b, float a) {
        // 8 latitude by 12 longitude cells, four vertices each. j picks the corner: 0 is (y,x), 1
        // is (y,x+1), 2 is (y+1,x+1), 3 is (y+1,x). UVs are the longitude and latitude fractions.
        for (int y = 0; y < 8; y++) for (int x = 0; x < 12; x++) for (int j = 0; j < 4; j++) {
            double lat = Math.PI * (y + (j >= 2 ? 1 : 0)) / 8, lon = Math.PI * 2 * (x + (j == 1 || j == 2 ? 1 : 0)) / 12;
            ElementMeshes.vertex(p, v, center.m_82520_(Math.sin(lat) * Math.cos(lon) * radius, Math.cos(lat) * radius, Math.sin(lat) * Math.sin(lon) * radius), r, g, b, a, (float) (lon / (Math.PI * 2)), (float) (lat / Math.PI));
        }
    }

    private DeathWisps() {}
}
