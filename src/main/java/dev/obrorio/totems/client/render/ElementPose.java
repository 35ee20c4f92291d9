/*
 * Temporarily overrides humanoid limb angles while an entity has an active element view, and puts
 * them back afterwards. apply() picks the owner's view with action(), stores the original angles
 * in per-model weak maps, then rewrites the arms, and for some kinds the legs, head and torso.
 * restore() takes those entries back out and resets the parts. It has to run once the model is
 * drawn, because a second apply() without it would store angles that are already overridden. For
 * PlayerModel, each edited part is copied onto its matching extra part with m_104315_.
 */
package dev.obrorio.totems.client.render;

import dev.obrorio.totems.client.ClientState;
import dev.obrorio.totems.client.ElementClientState;
import dev.obrorio.totems.client.ElementClientState.View;
import dev.obrorio.totems.client.ElementMorphEvents;
import dev.obrorio.totems.water.FluidBody;

import java.util.Comparator;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public final class ElementPose {
    /**
     * Snapshot of both arms' three rotation fields, taken by apply and put back by restore.
     */
    private record Arms(float lx, float ly, float lz, float rx, float ry, float rz) {
    }

    /**
     * Each entry exists only between the apply that wrote it and the next restore; the weak keys
     * let a discarded model go.
     */
    private static final Map<HumanoidModel<?>, float[]> TORSO = new WeakHashMap<>();
    private static final Map<HumanoidModel<?>, float[]> LEGS = new WeakHashMap<>();
    private static final Map<HumanoidModel<?>, Arms> SAVED = new WeakHashMap<>();

    /**
     * Smoothstep over 6 ticks, clamped to 0..1: age 3 gives 0.5 and age 1.5 gives 0.25² * 2.5 ≈
     * 0.156.
     */
    public static float windup(float age) {
        float t = Math.max(0, Math.min(1, age / 6));
        return t * t * (3 - 2 * t);
    }

    /**
     * Returns null when no view passes. Six kinds are always excluded, kinds 206 and 111 count
     * only while direction's x is positive, and kinds 101, 104 and 204 count only for 14, 30 and
     * 40 ticks after their start. Among the rest, 203 ranks highest, then 108, then 104 and 204,
     * then any other kind, with 202 lowest.
     */
    public static View action(int owner) {
        return ElementClientState.views().stream().filter(v -> v.state().owner() == owner
                        && v.state().kind() != 207
                        && v.state().kind() != 208
                        && v.state().kind() != 106
                        && v.state().kind() != 107
                        && v.state().kind() != 205
                        && v.state().kind() != 105
                        && (v.state().kind() != 206 || v.state().direction().f_82479_ > 0)
                        && (v.state().kind() != 111 || v.state().direction().f_82479_ > 0)
                        && (v.state().kind() != 101 || ClientState.ticks - v.start() < 14)
                        && (v.state().kind() != 104 || ClientState.ticks - v.start() < 30)
                        && (v.state().kind() != 204 || ClientState.ticks - v.start() < 40))
                .max(Comparator.comparingInt(v -> v.state().kind() == 203 ? 5
                        : v.state().kind() == 108 ? 4
                        : v.state().kind() == 104 || v.state().kind() == 204 ? 3
                        : v.state().kind() == 202 ? 0 : 2))
                .orElse(null);
    }

    /**
     * A charge view of kind 111 with a positive direction x wins over whatever action() would
     * choose.
     */
    public static View handAction(int owner) {
        View charge = ElementClientState.find(owner, 111);
        return charge != null && charge.state().direction().f_82479_ > 0 ? charge : action(owner);
    }

    /**
     * Only the first angle is eased, moving progress of the way toward -π/2 plus pitch minus lean
     * in radians: pitch 30 and lean 10 give a target of about -1.222, and progress 0.5 from 0
     * gives -0.611. The other two angles are set at once.
     */
    public static void pointFireballMainHand(HumanoidModel<?> model, boolean left, float pitch, float lean,
                                             float progress) {
        ModelPart arm = left ? model.f_102812_ : model.f_102811_;
        float target = -1.5707964F + (float) Math.toRadians(pitch - lean);
        arm.f_104203_ += (target - arm.f_104203_) * progress;
        arm.f_104204_ = model.f_102808_.f_104204_ + (left ? 0.12f : -0.12f);
        arm.f_104205_ = left ? -0.08f : 0.08f;
    }

    /**
     * Each map is undone on its own, so a model with saved arms but no saved legs only gets its
     * arms back.
     */
    public static void restore(HumanoidModel<?> model) {
        float[] torso = TORSO.remove(model);
        if (torso != null) {
            model.f_102810_.f_104203_ = torso[0];
            model.f_102808_.f_104203_ = torso[1];
            if (model instanceof PlayerModel<?> player) {
                player.f_103378_.m_104315_(model.f_102810_);
                player.f_102809_.m_104315_(model.f_102808_);
            }
        }
        float[] legs = LEGS.remove(model);
        if (legs != null) {
            model.f_102814_.m_171327_(legs[0], legs[1], legs[2]);
            model.f_102813_.m_171327_(legs[3], legs[4], legs[5]);
            if (model instanceof PlayerModel<?> player) {
                player.f_103376_.m_104315_(model.f_102814_);
                player.f_103377_.m_104315_(model.f_102813_);
            }
        }
        Arms saved = SAVED.remove(model);
        if (saved == null)
            return;
        model.f_102812_.m_171327_(saved.lx, saved.ly, saved.lz);
        model.f_102811_.m_171327_(saved.rx, saved.ry, saved.rz);
        if (model instanceof PlayerModel<?> player) {
            player.f_103374_.m_104315_(model.f_102812_);
            player.f_103375_.m_104315_(model.f_102811_);
        }
    }

    public static void apply(LivingEntity entity, HumanoidModel<?> model, float partial) {
        // Returning here stores nothing, so the matching restore leaves the model untouched.
        if (TotemPreviewContext.active() || SpiritFlightPose.firstPersonHand)
            return;
        View view = action(entity.m_19879_());
        if (view == null)
            return;
        // Arms are stored before any edit for every kind, which also lets the left-handed swap
        // below read the untouched right arm.
        SAVED.put(model, new Arms(model.f_102812_.f_104203_, model.f_102812_.f_104204_, model.f_102812_.f_104205_,
                model.f_102811_.f_104203_, model.f_102811_.f_104204_, model.f_102811_.f_104205_));
        float time = ClientState.ticks + partial;
        float age = time - view.start();
        // For kinds 206 and 111, direction's z adds to the age, so the windup can start partway
        // through.
        float lift = windup(view.state().kind() == 206 || view.state().kind() == 111
                ? age + (float) view.state().direction().f_82481_ : age);
        int kind = view.state().kind();
        if (kind == 203) {
            float gas = ElementMorphEvents.weight(entity.m_19879_(), partial);
            LEGS.put(model, new float[]{
                    model.f_102814_.f_104203_,
                    model.f_102814_.f_104204_,
                    model.f_102814_.f_104205_,
                    model.f_102813_.f_104203_,
                    model.f_102813_.f_104204_,
                    model.f_102813_.f_104205_});
            // A gas weight of 1 folds every leg and arm angle to zero, and 0.25 keeps three
            // quarters of each.
            float fold = 1 - gas;
            model.f_102814_.f_104203_ *= fold;
            model.f_102813_.f_104203_ *= fold;
            model.f_102814_.f_104205_ *= fold;
            model.f_102813_.f_104205_ *= fold;
            model.f_102814_.f_104204_ *= fold;
            model.f_102813_.f_104204_ *= fold;
            model.f_102812_.f_104203_ *= fold;
            model.f_102811_.f_104203_ *= fold;
            model.f_102812_.f_104205_ *= fold;
            model.f_102811_.f_104205_ *= fold;
            model.f_102812_.f_104204_ *= fold;
            model.f_102811_.f_104204_ *= fold;
            if (model instanceof PlayerModel<?> player) {
                player.f_103376_.m_104315_(model.f_102814_);
                player.f_103377_.m_104315_(model.f_102813_);
            }
        } else if (kind == 202 || kind == 108) {
            // Legs are stored before being zeroed so restore can put them back.
            LEGS.put(model, new float[]{
                    model.f_102814_.f_104203_,
                    model.f_102814_.f_104204_,
                    model.f_102814_.f_104205_,
                    model.f_102813_.f_104203_,
                    model.f_102813_.f_104204_,
                    model.f_102813_.f_104205_});
            model.f_102814_.m_171327_(0, 0, 0);
            model.f_102813_.m_171327_(0, 0, 0);
            if (model instanceof PlayerModel<?> player) {
                player.f_103376_.m_104315_(model.f_102814_);
                player.f_103377_.m_104315_(model.f_102813_);
            }
            // Kind 108 holds both arms level at 0; kind 202 holds them at -0.25 and, when
            // FluidBody.weight is at most 0.01, swings them in opposite directions by up to 0.28.
            float hold = kind == 108 ? 0 : -0.25f;
            float currentAmp = 0;
            if (kind == 202 && FluidBody.weight(entity) <= 0.01)
                currentAmp = (float) Math.sin(time * 0.12) * 0.28f;
            model.f_102811_.f_104203_ = hold - currentAmp;
            model.f_102812_.f_104203_ = hold + currentAmp;
            model.f_102811_.f_104205_ = 0.3f;
            model.f_102812_.f_104205_ = -0.3f;
        } else {
            // The right arm is eased toward -π/2 plus the entity's m_146909_ angle in radians,
            // scaled by lift.
            float target = -1.5707964F + (float) Math.toRadians(entity.m_146909_());
            // For kind 201 with a living entity found by the state's target id, the angle instead
            // comes from atan2 of diff's y over diff.m_165924_().
            if (kind == 201 && entity.m_9236_().m_6815_(view.state().target()) instanceof LivingEntity cast) {
                Vec3 diff = cast.m_146892_().m_82546_(entity.m_146892_());
                target = -1.5707964F - (float) Math.atan2(diff.f_82480_, diff.m_165924_());
            }
            model.f_102811_.f_104203_ += (target - model.f_102811_.f_104203_) * lift;
            model.f_102811_.f_104204_ = -0.12f;
            model.f_102811_.f_104205_ = 0.08f;
            // Kinds 104 and 204, and kind 100 with target 2, raise both arms the same way.
            if (kind == 104
                    || kind == 204
                    || kind == 100 && view.state().target() == 2) {
                model.f_102812_.f_104203_ += (target - model.f_102812_.f_104203_) * lift;
                model.f_102812_.f_104204_ = 0.12f;
                model.f_102812_.f_104205_ = -0.08f;
            }
        }
        // The head's first angle is reduced by ElementMorphEvents.launchLean degrees after storing
        // it and the body's, which restore later reads back.
        if (kind == 108) {
            TORSO.put(model, new float[]{
                    model.f_102810_.f_104203_,
                    model.f_102808_.f_104203_});
            model.f_102808_.f_104203_ -= (float) Math.toRadians(ElementMorphEvents.launchLean(entity.m_19879_()));
            if (model instanceof PlayerModel<?> player)
                player.f_102809_.m_104315_(model.f_102808_);
        }
        // Left-handed entities raise the left arm instead; the right arm goes back to its saved pose.
        if ((kind == 100 && view.state().target() != 2
                || kind == 206
                || kind == 111)
                && entity.m_5737_() == HumanoidArm.LEFT) {
            // SAVED holds this model's entry from earlier in this call, so saved is never null
            // here.
            Arms saved = SAVED.get(model);
            // The left arm takes the right arm's new angles with the last two negated, mirroring
            // the pose.
            model.f_102812_.m_171327_(model.f_102811_.f_104203_, -model.f_102811_.f_104204_, -model.f_102811_.f_104205_);
            model.f_102811_.m_171327_(saved.rx, saved.ry, saved.rz);
        }
        // The raised arm's second angle follows the head's, offset by 0.12 toward its side.
        if (kind == 206 || kind == 111) {
            ModelPart arm = entity.m_5737_() == HumanoidArm.LEFT ? model.f_102812_ : model.f_102811_;
            arm.f_104204_ = model.f_102808_.f_104204_ + (entity.m_5737_() == HumanoidArm.LEFT ? 0.12f : -0.12f);
        }
        // During kind 108, an active fireball charge points the main hand, with its windup age
        // offset by the charge's direction z.
        if (kind == 108) {
            View fire = ElementClientState.find(entity.m_19879_(), 111);
            if (fire != null && fire.state().direction().f_82479_ > 0)
                pointFireballMainHand(model, entity.m_5737_() == HumanoidArm.LEFT,
                        entity.m_146909_(), ElementMorphEvents.launchLean(entity.m_19879_()),
                        windup((float) fire.state().direction().f_82481_ + time - fire.start()));
        }
        // Both arms are copied to the player's extra parts last, after every branch has finished
        // editing them.
        if (model instanceof PlayerModel<?> player) {
            player.f_103374_.m_104315_(model.f_102812_);
            player.f_103375_.m_104315_(model.f_102811_);
        }
    }

    private ElementPose() {
    }
}
