/*
 * Spawns smoke particles on each client tick for the views in DeathClientState. Kind 2 views puff
 * at the owner's hand and scatter smoke around the target's body. Kinds 3 and 5 puff one particle
 * per tick on an upright oval around the view's origin, sized from DeathStepPolicy for kind 3 with
 * an actor, and otherwise by a plain scale of 1.0 for kind 3 and 2.2 for kind 5. puff does the
 * spawning and tinting for all of them.
 */
package dev.obrorio.totems.client;

import dev.obrorio.totems.death.DeathNetwork;
import dev.obrorio.totems.death.DeathStepPolicy;

import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "zambesitotems", value = Dist.CLIENT)
public final class DeathSmoke {
    /**
     * Spawns at a random offset within a cube of side radius centred on at, with slight random
     * sideways drift and a fixed upward speed of 0.012. violet picks a purple tint, otherwise a
     * near-black one.
     */
    private static void puff(Vec3 at, double radius, boolean violet) {
        Minecraft mc = Minecraft.m_91087_();
        RandomSource random = mc.f_91073_.f_46441_;
        Particle particle = mc.f_91061_.m_107370_(ParticleTypes.f_123762_,
                at.f_82479_ + (random.m_188500_() - .5) * radius,
                at.f_82480_ + (random.m_188500_() - .5) * radius,
                at.f_82481_ + (random.m_188500_() - .5) * radius,
                (random.m_188500_() - .5) * .012,
                .012,
                (random.m_188500_() - .5) * .012);
        // The engine can hand back no particle, in which case nothing is tinted.
        if (particle != null) {
            particle.m_107253_(violet ? .32f : .035f, violet ? .12f : .02f, violet ? .43f : .055f);
            // Lifetime is 12 to 19 ticks, since m_188503_(8) yields 0 to 7.
            particle.m_107257_(12 + random.m_188503_(8));
            particle.m_6569_(violet ? .55f : .7f);
        }
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        Minecraft mc = Minecraft.m_91087_();
        // Runs once per tick at END, and not while paused or without a level.
        if (event.phase != TickEvent.Phase.END || mc.f_91073_ == null || mc.m_91104_()) {
            return;
        }
        for (DeathClientState.View view : DeathClientState.views()) {
            DeathNetwork.State state = view.state();
            Entity owner = mc.f_91073_.m_6815_(state.owner());
            if (state.kind() == 2 && owner != null) {
                // Players emit from their rendered hand; other owners emit from the stored origin.
                Vec3 hand = owner instanceof AbstractClientPlayer player
                        ? DeathVisualEvents.hand(player, 1f, false) : state.origin();
                // Tint alternates, violet on even ticks.
                puff(hand, .2, ClientState.ticks % 2 == 0);
                Entity target = mc.f_91073_.m_6815_(state.target());
                if (target != null) {
                    RandomSource random = mc.f_91073_.f_46441_;
                    // Picks a random point on a ring just outside the target, at a random height
                    // up to its full height. The radius is 0.55 of its width plus 0.12, e.g. 0.45
                    // for a target 0.6 wide; two ticks in three are violet.
                    double angle = random.m_188500_() * Math.PI * 2;
                    Vec3 pos = target.m_20182_().m_82520_(Math.cos(angle) * (target.m_20205_() * .55 + .12),
                            target.m_20206_() * random.m_188500_(),
                            Math.sin(angle) * (target.m_20205_() * .55 + .12));
                    puff(pos, .16, ClientState.ticks % 3 != 0);
                }
            } else if (state.kind() == 5 || state.kind() == 3) {
                double scale = state.kind() == 5 ? 2.2 : 1.0;
                Entity actor = state.kind() == 3 ? mc.f_91073_.m_6815_(state.target()) : null;
                // Kind 3 sizes the oval by the actor's dimensions; without an actor, or for kind
                // 5, the plain scale is used.
                double width = actor == null ? scale : DeathStepPolicy.riftWidthScale(actor.m_20205_());
                double height = actor == null ? scale : DeathStepPolicy.riftHeightScale(actor.m_20206_());
                double angle = mc.f_91073_.f_46441_.m_188500_() * Math.PI * 2;
                // The point runs over an oval in the x-y plane with half-width 0.5·width, spanning
                // from the origin up to 2.26·height. For example, kind 5 at angle π/2 sits 2.26 ×
                // 2.2 ≈ 4.97 above the origin.
                puff(state.origin().m_82520_(Math.cos(angle) * .5 * width, (1.13 + Math.sin(angle) * 1.13) * height, 0), .12,
                        true);
            }
        }
    }

    private DeathSmoke() {}
}
