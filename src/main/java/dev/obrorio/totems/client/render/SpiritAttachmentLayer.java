/*
 * A player render layer that draws translucent spirit attachments on model parts for each
 * unexpired visual whose source is the player, and records where the hands end up. m_6494_ stores
 * per-id hand offsets in HANDS and projected palm points in PALM_SCREENS, stamps them with
 * ClientState.ticks, and prunes them after 4 ticks. hands() uses a fresh offset, or else a
 * yaw-based estimate; in first person it uses points that firstPerson captured, converted back
 * through worldView, which worldFrame sets. Both render paths set the shared renderingPlayer that
 * feathers reads.
 */
package dev.obrorio.totems.client.render;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.obrorio.totems.client.ClientState;
import dev.obrorio.totems.client.MasteryClientState;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public final class SpiritAttachmentLayer
        extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    public record Hands(Vec3 left, Vec3 right, int tick) {
    }

    /**
     * Keyed by entity id, this holds hand positions relative to the player's interpolated
     * position, so hands() can add them to a later frame's position.
     */
    private static final Map<Integer, Hands> HANDS = new HashMap<>();
    /**
     * Keyed by entity id, this holds palm points projected with the projection matrix active
     * during the layer render, and it is pruned together with HANDS.
     */
    private static final Map<Integer, Hands> PALM_SCREENS = new HashMap<>();

    /**
     * Returns null when no entry exists or the entry has been pruned.
     */
    public static Hands renderedPalmScreens(int owner) {
        return PALM_SCREENS.get(owner);
    }

    private record ViewHand(Vec3 point, int tick) {
    }

    /**
     * These are the last projected palm points from firstPerson, one per side; hands() reads them
     * only in first person and only while they are at most 2 ticks old.
     */
    private static ViewHand leftView, rightView;
    /**
     * worldHand unprojects through this copy, so a matrix left from an earlier frame would
     * misplace first-person hands.
     */
    private static Matrix4f worldView = new Matrix4f();
    /**
     * These running totals are raised once per attachment drawn and are never reset in this class.
     */
    public static int attachmentDraws, firstPersonDraws;

    public static void worldFrame(Matrix4f view) {
        worldView.set(view);
    }

    private static final ModelPart NECK = neck();
    private final boolean slim;
    /**
     * Holds the id of the player being drawn, so feathers can check shielding, spiral visuals and
     * mastery without taking a player parameter.
     */
    private static int renderingPlayer;

    private static ModelPart neck() {
        MeshDefinition mesh = new MeshDefinition();
        mesh.m_171576_().m_171599_("neck", CubeListBuilder.m_171558_()
                        .m_171514_(20, 20)
                        .m_171481_(-1.5f, -1.5f, -1.5f, 3f, 3f, 3f),
                PartPose.f_171404_);
        return LayerDefinition.m_171565_(
                        mesh, 64, 64)
                .m_171564_().m_171324_("neck");
    }

    public SpiritAttachmentLayer(
            RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> renderer,
            boolean slim) {
        super(renderer);
        this.slim = slim;
    }

    /**
     * For each live visual from this player, the kind and the action code together select which
     * cubes go on which parts.
     */
    @Override
    public void m_6494_(PoseStack p, MultiBufferSource b, int light,
                        AbstractClientPlayer player, float swing, float amount,
                        float partial, float age, float yaw, float pitch) {
        if (player.m_20145_()) {
            return;
        }
        // This must be set before any drawing, because feathers reads it while this call is still
        // running.
        renderingPlayer = player.m_19879_();
        PlayerModel<AbstractClientPlayer> m = m_117386_();
        // Stops a second pair of wings when the shield wings, or an earlier feather visual, have
        // already drawn them this call.
        boolean wingsDrawn = false;
        if (SpiritFlightPose.flying(player.m_19879_())
                && !TotemPreviewContext.active()) {
            on(p, m.f_102810_, () -> NECK.m_104301_(p, b.m_6299_(
                            RenderType.m_110452_(player.m_108560_())),
                    light, OverlayTexture.f_118083_));
        }
        if (SpiritFlightPose.shielding(player.m_19879_())) {
            on(p, m.f_102812_, () -> shieldWings(p, b, true, 0.78f));
            on(p, m.f_102811_, () -> shieldWings(p, b, false, 0.78f));
            wingsDrawn = true;
            attachmentDraws += 2;
        }
        // Combines the inverse of ArmorRenderSpace.base with the current pose matrix; the jet
        // visual builds its torso transform on top of this.
        Matrix4f toWorld = ArmorRenderSpace.base(player, p.m_85850_()
                .m_252922_()).invert().mul(p.m_85850_().m_252922_());
        // The interpolated position plus an offset from the player's entity renderer, which serves
        // as the world origin for the anchors.
        Vec3 origin = player.m_20318_(partial).m_82549_(
                Minecraft.m_91087_().m_91290_()
                        .m_114382_(player).m_7860_(player, partial));
        // Skipped in preview, so preview renders do not overwrite the live hand records.
        if (!TotemPreviewContext.active()) {
            Matrix4f handToWorld = ArmorRenderSpace.palmModelSpace(player, p.m_85850_().m_252922_());
            // Each hand anchor sits at pixel offset (±1, or ±0.5 for slim arms, 10.5, -0.5) in its
            // arm bone, and the interpolated position is subtracted so that only an offset is
            // stored.
            HANDS.put(player.m_19879_(), new Hands(anchor(handToWorld, m.f_102812_,
                    slim ? .5 : 1, 10.5, -.5, origin).m_82546_(player.m_20318_(partial)),
                    anchor(handToWorld, m.f_102811_, slim ? -.5 : -1, 10.5, -.5, origin)
                            .m_82546_(player.m_20318_(partial)), ClientState.ticks));
            // The same anchors taken from the raw pose matrix with a zero origin, then passed
            // through SpiritHandProjection.project.
            PALM_SCREENS.put(player.m_19879_(), new Hands(SpiritHandProjection.project(
                    anchor(p.m_85850_().m_252922_(), m.f_102812_, slim ? .5 : 1, 10.5, -.5, Vec3.f_82478_),
                    RenderSystem.getProjectionMatrix()), SpiritHandProjection.project(
                    anchor(p.m_85850_().m_252922_(), m.f_102811_, slim ? -.5 : -1, 10.5, -.5, Vec3.f_82478_),
                    RenderSystem.getProjectionMatrix()), ClientState.ticks));
        }
        // Pruning runs whenever any player is drawn, so records of players no longer drawn expire
        // after 4 ticks, while hands() trusts only records up to 2 ticks old.
        HANDS.entrySet().removeIf(e -> ClientState.ticks - e.getValue().tick > 4);
        PALM_SCREENS.entrySet().removeIf(e -> ClientState.ticks - e.getValue().tick > 4);
        for (ClientState.Visual v : ClientState.visuals) {
            if (v.effect().source() != player.m_19879_()
                    || v.expiry() <= ClientState.ticks) {
                continue;
            }
            int kind = v.effect().kind();
            // The x component of direction carries the action code, truncated to an int.
            int action = (int) v.effect().direction().f_82479_;
            float a = alpha(v, partial);
            if (kind == 12 && action == 2) {
                // The body's pivot is converted from pixels by dividing by 16, then its rotations
                // are applied in Z, Y, X order.
                Matrix4f torso = new Matrix4f(toWorld).translate(
                                m.f_102810_.f_104200_ / 16f, m.f_102810_.f_104201_ / 16f, m.f_102810_.f_104202_ / 16f)
                        .rotateZYX(m.f_102810_.f_104205_, m.f_102810_.f_104204_, m.f_102810_.f_104203_);
                SpiritJetVisual.renderAttached(p, b, player, toWorld, torso,
                        origin, partial, ClientState.ticks - v.start() + partial, a);
                attachmentDraws += 6;
            }
            if (kind == 10 && action == 2) {
                on(p, m.f_102814_, () -> paw(p, b, 0, a));
                on(p, m.f_102813_, () -> paw(p, b, 0, a));
                // The arm parts get paws shifted by ±1, or ±0.5 for slim arms, while the two other
                // parts get centred paws.
                on(p, m.f_102812_, () -> paw(p, b, slim ? .5 : 1, a));
                on(p, m.f_102811_, () -> paw(p, b, slim ? -.5 : -1, a));
                attachmentDraws += 4;
            }
            if (kind == 10 && action == 1) {
                on(p, m.f_102808_, () -> muzzle(p, b, a));
                attachmentDraws++;
            }
            if ((kind == 10 || kind == 11) && action == 0) {
                boolean mainLeft = player.m_5737_() == HumanoidArm.LEFT;
                // When direction z is above zero both arms get claws; otherwise only the main arm
                // does. With the main arm on the left, n=0 is the left arm and n=1 the right.
                for (int n = 0; n < (v.effect().direction().f_82481_ > 0 ? 2 : 1); n++) {
                    boolean left = n == 0 ? mainLeft : !mainLeft;
                    on(p, left ? m.f_102812_ : m.f_102811_, () -> claws(p, b,
                            kind == 11, left, slim, a));
                    attachmentDraws++;
                }
            }
            // Feathers are skipped once any wings are already drawn, because wingsDrawn carries
            // over through the whole loop.
            if (kind == 11 && (action == 1 || action == 2) && !wingsDrawn) {
                on(p, m.f_102812_, () -> feathers(p, b, true, a));
                on(p, m.f_102811_, () -> feathers(p, b, false, a));
                attachmentDraws += 2;
                wingsDrawn = true;
            }
            // Handles actions 3 and 4 for kinds 10 to 12, except action 3 with kind 12. Action 3
            // puts two tinted cubes on f_102808_ at x = (±1.8 - 0.5)/16, and action 4 puts two
            // tall cubes on the body.
            if ((action == 3 && kind != 12 || action == 4) && kind >= 10 && kind <= 12) {
                on(p, action == 3 ? m.f_102808_ : m.f_102810_, () -> {
                    if (action == 3) {
                        for (int side = -1; side <= 1; side += 2) {
                            // For kind 11, a/.78 undoes the 0.78 cap in alpha, so the tint reaches
                            // 1 at full fade.
                            PixelCuboid.spiritTint(p, b, 7,
                                    (side * 1.8 - .5) / 16, -.28125, -.259375,
                                    .0625, .0375, .01875,
                                    kind == 11 ? a / .78f : a * .70f, kind == 11 ? 0 : 16777215);
                        }
                    } else {
                        cube(p, b, kind == 10 ? 0 : kind == 11 ? 2 : 5, -4.2, 1, -2.2, .5, 9, .5, a * .5f);
                        cube(p, b,
                                kind == 10 ? 0 : kind == 11 ? 2 : 5, 3.7, 1, -2.2, .5, 9, .5, a * .5f);
                    }
                });
            }
        }
    }

    /**
     * Builds a horizontal unit vector (sin, 0, -cos) from the yaw that Mth.m_14189_ gives for
     * partial and the two yaw fields; a yaw of 0 gives (0, 0, -1).
     */
    public static Vec3 backDirection(AbstractClientPlayer player, float partial) {
        double yaw = Math.toRadians(Mth.m_14189_(partial,
                player.f_20884_, player.f_20883_));
        return new Vec3(Math.sin(yaw), 0, -Math.cos(yaw));
    }

    /**
     * The point is 0.15 along backDirection from a spot 1.1 above the position when m_6047_ holds,
     * and 1.1885 above it otherwise.
     */
    public static Vec3 back(AbstractClientPlayer player, float partial) {
        return player.m_20318_(partial)
                .m_82520_(0, player.m_6047_() ? 1.1 : 1.1885, 0)
                .m_82549_(backDirection(player, partial).m_82490_(.15));
    }

    /**
     * Stored offsets up to 2 ticks old win outside first person. Otherwise the yaw estimate is
     * used, and in first person each side is replaced by its unprojected view point when that
     * point is at most 2 ticks old.
     */
    public static Hands hands(AbstractClientPlayer player, float partial) {
        Minecraft mc = Minecraft.m_91087_();
        boolean first = player == mc.f_91074_ && mc.m_91288_() == player
                && mc.f_91066_.m_92176_().m_90612_();
        Hands h = HANDS.get(player.m_19879_());
        if (!first && h != null && ClientState.ticks - h.tick <= 2) {
            return new Hands(player.m_20318_(partial).m_82549_(h.left),
                    player.m_20318_(partial).m_82549_(h.right), h.tick);
        }
        // Fallback estimate from body yaw and look direction
        Vec3 pos = player.m_20318_(partial);
        double yaw = Math.toRadians(Mth.m_14189_(partial,
                player.f_20884_, player.f_20883_));
        // (cos, 0, sin) is perpendicular to backDirection's (sin, 0, -cos), so the hands are 0.35
        // to each side, 0.48 along m_20154_, and raised 1.02 or 1.32.
        Vec3 side = new Vec3(Math.cos(yaw), 0, Math.sin(yaw)).m_82490_(.35);
        Vec3 reach = player.m_20154_().m_82490_(.48);
        double y = player.m_6047_() ? 1.02 : 1.32;
        Vec3 left = pos.m_82549_(side).m_82549_(reach).m_82520_(0, y, 0);
        Vec3 right = pos.m_82546_(side).m_82549_(reach).m_82520_(0, y, 0);
        if (first) {
            if (leftView != null
                    && ClientState.ticks - leftView.tick <= 2) {
                left = worldHand(leftView.point, partial);
            }
            if (rightView != null
                    && ClientState.ticks - rightView.tick <= 2) {
                right = worldHand(rightView.point, partial);
            }
        }
        // Estimates carry the current tick, unlike stored records, which keep the tick at which
        // they were captured.
        return new Hands(left, right, ClientState.ticks);
    }

    /**
     * True while any unexpired visual from this id has a kind from 10 to 12 and action 6.
     */
    public static boolean revealing(int id) {
        return ClientState.visuals.stream().anyMatch(v -> v.effect().source() == id
                && v.effect().kind() >= 10 && v.effect().kind() <= 12
                && v.effect().direction().f_82479_ == 6
                && v.expiry() > ClientState.ticks);
    }

    public static boolean grasping(int id) {
        return ClientState.visuals.stream().anyMatch(v -> v.effect().source() == id
                && v.effect().kind() == 31 && v.expiry() > ClientState.ticks);
    }

    /**
     * Called once per first-person arm. It stores that arm's projected palm for hands(), then
     * draws only that arm's shield wing, claws and feathers.
     */
    public static void firstPerson(PoseStack p, MultiBufferSource b,
                                   AbstractClientPlayer player, ModelPart arm, boolean left, boolean slim) {
        renderingPlayer = player.m_19879_();
        Minecraft mc = Minecraft.m_91087_();
        float partial = mc.m_91296_();
        boolean wingsDrawn = false;
        // Uses the same bone math as anchor, applied to this arm in camera space.
        Matrix4f cameraBone = new Matrix4f(p.m_85850_().m_252922_()).translate(
                        arm.f_104200_ / 16f, arm.f_104201_ / 16f, arm.f_104202_ / 16f)
                .rotateZYX(arm.f_104205_, arm.f_104204_, arm.f_104203_);
        Vec3 viewHand = SpiritHandProjection.palm(cameraBone, left, slim);
        ViewHand captured = new ViewHand(SpiritHandProjection.project(
                viewHand, RenderSystem.getProjectionMatrix()), ClientState.ticks);
        if (left) leftView = captured;
        else rightView = captured;
        if (SpiritFlightPose.shielding(player.m_19879_())) {
            on(p, arm, () -> shieldWings(p, b, left, .78f));
            firstPersonDraws++;
            wingsDrawn = true;
        }
        for (ClientState.Visual v : ClientState.visuals) {
            if (v.effect().source() != player.m_19879_()
                    || v.expiry() <= ClientState.ticks) {
                continue;
            }
            int kind = v.effect().kind();
            int action = (int) v.effect().direction().f_82479_;
            // Claws go on this arm when both sides are requested (z above 0) or when this arm is
            // the main one.
            if (action == 0 && (kind == 10 || kind == 11)
                    && (v.effect().direction().f_82481_ > 0
                    || left == (player.m_5737_() == HumanoidArm.LEFT))) {
                on(p, arm, () -> {
                    p.m_85836_();
                    Matrix4f correction = SpiritHandProjection.firstPersonClaws(left, slim);
                    // The correction goes into both the 4x4 matrix and its 3x3 counterpart in the
                    // pose entry, and the extra push keeps it from leaking past the claws.
                    p.m_252931_(correction);
                    p.m_85850_().m_252943_().mul(new Matrix3f(correction));
                    claws(p, b, kind == 11, left, slim, alpha(v, partial));
                    p.m_85849_();
                });
                firstPersonDraws++;
            }
            if (kind == 11 && (action == 1 || action == 2) && !wingsDrawn) {
                on(p, arm, () -> feathers(p, b, left, alpha(v, partial)));
                firstPersonDraws++;
                wingsDrawn = true;
            }
            // Kind 31, and kind 12 with action 0, are only counted here; nothing is drawn for them
            // in first person.
            if (!(kind == 31 || kind == 12 && action == 0)) {
                continue;
            }
            firstPersonDraws++;
        }
    }

    /**
     * Unprojects a captured point using the current projection, worldView and
     * mc.f_91063_.m_109153_().m_90583_().
     */
    private static Vec3 worldHand(Vec3 screen, float partial) {
        Minecraft mc = Minecraft.m_91087_();
        return SpiritHandProjection.world(screen,
                RenderSystem.getProjectionMatrix(), worldView,
                mc.f_91063_.m_109153_().m_90583_());
    }

    private static Vec3 anchor(Matrix4f base, ModelPart part, double x, double y, Vec3 origin) {
        return anchor(base, part, x, y, 0, origin);
    }

    /**
     * Pixel offsets are divided by 16 before the bone transform; for example, (1, 10.5, -0.5)
     * becomes (0.0625, 0.65625, -0.03125), and the result is added to origin.
     */
    private static Vec3 anchor(Matrix4f base, ModelPart part, double x, double y, double z, Vec3 origin) {
        Matrix4f bone = new Matrix4f(base).translate(
                        part.f_104200_ / 16f, part.f_104201_ / 16f, part.f_104202_ / 16f)
                .rotateZYX(part.f_104205_, part.f_104204_, part.f_104203_);
        Vector3f v = bone.transformPosition(new Vector3f(
                (float) x / 16f, (float) y / 16f, (float) z / 16f));
        return origin.m_82520_(v.x, v.y, v.z);
    }

    /**
     * Each attachment inherits the part's transform through m_104299_, and the pop leaves the
     * stack as it was before the draw.
     */
    private static void on(PoseStack p, ModelPart part, Runnable draw) {
        p.m_85836_();
        part.m_104299_(p);
        draw.run();
        p.m_85849_();
    }

    /**
     * Fades in over 2 ticks and out over the last 5, clamps to 0..1, then scales by 0.78. For
     * example, 1 tick after the start, far from expiry, gives 0.5 and then 0.39.
     */
    private static float alpha(ClientState.Visual v, float partial) {
        return Math.max(0, Math.min(1, Math.min(
                (ClientState.ticks - v.start() + partial) / 2,
                (v.expiry() - ClientState.ticks - partial) / 5))) * .78f;
    }

    /**
     * Sizes are given in pixels and divided by 16 for PixelCuboid.spirit.
     */
    private static void cube(PoseStack p, MultiBufferSource b, int tile,
                             double x, double y, double z, double w, double h, double d, float a) {
        PixelCuboid.spirit(p, b, tile, x / 16, y / 16, z / 16, w / 16, h / 16, d / 16, a);
    }

    /**
     * Draws a 4.36-wide block centred on x with three toes 1.1 apart; for x=1 the toes start at
     * -0.45, 0.65 and 1.75.
     */
    private static void paw(PoseStack p, MultiBufferSource b, double x, float a) {
        cube(p, b, 0, x - 2.18, 8.4, -3.2, 4.36, 3.85, 5.4, a);
        for (int i = 0; i < 3; i++) {
            cube(p, b, 6, x - 1.45 + i * 1.1, 11, -4.3, .65, 1, 1.7, a);
        }
    }

    private static void muzzle(PoseStack p, MultiBufferSource b, float a) {
        cube(p, b, 1, -1.9, -2.85, -6.05, 3.8, 1.65, 2.25, a);
        cube(p, b, 6, -1.25, -2.9, -6.25, 2.5, .9, .5, a);
    }

    private static void claws(PoseStack p, MultiBufferSource b, boolean eagle, boolean left,
                              boolean slim, float a) {
        // Digits spread 0.9 apart around center: the eagle has 3, at -0.9, 0 and 0.9, and the
        // other claw has 4, at -1.35, -0.45, 0.45 and 1.35.
        double center = (left ? 1 : -1) * (slim ? .5 : 1);
        double width = slim ? 3.3 : 4.3;
        cube(p, b, eagle ? 3 : 0, center - width / 2, 8.5, -2.15, width, 3.6, 4.3, a);
        int count = eagle ? 3 : 4;
        for (int i = 0; i < count; i++) {
            double x = center + (i - (count - 1) / 2.0) * .9;
            if (eagle) {
                cube(p, b, 3, x - .36, 11.4, -1.4, .72, 2.2, .85, a);
                cube(p, b, 6, x - .29, 13.1, -2.2, .58, 1, 1.4, a);
                cube(p, b, 6, x - .21, 13.55, -2.8, .42, .6, .8, a);
                cube(p, b, 6, x - .12, 13.45, -3.35, .24, .35, .6, a);
            } else {
                cube(p, b, 1, x - .39, 10.8, -2.15, .78, 1.65, 1.65, a);
                cube(p, b, 6, x - .3, 11.5, -2.9, .6, .7, .9, a);
                cube(p, b, 6, x - .21, 11.95, -3.45, .42, .65, .75, a);
                cube(p, b, 6, x - .12, 12.45, -3.6, .24, .55, .45, a);
            }
        }
    }

    /**
     * While shielding, shield wings replace feathers. Otherwise a kind 39 visual from
     * renderingPlayer curls them, and MasteryClientState.mastered(renderingPlayer, 1) scales the
     * wing by 1.5.
     */
    private static void feathers(PoseStack p, MultiBufferSource b, boolean left, float a) {
        if (SpiritFlightPose.shielding(renderingPlayer)) {
            shieldWings(p, b, left, a);
            return;
        }
        boolean spiral = ClientState.visuals.stream().anyMatch(v -> v.effect().kind() == 39
                && v.expiry() > ClientState.ticks
                && v.effect().source() == renderingPlayer);
        p.m_85836_();
        if (MasteryClientState.mastered(renderingPlayer, 1)) p.m_85841_(1.5f, 1.5f, 1.5f);
        wing(p, b, left, a, spiral);
        p.m_85849_();
    }

    /**
     * Draws eight feathers at y offsets of 2 + 1.9i pixels, each turned (i-3)*4 degrees, so i=0 is
     * at -12 and i=7 at 16.
     */
    private static void wing(PoseStack p, MultiBufferSource b, boolean left, float a, boolean spiral) {
        double center = left ? 1 : -1;
        cube(p, b, 2, center - 1.8, 1, 1.85, 3.6, 10.5, 2.1, a);
        for (int i = 0; i < 8; i++) {
            p.m_85836_();
            p.m_85837_(center / 16, (2 + i * 1.9) / 16, .275);
            p.m_252781_(Axis.f_252436_.m_252977_((i - 3) * 4));
            double length = SpiritFlightBones.wingFeatherLength(i);
            if (spiral) {
                // Feather drawn as three segments curling sideways
                for (int n = 0; n < 3; n++) {
                    cube(p, b, i % 3 == 0 ? 1 : 2, -1.25, 0, 0, 2.5, 1.6,
                            length / 3 - .15, a);
                    // length/48 equals one third of the length in pixels divided by 16, so each
                    // segment starts where the previous one ends, turned 20 degrees.
                    p.m_85837_(0, .005, length / 48);
                    p.m_252781_(Axis.f_252436_.m_252977_(left ? -20 : 20));
                }
            } else {
                cube(p, b, i % 3 == 0 ? 1 : 2, -1.25, 0, 0, 2.5, 1.6, length, a);
                // The tip cube begins 0.03 past the feather's end.
                cube(p, b, 1, -.8, .2, length + .03, 1.6, 1.1, 1.1, a);
            }
            p.m_85849_();
        }
    }

    /**
     * Draws a base block, then a strut from `from` to `to`, aimed by atan2 yaw and pitch with a
     * depth equal to their distance; for the left side the offset is (1.65, -3.25, 1.6). A full
     * wing follows under the fold.
     */
    private static void shieldWings(PoseStack p, MultiBufferSource b, boolean left, float alpha) {
        double side = left ? 1 : -1;
        cube(p, b, 2, side - 1.8, 1, 1.85, 3.6, 4, 1.4, alpha);
        Vec3 from = new Vec3(side, 1.4, 2.9);
        Vec3 to = new Vec3(side * 2.65, -1.85, (left ? 3.5 : 12.5) + 1);
        Vec3 delta = to.m_82546_(from);
        p.m_85836_();
        p.m_85837_(from.f_82479_ / 16, from.f_82480_ / 16, from.f_82481_ / 16);
        p.m_252781_(Axis.f_252436_.m_252961_((float) Math.atan2(delta.f_82479_, delta.f_82481_)));
        p.m_252781_(Axis.f_252529_.m_252961_((float) -Math.atan2(delta.f_82480_, delta.m_165924_())));
        cube(p, b, 2, -1.4, -1.05, 0, 2.8, 2.1, delta.m_82553_(), alpha);
        p.m_85849_();
        p.m_85836_();
        Matrix4f fold = SpiritFlightBones.shieldFold(left);
        p.m_252931_(fold);
        p.m_85850_().m_252943_().mul(new Matrix3f(fold));
        wing(p, b, left, alpha, false);
        p.m_85849_();
    }
}
