/*
 * Poses players during death actions on the client, driven by the views in DeathClientState.
 * action picks the live view an entity owns. apply bends that entity's model arms toward a raised
 * pose and saves the prior values in SAVED, which restore puts back and removes. The pre and post
 * handlers scale a whole player render for kind 3 views, sharing MATERIALIZING so that each pushed
 * pose is popped once. Attack presses become Throw packets, and first-person hands are redrawn
 * raised.
 */
package dev.obrorio.totems.client;

import com.mojang.math.Axis;

import dev.obrorio.totems.client.render.ElementPose;
import dev.obrorio.totems.client.render.TotemPreviewContext;
import dev.obrorio.totems.death.DeathNetwork;
import dev.obrorio.totems.mixin.SpiritArmAccess;
import dev.obrorio.totems.network.TotemNetwork;

import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "zambesitotems", value = Dist.CLIENT)
public final class DeathPoseEvents {
    /**
     * Six values per model: the three read from f_102812_, then the three from f_102811_. Weak
     * keys let a discarded model drop its entry without a restore call.
     */
    private static final Map<PlayerModel<?>, float[]> SAVED = new WeakHashMap<>();

    /**
     * Returns the first view owned by the given entity id whose kind is 1, 2 or 7, or 4 while its
     * age is below 14, else null. With several matches, the order of DeathClientState.views()
     * decides.
     */
    public static DeathClientState.View action(int owner) {
        return DeathClientState.views().stream().filter(view -> view.state().owner() == owner
                        && (view.state().kind() == 1 || view.state().kind() == 2
                            || (view.state().kind() == 4 && view.state().age() < 14) || view.state().kind() == 7))
                .findFirst().orElse(null);
    }

    /**
     * Removing the entry means a second restore with no apply in between does nothing. f_103374_
     * and f_103375_ are copied again from the restored arms so they match them.
     */
    public static void restore(PlayerModel<?> model) {
        float[] saved = SAVED.remove(model);
        if (saved != null) {
            model.f_102812_.m_171327_(saved[0], saved[1], saved[2]);
            model.f_102811_.m_171327_(saved[3], saved[4], saved[5]);
            model.f_103374_.m_104315_(model.f_102812_);
            model.f_103375_.m_104315_(model.f_102811_);
        }
    }

    public static void apply(LivingEntity entity, PlayerModel<?> model) {
        // While TotemPreviewContext.active() is true the model is left untouched and nothing is
        // saved, so a later restore is a no-op.
        if (TotemPreviewContext.active()) {
            return;
        }
        DeathClientState.View view = action(entity.m_19879_());
        if (view == null) {
            return;
        }
        // Saved before any change so restore can return to exactly these values.
        SAVED.put(model, new float[] {model.f_102812_.f_104203_, model.f_102812_.f_104204_, model.f_102812_.f_104205_, model.f_102811_.f_104203_,
                model.f_102811_.f_104204_, model.f_102811_.f_104205_});
        // Server age plus client ticks since view.birth(), with no partial tick, so the pose steps
        // once per tick.
        float age = view.state().age() + ClientState.ticks - view.birth();
        float windup = ElementPose.windup(age);
        // The main arm, chosen from the entity's m_5737_ side; f_102812_ is the part used for a
        // left arm.
        ModelPart arm = entity.m_5737_() == HumanoidArm.LEFT ? model.f_102812_ : model.f_102811_;
        // Moves f_104203_ toward -1.57 plus f_102808_'s f_104203_ by the windup fraction. Windup 0
        // keeps the animated value and 1 lands on the target; with both values starting at 0,
        // windup 0.5 gives -0.785.
        arm.f_104203_ += (-1.57f + model.f_102808_.f_104203_ - arm.f_104203_) * windup;
        arm.f_104204_ = model.f_102808_.f_104204_;
        // Small fixed tilt whose sign mirrors for left-handed entities.
        arm.f_104205_ = entity.m_5737_() == HumanoidArm.LEFT ? -0.1f : 0.1f;
        // A paired view raises the other arm too, mirroring the main arm's f_104205_.
        if (view.state().paired()) {
            ModelPart other = entity.m_5737_() == HumanoidArm.LEFT ? model.f_102811_ : model.f_102812_;
            other.f_104203_ = arm.f_104203_;
            other.f_104204_ = model.f_102808_.f_104204_;
            other.f_104205_ = -arm.f_104205_;
        }
        // Kind 7 overrides the main arm after the paired copy, so only the main arm takes this
        // pose. Windup 1 gives -1.4, and f_104204_ is fixed at 0.8, negated for a left arm.
        if (view.state().kind() == 7) {
            arm.f_104203_ = -1.4f * windup;
            arm.f_104204_ = entity.m_5737_() == HumanoidArm.LEFT ? -0.8f : 0.8f;
        }
        // Re-syncs f_103374_ and f_103375_ from the changed arms.
        model.f_103374_.m_104315_(model.f_102812_);
        model.f_103375_.m_104315_(model.f_102811_);
    }

    /**
     * Entity ids whose render pose was pushed in pre and still owes a pop in post.
     */
    private static final Set<Integer> MATERIALIZING = new HashSet<>();

