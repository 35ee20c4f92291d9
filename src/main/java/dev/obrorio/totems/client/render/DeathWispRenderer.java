/*
 * During the after-particles stage of each frame, draws a wisp for every player DeathWispClient
 * marks active: a trail of 14 fading spheres chasing a bobbing core, plus two bright core spheres.
 * Trail points persist per player UUID between frames and are dropped once a player is no longer
 * active or in the world. The pose is shifted by minus the camera position so world coordinates
 * can be used directly, and the private buffer is flushed and the pose popped in finally.
 */
package dev.obrorio.totems.client.render;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.obrorio.totems.client.ClientState;
import dev.obrorio.totems.client.DeathWispClient;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "zambesitotems", value = Dist.CLIENT)
public final class DeathWispRenderer {
    private static final RenderType TYPE = SpiritRenderTypes.dome(new ResourceLocation("zambesitotems:textures/effect/white.png"));
    private static final MultiBufferSource.BufferSource BUFFER = MultiBufferSource.m_109898_(new BufferBuilder(8192));
    /**
     * Per-player trail points: index 0 is the current core, and higher indices lag further behind.
     */
    private static final Map<UUID, Vec3[]> TRAILS = new HashMap<>();

    public static void clear() { TRAILS.clear(); }

    @SubscribeEvent
    public static void world(RenderLevelStageEvent e) {
        if (e.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        // Holds the UUIDs of active players seen this frame, including a local player hidden in
        // first person, so their trails are kept.
        HashSet<UUID> seen = new HashSet<>();
        PoseStack p = e.getPoseStack();
        Vec3 camera = e.getCamera().m_90583_();
        p.m_85836_();
        p.m_85837_(-camera.f_82479_, -camera.f_82480_, -camera.f_82481_);
        try {
            float time = ClientState.ticks + e.getPartialTick();
            for (AbstractClientPlayer player : mc.f_91073_.m_6907_()) {
                if (!DeathWispClient.active(player)) continue;
                seen.add(player.m_20148_());
                // The local player's own wisp is skipped in first person; its trail is kept but
                // not updated while hidden.
                if (player == mc.f_91074_ && mc.f_91066_.m_92176_().m_90612_()) continue;
                // The core sits 1.15 above the interpolated position and bobs by up to 0.06 over
                // time.
                Vec3 core = player.m_20318_(e.getPartialTick()).m_82520_(0, 1.15 + Math.sin(time * .11) * .06, 0);
                // A new trail is filled with the core position, so it starts collapsed at the
                // player with no null entries.
                Vec3[] trail = TRAILS.computeIfAbsent(player.m_20148_(), id -> { Vec3[] t = new Vec3[14]; Arrays.fill(t, core); return t; });
                trail[0] = core;
                // Each point moves 12% of the way toward the one ahead, updated front to back; if
                // the core jumps 1 block, point 1 moves 0.12 that frame.
                for (int i = 1; i < trail.length; i++) trail[i] = trail[i].m_165921_(trail[i - 1], .12);
                VertexConsumer v = BUFFER.m_6299_(TYPE);
                // Drawn tail first, ending at index 0.
                for (int i = trail.length - 1; i >= 0; i--) {
                    // t runs from 1 at index 0 down to 1/14 at the tail; index 13 gets radius
                    // about 0.036 and alpha about 0.049.
                    double t = 1 - (double) i / trail.length;
                    // Points past index 5 use the darker color.
                    ElementMeshes.material(i > 5 ? 0x160B24 : 0x71459E, 0xf000f0);
                    ElementMeshes.sphere(p, v, trail[i].m_82520_(Math.sin(time * .09 - i * .30) * .025, i * .018, Math.cos(time * .07 - i * .30) * .025), .025 + .15 * t, 0, (float) (.04 + .12 * t));
                }
                ElementMeshes.material(0xAE7BE3, 0xf000f0);
                ElementMeshes.sphere(p, v, core, .09, 0, .9f);
                ElementMeshes.material(0xE2CCFF, 0xf000f0);
                ElementMeshes.sphere(p, v, core, .042, 0, .9f);
            }
            // Drops trails of players not seen this frame.
            TRAILS.keySet().retainAll(seen);
        } finally {
            // Flushed before the pose is popped, both in the same finally, so a failure still ends
            // the batch.
            BUFFER.m_109911_();
            p.m_85849_();
        }
    }
}
