/*
 * Draws the client meshes for water element states, choosing a shape by state.kind() and timing it
 * by age, which is the ticks since view.start() plus the partial tick. Each case writes into the
 * one pose and consumer it is given, using ElementMeshes for geometry. Positions come from the
 * owning entity, looked up by id, so nothing is drawn once that entity is missing. Kinds without a
 * case draw nothing, and kind 206 keeps per-entity smoothing state through WaterOrbView.
 */
package dev.obrorio.totems.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.obrorio.totems.client.ClientState;
import dev.obrorio.totems.client.ElementClientState;
import dev.obrorio.totems.client.ElementEmitter;
import dev.obrorio.totems.client.ElementMorphEvents;
import dev.obrorio.totems.element.ElementNetwork;
import dev.obrorio.totems.water.DelugePhases;
import dev.obrorio.totems.water.FluidBody;
import dev.obrorio.totems.water.WaterBlast;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.phys.Vec3;

public final class WaterVisuals {
    public static void render(PoseStack pose, VertexConsumer consumer, ElementClientState.View view, float partial) {
        Minecraft mc = Minecraft.m_91087_();
        ElementNetwork.ElementState state = view.state();
        float time = ClientState.ticks + partial;
        float age = time - view.start();
        // A null owner ends rendering for this state before any case runs.
        Entity owner = mc.f_91073_.m_6815_(state.owner());
        if (owner == null) return;
        Vec3 at = state.origin();
        switch (state.kind()) {
            // Beam: hidden for the first 6 ticks, then a thin tube from the player's hand (left
            // when m_5737_ is LEFT) along the current look, as long as the stored direction;
            // non-players start at the origin.
            case 200 -> {
                if (age < 6.0F) return;
                Vec3 from = owner instanceof AbstractClientPlayer player
                        ? player.m_5737_() == HumanoidArm.LEFT ? SpiritAttachmentLayer.hands(player, partial).left()
                        : SpiritAttachmentLayer.hands(player, partial).right() : at;
                Vec3 direction = owner.m_20252_(partial).m_82490_(state.direction().m_82553_());
                ElementMeshes.tube(pose, consumer, from, direction, 0.02D, 0.06D, time, false, 0.8F);
                for (int n = 0; n < 4; n++) {
                    // Four beads spaced a quarter apart each take 40 ticks to run the tube and
                    // wrap; at time 20 bead 0 is at 0.5 and bead 3 at 0.25.
                    double t = ((time * 0.025D) + n * 0.25D) % 1.0D;
                    ElementMeshes.sphere(pose, consumer, from.m_82549_(direction.m_82490_(t)), 0.09D, time, 0.4F);
                }
            }
            case 201 -> {
                // Column: rises to 6 blocks over the first 8 ticks, holds, then retracts over 12
                // ticks from tick 22; at age 28 the retract input is 0.5.
                float t = Math.max(0.0F, age);
                float rise = FluidBody.ease(Math.min(1.0F, t / 8.0F));
                float retract = FluidBody.ease(Math.max(0.0F, (t - 22.0F) / 12.0F));
                double height = 6.0F * rise * (1.0F - retract);
                ElementMeshes.puddle(pose, consumer, at, state.scale() * 0.65D, time, 0.88F);
                // Once the height falls to 0.02 or below, the tube is skipped and only the puddle
                // remains.
                if (height > 0.02D) ElementMeshes.tube(pose, consumer, at, new Vec3(0.0D, height, 0.0D),
                        state.scale() * 0.4D, state.scale() * 0.25D, time, false, 0.88F);
            }
            case 202 -> {
                Vec3 look = owner.m_20252_(partial);
                // Only a positive vertical direction component counts as lift; it lowers the
                // centre and is added to the 0.65 ride argument.
                double lift = Math.max(0.0D, state.direction().f_82480_);
                Vec3 center = owner.m_20318_(partial).m_82520_(0.0D, -0.45D - lift, 0.0D);
                ElementMeshes.ride(pose, consumer, center, look, 1.275D * state.scale(), 0.65D + lift, age, 0.9F);
            }
            case 203 -> {
                float weight = ElementMorphEvents.weight(owner.m_19879_(), partial);
                // Nothing is drawn while the weight is not positive or m_20069_ is true.
                if (weight <= 0.0F || owner.m_20069_()) return;
                // A positive z component of direction enables spreading, driven by the y component
                // plus age/40. Above 0.01, six puddles are placed 60 degrees apart at 1.9 times
                // the spread, each shrunk by up to 60%; otherwise a single puddle sits under the
                // owner.
                double spread = state.direction().f_82481_ > 0.0D
                        ? FluidBody.landingSpread(state.direction().f_82480_ + age / 40.0D) : 0.0D;
                if (spread > 0.01D) for (int n = 0; n < 6; n++) {
                    double a = n * Math.PI / 3.0D;
                    ElementMeshes.terrainPuddle(pose, consumer, owner,
                            owner.m_20318_(partial).m_82520_(Math.cos(a) * spread * 1.9D, 0.0D, Math.sin(a) * spread * 1.9D),
                            (0.3D + weight * 0.8D) * (1.0D - spread * 0.6D), time, 0.92F * weight);
                } else ElementMeshes.terrainPuddle(pose, consumer, owner, owner.m_20318_(partial), 0.3D + weight * 0.8D,
                        time, 0.92F * weight);
            }
            case 204 -> {
                // The centre moves half a block per tick along direction and stops 20 blocks out,
                // at age 40.
                Vec3 center = at.m_82549_(state.direction().m_82490_(Math.min(20.0D, age * 0.5D)));
                // Before DelugePhases.WAVE a travelling wave is drawn; after it, a wall 6 high
                // with one disc on top and one 0.07 above the base.
                if (age < DelugePhases.WAVE) ElementMeshes.wave(pose, consumer, center, state.direction(), state.scale() * 0.8D, 5.0D, time, 0.8F);
                else {
                    ElementMeshes.wall(pose, consumer, center, state.scale(), 6.0D, time, false, 0.16F);
                    ElementMeshes.disc(pose, consumer, center.m_82520_(0.0D, 6.0D, 0.0D), state.scale(), time, 0.3F);
                    ElementMeshes.disc(pose, consumer, center.m_82520_(0.0D, 0.07D, 0.0D), state.scale(), time, 0.17F);
                }
            }
            case 206 -> {
                // The x component of direction holds the orb count, and z holds a time offset used
                // when forming the last orb.
                int total = (int) state.direction().f_82479_;
                Vec3 chest = WaterBlast.chest(owner, partial);
                Vec3 target = owner instanceof AbstractClientPlayer player
                        ? ElementEmitter.hand(player).m_82549_(owner.m_20252_(partial).m_82490_(0.18D)) : state.origin();
                // For the local player when m_90612_ is true, the target is moved onto the line
                // from the eye, 1.05 blocks out; a near-zero ray keeps the original target.
                if (owner == mc.f_91074_ && mc.f_91066_.m_92176_().m_90612_()) {
                    Vec3 eye = owner.m_20299_(partial);
                    Vec3 ray = target.m_82546_(owner.m_20252_(partial).m_82490_(0.18D)).m_82546_(eye);
                    if (ray.m_82556_() > 1.0E-6D) target = eye.m_82549_(ray.m_82541_().m_82490_(1.05D));
                }
                Vec3 hand = WaterOrbView.hand(owner, target, time);
                double yaw = Math.toRadians(owner.m_146908_());
                Vec3 side = new Vec3(Math.cos(yaw), 0.0D, Math.sin(yaw));
                for (int n = 0; n < total; n++) {
                    // Only the last orb is forming, eased from chest to hand over 12 ticks;
                    // earlier orbs stay at full form.
                    float form = n == total - 1
                            ? FluidBody.ease((float) (state.direction().f_82481_ + age) / 12.0F) : 1.0F;
                    Vec3 ball = chest.m_165921_(hand, form);
                    // Orbs after the first sit 0.38 to one side, odd ones along +side and even
                    // ones along -side, and 0.18 back along the look.
                    if (n > 0) ball = ball.m_82549_(side.m_82490_(n % 2 == 0 ? -0.38D : 0.38D)).m_82546_(owner.m_20252_(partial).m_82490_(0.18D));
                    // The radius never drops below 5% of 0.24, so a new orb is visible at once.
                    ElementMeshes.sphere(pose, consumer, ball, 0.24D * Math.max(0.05D, form), 0.0F, 0.9F);
                    // While forming, a squashed sphere at the chest fades out as form nears 1; the
                    // push and pop keep its translate and scale from reaching later orbs.
                    if (form < 1.0F) {
                        pose.m_85836_();
                        pose.m_85837_(chest.f_82479_, chest.f_82480_, chest.f_82481_);
                        pose.m_85841_(0.65F, 1.0F, 0.35F);
                        ElementMeshes.sphere(pose, consumer, Vec3.f_82478_, 0.22D, 0.0F, 0.85F * (1.0F - form));
                        pose.m_85849_();
                    }
                }
            }
            default -> {
            }
        }
    }

    private WaterVisuals() {}
}