    @SubscribeEvent
    public static void pre(RenderPlayerEvent.Pre event) {
        if (TotemPreviewContext.active()) {
            return;
        }
        // Matches kind 3 views owned by this entity that have either a negative target or a target
        // equal to the entity itself.
        Optional<DeathClientState.View> step = DeathClientState.views().stream().filter(
                v -> v.state().owner() == event.getEntity().m_19879_() && v.state().kind() == 3
                        && (v.state().target() < 0 || v.state().target() == event.getEntity().m_19879_()))
                .findFirst();
        if (step.isEmpty()) {
            return;
        }
        DeathClientState.View view = step.get();
        // Unlike apply, this uses view.received() and the partial tick, so the scale changes
        // smoothly between ticks.
        float age = view.state().age() + ClientState.ticks - view.received() + event.getPartialTick();
        // Half-speed windup, floored at 0.01 so the scale never collapses to zero.
        float windup = Math.max(0.01f, ElementPose.windup(age * 0.5f));
        // Pushed here and popped in post; the id recorded below tells post that a pop is owed.
        event.getPoseStack().m_85836_();
        event.getPoseStack().m_85841_(windup, windup, windup);
        MATERIALIZING.add(event.getEntity().m_19879_());
    }

    @SubscribeEvent
    public static void post(RenderPlayerEvent.Post event) {
        // remove returns true only for an id added in pre, so a render that pre skipped pops
        // nothing.
        if (MATERIALIZING.remove(event.getEntity().m_19879_())) {
            event.getPoseStack().m_85849_();
        }
    }

    @SubscribeEvent
    public static void click(InputEvent.InteractionKeyMappingTriggered event) {
        Minecraft mc = Minecraft.m_91087_();
        // Requires an attack press with no screen open, a local player, ClientState.state active
        // with type 5, and DeathClientState.active(id, 2) to hold.
        if (event.isAttack() && mc.f_91080_ == null && mc.f_91074_ != null && ClientState.state.active()
                && ClientState.state.type() == 5 && DeathClientState.active(mc.f_91074_.m_19879_(), 2)) {
            // The vanilla attack and swing are suppressed, and the server receives a Throw
            // instead.
            event.setCanceled(true);
            event.setSwingHand(false);
            TotemNetwork.CHANNEL.sendToServer(new DeathNetwork.Throw());
        }
    }

    @SubscribeEvent
    public static void hand(RenderHandEvent event) {
        Minecraft mc = Minecraft.m_91087_();
        // No raised hands while m_6117_ is true for the local player.
        if (mc.f_91074_ == null || mc.f_91074_.m_6117_()) {
            return;
        }
        DeathClientState.View view = action(mc.f_91074_.m_19879_());
        if (view == null) {
            return;
        }
        boolean main = event.getHand() == InteractionHand.MAIN_HAND;
        // The off-hand event is taken over only for paired views; otherwise vanilla draws it.
        if (!main && !view.state().paired()) {
            return;
        }
        // From here on vanilla drawing of this hand is cancelled, including the empty off-hand
        // case below.
        event.setCanceled(true);
        // An empty off hand is drawn by the main-hand event's second pass.
        if (!main && mc.f_91074_.m_21206_().m_41619_()) {
            return;
        }
        // The cast requires the f_109055_ renderer to implement SpiritArmAccess.
        SpiritArmAccess access = (SpiritArmAccess) Minecraft.m_91087_().f_91063_.f_109055_;
        float age = view.state().age() + ClientState.ticks - view.birth();
        float windup = ElementPose.windup(age);
        // Two passes happen only for the main-hand event of a paired view with an empty off hand.
        // The second pass draws that off hand, matching the early return above.
        for (int n = 0; n < (main && view.state().paired() && mc.f_91074_.m_21206_().m_41619_() ? 2 : 1); n++) {
            InteractionHand hand = n == 1 ? InteractionHand.OFF_HAND : event.getHand();
            // The off hand is drawn on the side opposite the main arm, via m_20828_.
            HumanoidArm arm = hand == InteractionHand.MAIN_HAND ? mc.f_91074_.m_5737_() : mc.f_91074_.m_5737_().m_20828_();
            boolean left = arm == HumanoidArm.LEFT;
            event.getPoseStack().m_85836_();
            // At windup 1 the arm is lifted 0.32, moved 0.25 along negative z and tilted -28
            // degrees. At windup 0 only the ±0.08 sideways shift remains.
            event.getPoseStack().m_85837_(left ? -.08 : .08, .32 * windup, -.25 * windup);
            event.getPoseStack().m_252781_(Axis.f_252529_.m_252977_(-28f * windup));
            // An empty hand draws the bare arm; otherwise the held stack is drawn with the arm.
            if (mc.f_91074_.m_21120_(hand).m_41619_()) {
                access.spiritRenderArm(event.getPoseStack(), event.getMultiBufferSource(), event.getPackedLight(), 0f, 0f, arm);
            } else {
                access.spiritRenderArmWithItem(mc.f_91074_, event.getPartialTick(), mc.f_91074_.m_146909_(), hand, 0f,
                        mc.f_91074_.m_21120_(hand), 0f, event.getPoseStack(), event.getMultiBufferSource(), event.getPackedLight());
            }
            event.getPoseStack().m_85849_();
        }
    }

}
