/*
 * Poses a PlayerModel into animal-like shapes while matching visuals for the entity are live in
 * ClientState.visuals. apply reads those visuals by entity id and records the pose values of
 * twelve parts in SAVED, keyed by the model. It then rewrites those parts for the chosen species
 * and layers shield, buffet, grasp, claw and bob changes on top. Outer layer parts are copied from
 * their inner parts, and every recorded part is blended from its old values toward the new ones.
 * restore writes the recorded values back and removes the entry, and firstPersonHand switches off
 * both posing methods.
 */
package dev.obrorio.totems.client.render;

import dev.obrorio.totems.client.ClientState;
import dev.obrorio.totems.spirit.SpiritRushMotion;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class SpiritFlightPose {
    /**
     * When true, apply and pairedAttack return at once and leave the model exactly as the caller
     * posed it.
     */
    public static boolean firstPersonHand;
    /**
     * Snapshot of one part's three position and three angle values, taken before apply changes
     * anything; it is also the start point of the final blend.
     */
    private record Saved(ModelPart part, float x, float y, float z,
                         float pitch, float yaw, float roll) {
        void restore() {
            part.m_104227_(x, y, z);
            part.m_171327_(pitch, yaw, roll);
        }
    }
    /**
     * Weak keys mean an entry never keeps a model alive; a second apply on the same model without
     * restore in between records the already-posed values.
     */
    private static final Map<PlayerModel<?>, List<Saved>> SAVED = new WeakHashMap<>();

    /**
     * Removing the entry makes a repeated call do nothing, as does a call on a model that apply
     * left alone because it returned early.
     */
    public static void restore(PlayerModel<?> model) {
        List<Saved> saved = SAVED.remove(model);
        if (saved != null) saved.forEach(Saved::restore);
    }

    /**
     * True while any visual from this id has kind 10 and direction x 2; a visual whose expiry
     * equals the current tick already counts as over.
     */
    public static boolean rushing(int id) {
        return ClientState.visuals.stream().anyMatch(v ->
            v.effect().source() == id && v.effect().kind() == 10
                && v.effect().direction().f_82479_ == 2
                && v.expiry() > ClientState.ticks);
    }
    /**
     * Same test with kind 11; SpiritFlightView.tick also relies on it to drop views.
     */
    public static boolean flying(int id) {
        return ClientState.visuals.stream().anyMatch(v ->
            v.effect().source() == id && v.effect().kind() == 11
                && v.effect().direction().f_82479_ == 2
                && v.expiry() > ClientState.ticks);
    }
    public static boolean shielding(int id) { return false; }

    /**
     * Runs only while a kind 10 to 12 visual for this entity has direction x 0 and positive z. It
     * gives the other arm the same pitch as the swinging arm, with yaw and roll negated.
     */
    public static void pairedAttack(PlayerModel<?> m, LivingEntity e) {
        if (firstPersonHand || TotemPreviewContext.active()) return;
        // Vanilla's attack animation owns this swing; we pair it, not replace it.
        // Item use keeps its own arm pose.
        if (e.m_6117_()) return;
        boolean attack = ClientState.visuals.stream().anyMatch(v -> v.effect().source() == e.m_19879_()
            && v.effect().kind() >= 10 && v.effect().kind() <= 12
            && v.effect().direction().f_82479_ == 0
            && v.effect().direction().f_82481_ > 0
            && v.expiry() > ClientState.ticks);
        if (!attack) return;

        // When m_5737_ returns LEFT, f_102812_ is the swinging part and f_102811_ its partner;
        // otherwise they swap.
        ModelPart active = e.m_5737_() == HumanoidArm.LEFT ? m.f_102812_ : m.f_102811_;
        ModelPart partner = e.m_5737_() == HumanoidArm.LEFT ? m.f_102811_ : m.f_102812_;
        // Mirror the swinging arm onto the other one.
        partner.f_104203_ = active.f_104203_;
        partner.f_104204_ = -active.f_104204_;
        partner.f_104205_ = -active.f_104205_;
        // The outer arm layers copy their arms after mirroring, otherwise they would keep the
        // unmirrored pose.
        m.f_103374_.m_104315_(m.f_102812_);
        m.f_103375_.m_104315_(m.f_102811_);
    }

    /**
     * Returns before saving anything unless one of six triggers is live, so restore then finds no
     * entry. Later steps overwrite earlier ones, so order matters: species pose, then shield,
     * buffet, grasp, claw, bob, layer copy, and finally the blend.
     */
    public static void apply(PlayerModel<?> m, LivingEntity e) {
        if (firstPersonHand || TotemPreviewContext.active()) return;
        // First live visual of kind 10 to 12 with direction x 6; its kind minus 10 gives the
        // species, so kind 12 gives species 2.
        ClientState.Visual reveal = ClientState.visuals.stream().filter(v ->
            v.effect().source() == e.m_19879_() && v.effect().kind() >= 10
                && v.effect().kind() <= 12 && v.effect().direction().f_82479_ == 6
                && v.expiry() > ClientState.ticks).findFirst().orElse(null);
        boolean rush = rushing(e.m_19879_());
        boolean shield = shielding(e.m_19879_());
        boolean flight = flying(e.m_19879_());
        boolean grasp = SpiritAttachmentLayer.grasping(e.m_19879_());
        ClientState.Visual buffet = ClientState.visuals.stream().filter(v ->
            v.effect().source() == e.m_19879_() && v.effect().kind() == 11
                && v.effect().direction().f_82479_ == 1
                && v.expiry() > ClientState.ticks).findFirst().orElse(null);
        if (reveal == null && !flight && !rush && !grasp && buffet == null && !shield) return;

        float partial = Minecraft.m_91087_().m_91296_();
        // Flight wins over rush and rush over reveal. With flight and rush both true the species
        // is 1, a lone kind 12 reveal gives 2, and no flight, rush or reveal gives -1, leaving
        // only the overlays.
        int species = flight ? 1
            : rush ? 0 : reveal == null ? -1 : reveal.effect().kind() - 10;
        // Without a reveal the new pose fully replaces the old one; otherwise revealWeight of
        // elapsed and remaining time, including the partial tick, decides how far the final lerp
        // moves.
        float blend = reveal == null ? 1
            : SpiritVisualMotion.revealWeight(ClientState.ticks - reveal.start() + partial,
                reveal.expiry() - ClientState.ticks - partial);
        if (flight || rush || shield) blend = 1; // combat morphs must never half-melt
        // Only these twelve parts are recorded, blended and later restored.
        List<ModelPart> parts = List.of(m.f_102810_, m.f_102812_, m.f_102811_,
            m.f_102814_, m.f_102813_, m.f_103378_, m.f_103374_, m.f_103375_,
            m.f_103376_, m.f_103377_, m.f_102808_, m.f_102809_);
        List<Saved> saved = parts.stream().map(p -> new Saved(p, p.f_104200_,
            p.f_104201_, p.f_104202_, p.f_104203_, p.f_104204_, p.f_104205_)).toList();
        SAVED.put(m, saved);
        // Lay the body flat and spread the arms as wings.
        if (species == 1) {
            // Maps each part's (y, z) to (-z, y) and adds a quarter turn of pitch, turning it with
            // the body. Head and hat are skipped here; the head is repositioned at the torso
            // further down.
            for (ModelPart c : parts) {
                if (c == m.f_102808_ || c == m.f_102809_) continue;
                float y = c.f_104201_; c.f_104201_ = -c.f_104202_; c.f_104202_ = y;
                c.f_104203_ += (float)(Math.PI / 2.0);
            }
            m.f_102810_.m_104227_(0, 0, 0);
            m.f_102810_.m_171327_((float)(Math.PI / 2.0), 0, 0);
            m.f_102812_.m_104227_(5, -2, 2); m.f_102811_.m_104227_(-5, -2, 2);
            // Counts from the reveal start when there is one, otherwise from tick 0.
            float animationAge = ClientState.ticks - (reveal == null ? 0 : reveal.start()) + partial;
            SpiritFlightView view = SpiritFlightView.get(e.m_19879_());
            // Speed defaults to 0.6 without a view. Under flight the flap amplitude is 8 + 10 ×
            // speed degrees, so speed 0.6 gives 14 degrees.
            float speed = view == null ? 0.6F : view.speed(partial);
            float flap = (float)Math.toRadians(flight
                ? Math.sin(view == null ? e.f_19797_ * 0.23 + partial * 0.23
                    : view.flap(partial)) * (8.0F + speed * 10.0F)
                : SpiritVisualMotion.eagleFlap(6, animationAge));
            // -1 when no spiral is live, otherwise progress from 0 to 1.
            float spiral = SpiritFlightView.spiral(e.m_19879_(), partial);
            m.f_102812_.m_171327_(0, 0, (float)(-Math.PI / 2.0) - flap);
            m.f_102811_.m_171327_(0, 0, (float)(Math.PI / 2.0) + flap);
            // These angles overwrite the flap angles just set, so the wings hold still for the
            // whole spiral.
            if (spiral >= 0) {
                // Sweep both wings forward during a spiral.
                m.f_102812_.m_171327_(-0.2F, 0, -0.65F);
                m.f_102811_.m_171327_(-0.2F, 0, 0.65F);
            }
            m.f_102814_.m_171327_((float)(Math.PI / 2.0), 0, 0);
            m.f_102813_.m_171327_((float)(Math.PI / 2.0), 0, 0);
            // Turns the five main parts' positions about y by heading, then about z by roll, then
            // about x by incline. This is the same order the quaternion applies, so positions and
            // angles stay in step.
            if (flight && view != null) {
                // Heading is the entity's interpolated f_20883_ value relative to the view yaw,
                // wrapped in degrees and then converted to radians.
                float heading = (float)Math.toRadians(Mth.m_14177_(
                    Mth.m_14189_(partial, e.f_20884_, e.f_20883_) - view.yaw(partial)));
                // During a spiral the roll gains a full turn scaled by progress, so progress 0.5
                // adds pi.
                float roll = view.bank(partial)
                    + (spiral < 0 ? 0 : spiral * (float)Math.PI * 2);
                float c = (float)Math.cos(heading);
                float s = (float)Math.sin(heading);
                float rc = (float)Math.cos(roll);
                float rs = (float)Math.sin(roll);
                float incline = view.pitch(partial) * (float)Math.PI / 180;
                for (ModelPart p : List.of(m.f_102810_, m.f_102812_, m.f_102811_,
                        m.f_102814_, m.f_102813_)) {
                    float px = p.f_104200_, pz = p.f_104202_;
                    p.f_104200_ = px * c + pz * s; p.f_104202_ = pz * c - px * s;
                    float py = p.f_104201_;
                    px = p.f_104200_;
                    p.f_104200_ = px * rc - py * rs; p.f_104201_ = px * rs + py * rc;
                    py = p.f_104201_; pz = p.f_104202_;
                    p.f_104201_ = py * (float)Math.cos(incline) - pz * (float)Math.sin(incline);
                    p.f_104202_ = py * (float)Math.sin(incline) + pz * (float)Math.cos(incline);
                    // Compose the flight orientation with the part's own angles.
                    Vector3f e2 = SpiritFlightBones.rotation(incline, roll, heading,
                        p.f_104203_, p.f_104204_, p.f_104205_).getEulerAnglesZYX(new Vector3f());
                    p.m_171327_(e2.x, e2.y, e2.z);
                }
                // The head takes the bare flight orientation only in a spiral; otherwise it keeps
                // its current angles.
                if (spiral >= 0) {
                    Vector3f e2 = SpiritFlightBones.rotation(incline, roll, heading, 0, 0, 0)
                        .getEulerAnglesZYX(new Vector3f());
                    m.f_102808_.m_171327_(e2.x, e2.y, e2.z);
                }
            }
            // Reattach head and legs to the rotated torso.
            Quaternionf flightTorso = new Quaternionf().rotationZYX(
                m.f_102810_.f_104205_, m.f_102810_.f_104204_, m.f_102810_.f_104203_);
            Vec3 torsoPivot = new Vec3(
                m.f_102810_.f_104200_, m.f_102810_.f_104201_, m.f_102810_.f_104202_);
            // The head sits at the torso pivot and the legs at (±2, 12, 0) in torso space, so they
            // stay attached however the body turned.
            joint(m.f_102808_, torsoPivot, flightTorso, 0, 0, 0);
            joint(m.f_102814_, torsoPivot, flightTorso, 2, 12, 0);
            joint(m.f_102813_, torsoPivot, flightTorso, -2, 12, 0);
        } else if (species == 0) {
            // Fixed four-legged layout: body pitched a quarter turn at height 12, arms at z 0,
            // legs at z 12.
            m.f_102810_.m_104227_(0, 12, 0); m.f_102810_.m_171327_((float)(Math.PI / 2.0), 0, 0);
            m.f_102808_.m_104227_(0, 11, 1);
            m.f_102812_.m_104227_(5, 12, 0); m.f_102811_.m_104227_(-5, 12, 0);
            m.f_102814_.m_104227_(2, 12, 12); m.f_102813_.m_104227_(-2, 12, 12);
            // The sine of the m_267590_ value times 0.6662 is scaled by 0.65 times the m_267711_
            // value, capped at 0.28. f_102812_ and f_102813_ take +s, while f_102811_ and
            // f_102814_ take -s.
            float s = (float)Math.sin(e.f_267362_.m_267590_(partial) * 0.6662)
                * Math.min(0.28F, e.f_267362_.m_267711_(partial) * 0.65F);
            // Airborne only while rushing and SpiritRushMotion.supported reports false.
            boolean airborne = rush && !SpiritRushMotion.supported(e);
            boolean leap = ClientState.visuals.stream().anyMatch(v -> v.effect().source() == e.m_19879_()
                && v.effect().kind() == 49 && v.expiry() > ClientState.ticks);
            // In the air the f_102812_ and f_102811_ parts pitch to -1.45, or -1.55 while a kind
            // 49 visual is live, and the legs fold to 1.45.
            if (airborne) {
                float leapArm = leap ? -1.55F : -1.45F;
                m.f_102812_.m_171327_(leapArm, 0, 0); m.f_102811_.m_171327_(leapArm, 0, 0);
                m.f_102814_.m_171327_(SpiritFlightBones.wolfRearPitch(true, 0), 0, 0);
                m.f_102813_.m_171327_(SpiritFlightBones.wolfRearPitch(true, 0), 0, 0);
            } else { m.f_102812_.m_171327_(s, 0, 0); m.f_102811_.m_171327_(-s, 0, 0);
            m.f_102814_.m_171327_(SpiritFlightBones.wolfRearPitch(false, -s), 0, 0);
            m.f_102813_.m_171327_(SpiritFlightBones.wolfRearPitch(false, s), 0, 0); }
        } else if (species == 2) {
            // Raised, tilted body with arms and legs spread apart.
            m.f_102810_.m_104227_(0, 3, 1); m.f_102810_.m_171327_(0.3F, 0, 0);
            m.f_102808_.m_104227_(0, 3, 1);
            m.f_102812_.m_104227_(5, 5, 0); m.f_102811_.m_104227_(-5, 5, 0);
            m.f_102812_.m_171327_(-0.45F, 0, -0.5F); m.f_102811_.m_171327_(-0.45F, 0, 0.5F);
            m.f_102814_.m_104227_(2, 14, 2); m.f_102813_.m_104227_(-2, 14, 2);
            m.f_102814_.m_171327_(-1.25F, 0, -0.2F); m.f_102813_.m_171327_(-1.25F, 0, 0.2F);
        }
        if (shield) {
            m.f_102812_.m_104227_(5, 2, 0);
            m.f_102811_.m_104227_(-5, 2, 0);
            m.f_102812_.m_171327_(-(float)Math.PI, 0, 0);
            m.f_102811_.m_171327_(-(float)Math.PI, 0, 0);
        }
        // Skipped under shield. Both arms pitch to -0.5 and their rolls spread out from ±1.45 by
        // 0.65 times the beat, so beat 1 gives ±2.1.
        if (buffet != null && !shield) {
            float beat = (float)SpiritVisualMotion.buffetBeat(
                ClientState.ticks - buffet.start() + partial);
            m.f_102812_.f_104203_ = m.f_102811_.f_104203_ = -0.5F;
            m.f_102812_.f_104205_ = -1.45F - beat * 0.65F;
            m.f_102811_.f_104205_ =  1.45F + beat * 0.65F;
        }
        // The arms follow the head's angles: pitch 1.35 below the head, yaw 0.08 to either side,
        // roll ±0.08.
        if (grasp) {
            m.f_102812_.f_104203_ = m.f_102811_.f_104203_ = -1.35F + m.f_102808_.f_104203_;
            m.f_102812_.f_104204_ = m.f_102808_.f_104204_ - 0.08F;
            m.f_102811_.f_104204_ = m.f_102808_.f_104204_ + 0.08F;
            m.f_102812_.f_104205_ = -0.08F; m.f_102811_.f_104205_ = 0.08F;
        }
        // Claw strike on the main arm while in a living form.
        float attack = e.m_21324_(partial);
        // clawSwing peaks at 1.4 when sqrt(t) is 0.5, that is at attack 0.25. At that point pitch
        // drops by 1.4 and roll is multiplied by 1 - 1.4/1.4 = 0.
        if (attack > 0 && (reveal != null || flight || rush) && !shield) {
            ModelPart swung = e.m_5737_() == HumanoidArm.LEFT ? m.f_102812_ : m.f_102811_;
            float strike = SpiritFlightBones.clawSwing(attack);
            swung.f_104203_ -= strike;
            swung.f_104205_ *= 1 - strike / 1.4F;
        }
        // Only for species 1 with a reveal; the selection bob is scaled by 16 and subtracted from
        // the y of body, arms, legs and head.
        if (species == 1 && reveal != null) {
        float bob = (float)(16 * SpiritVisualMotion.eagleSelectionBob(
            ClientState.ticks - reveal.start() + partial));
        for (ModelPart p : List.of(m.f_102810_, m.f_102812_, m.f_102811_,
            m.f_102814_, m.f_102813_, m.f_102808_)) p.f_104201_ -= bob;
        }
        // Sync the outer layers with their posed parts.
        m.f_102809_.m_104315_(m.f_102808_);
        m.f_103374_.m_104315_(m.f_102812_);
        m.f_103375_.m_104315_(m.f_102811_);
        m.f_103376_.m_104315_(m.f_102814_);
        m.f_103377_.m_104315_(m.f_102813_);
        m.f_103378_.m_104315_(m.f_102810_);
        // Each recorded part moves from its recorded values toward the posed ones by blend; the
        // outer layers are in the list, so they blend along with their inner parts.
        for (Saved old : saved) {
            ModelPart p = old.part();
            p.m_104227_(lerp(old.x(), p.f_104200_, blend), lerp(old.y(), p.f_104201_, blend),
                lerp(old.z(), p.f_104202_, blend));
            p.m_171327_(lerp(old.pitch(), p.f_104203_, blend),
                lerp(old.yaw(), p.f_104204_, blend), lerp(old.roll(), p.f_104205_, blend));
        }
    }
    /**
     * Writes the pivot plus the rotated local offset as the part's position, narrowed from double
     * to float.
     */
    private static void joint(ModelPart part, Vec3 pivot, Quaternionf rotation,
                              float x, float y, float z) {
        Vec3 position = SpiritFlightBones.joint(pivot, rotation, x, y, z);
        part.m_104227_((float)position.f_82479_, (float)position.f_82480_,
            (float)position.f_82481_);
    }
    /**
     * t of 0 gives a, and t of 1 gives b.
     */
    private static float lerp(float a, float b, float t) { return a + (b - a) * t; }
    private SpiritFlightPose() {}
}
