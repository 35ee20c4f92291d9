/*
 * Drives the client-side look of the air moves from the timed visuals in ClientState, each found
 * by source entity id and effect kind. pose bends player model parts each frame, and lean tilts
 * the rendered body during flight and stores the smoothed angle that pose reads to keep the head
 * level. hand replaces the first-person main-hand render while a move is active. world draws wind
 * strips, gusts and shell spheres for each matching effect into its own buffer, flushed once per
 * pass. Per-player state lives in static maps that drop entries once their blend or lean has
 * decayed, and a head rotation saved by pose is put back by restore.
 */
package dev.obrorio.totems.client.render;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.obrorio.totems.air.AirCastMotion;
import dev.obrorio.totems.client.ClientState;
import dev.obrorio.totems.client.CycloneClientState;
import dev.obrorio.totems.client.MasteryClientState;
import dev.obrorio.totems.earth.EarthSurfPose;
import dev.obrorio.totems.entity.EarthFormationEntity;
import dev.obrorio.totems.mixin.SpiritArmAccess;
import dev.obrorio.totems.network.TotemNetwork;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Client-side poses, first-person hands and world effects for the air moves.
 */
@Mod.EventBusSubscriber(modid = "zambesitotems", value = Dist.CLIENT)
public final class AirVisuals {

    /**
     * Solid texture used only for the shell spheres; WIND below textures every strip and gust.
     */
    private static final RenderType SURFACE = SpiritRenderTypes.dome(new ResourceLocation("zambesitotems", "textures/effect/white.png"));
    private static final RenderType WIND = SpiritRenderTypes.dome(new ResourceLocation("zambesitotems", "textures/effect/air_gust.png"));
    /**
     * Counts each effect drawn by world; it is only ever incremented here.
     */
    public static int draws;

    /**
     * Returns the first visual with this source id and kind whose expiry is still ahead of the
     * current tick, or null, so an expired entry left in the list is ignored.
     */
    private static ClientState.Visual visual(int id, int kind) {
        return ClientState.visuals.stream().filter(v -> v.effect().source() == id && v.effect().kind() == kind && v.expiry() > ClientState.ticks).findFirst().orElse(null);
    }
    public static boolean grasping(int id) { return visual(id, 60) != null; }
    public static boolean flying(int id) { return visual(id, 62) != null; }

    private record HeadPose(float x, float y, float z) {}
    /**
     * Weak keys let an entry vanish with its model; pose fills it only while flying with a stored
     * lean, and restore takes it out.
     */
    private static final Map<PlayerModel<?>, HeadPose> HEADS = new WeakHashMap<>();

    /** Restores the head rotation saved before the flight lean compensation. */
    public static void restore(PlayerModel<?> m) {
        HeadPose head = HEADS.remove(m);
        // Removing the entry means a second call does nothing until pose saves a new rotation.
        if (head != null) { m.f_102808_.m_171327_(head.x, head.y, head.z); m.f_102809_.m_104315_(m.f_102808_); }
    }

    /**
     * Blend weight, the time it was last updated, and the time the surf pose first started, which
     * drives the arm swing phase.
     */
    private record SurfArms(float weight, float time, float birth) {}
    private static final Map<UUID, SurfArms> SURF_ARMS = new HashMap<>();

    public static void pose(PlayerModel<?> m, LivingEntity e) {
        Minecraft mc = Minecraft.m_91087_();
        if (e == mc.f_91074_ && SpiritFlightPose.firstPersonHand) return;
        float t = ClientState.ticks + mc.m_91296_();
        // Surfing while an earth formation owned by this entity is close by; arms blend in and out.
        boolean surf = !e.m_9236_().m_6443_(EarthFormationEntity.class,
                e.m_20191_().m_82400_(2), f -> f.kind() == 1
                    && e.m_20148_().equals(f.ownerId())).isEmpty();
        // A player with no entry starts at weight 0 with birth set to now, so the swing angle
        // begins from zero time.
        SurfArms previous = SURF_ARMS.getOrDefault(e.m_20148_(), new SurfArms(0, t, t));
        // Elapsed time is clamped to 0..4 ticks, so a frame after a 10-tick pause blends as if 4
        // ticks passed and a backwards clock blends nothing.
        float dt = Math.max(0, Math.min(4, t - previous.time));
        float weight = EarthSurfPose.blend(previous.weight, surf, dt);
        float birth = previous.birth;
        // The entry is kept while surfing or while the fading weight is still above 0.001; birth
        // is carried over so the swing keeps its phase.
        if (surf || weight > 0.001) SURF_ARMS.put(e.m_20148_(), new SurfArms(weight, t, birth));
        else SURF_ARMS.remove(e.m_20148_());
        float surfAngle = EarthSurfPose.angle(t - birth);
        if (weight > 0 && !e.m_6117_() && !e.f_20911_) {
            // Moves each arm toward the mirrored swing angle by the weight: at weight 0.5 an arm
            // at 0 with target 1.0 ends at 0.5.
            m.f_102812_.f_104203_ += (surfAngle - m.f_102812_.f_104203_) * weight;
            m.f_102811_.f_104203_ += (-surfAngle - m.f_102811_.f_104203_) * weight;
            m.f_103374_.m_104315_(m.f_102812_); m.f_103375_.m_104315_(m.f_102811_);
        }
        if (flying(e.m_19879_())) {
            // Counter the body lean so the head keeps its look direction; restored after rendering.
            Lean lean = LEANS.get(e.m_20148_());
            if (lean != null) {
                // Saves the unrotated head so restore can undo the compensation after this model
                // is drawn.
                HEADS.put(m, new HeadPose(m.f_102808_.f_104203_, m.f_102808_.f_104204_,
                    m.f_102808_.f_104205_));
                // Undoes the body pitch from lean, then applies the head's own yaw and pitch; with
                // a lean of 0 the Euler angles come back as the head's own values.
                Quaternionf q = new Quaternionf()
                    .rotationX(-(float) Math.toRadians(lean.angle))
                    .rotateY(m.f_102808_.f_104204_)
                    .rotateX(m.f_102808_.f_104203_);
                Vector3f a = q.getEulerAnglesZYX(new Vector3f());
                m.f_102808_.m_171327_(a.x, a.y, a.z);
                m.f_102809_.m_104315_(m.f_102808_);
            }
            // Slow bob of ±0.025 radians, one cycle about every 70 ticks.
            float bob = (float) Math.sin(t * 0.09) * 0.025f;
            // Flying overrides the legs and arms with a fixed spread pose; the leg poses are
            // copied to their paired parts just below.
            m.f_102814_.m_171327_(0.08f, 0, -0.035f);
            m.f_102813_.m_171327_(0.08f, 0, 0.035f);
            m.f_102812_.m_171327_(-0.18f + bob, 0, -0.22f);
            m.f_102811_.m_171327_(-0.18f + bob, 0, 0.22f);
            m.f_103376_.m_104315_(m.f_102814_); m.f_103377_.m_104315_(m.f_102813_);
        }
        if (grasping(e.m_19879_())) {
            // Only the main arm reaches out to hold the grasped target, with a small outward yaw
            // and a roll sway of ±0.035.
            ModelPart arm = e.m_5737_() == HumanoidArm.LEFT ? m.f_102812_ : m.f_102811_;
            arm.f_104203_ = -1.25f; arm.f_104204_ = e.m_5737_() == HumanoidArm.LEFT ? 0.15f : -0.15f;
            arm.f_104205_ = (float) Math.sin(t * 0.12) * 0.035f;
        }
        // A cast visual takes priority over the windup; both raise the main arm by the lift curve
        // for that kind.
        ClientState.Visual cast = visual(e.m_19879_(), 61);
        if (cast == null) cast = visual(e.m_19879_(), 66);
        if (cast != null) {
            float lift = AirCastMotion.lift(cast.effect().kind(), t - cast.start());
            ModelPart arm = e.m_5737_() == HumanoidArm.LEFT ? m.f_102812_ : m.f_102811_;
            arm.f_104203_ = -1.45f * lift; arm.f_104204_ = 0;
        }
        // The later blocks write over earlier arm poses, so launch, pressure and ultimate win over
        // grasp and cast.
        if (visual(e.m_19879_(), 67) != null) {
            ModelPart arm = e.m_5737_() == HumanoidArm.LEFT ? m.f_102812_ : m.f_102811_;
            arm.f_104203_ = -1.25f; arm.f_104204_ = 0;
        }
        ClientState.Visual pressure = visual(e.m_19879_(), 63);
        // An upward pressure holds the pose for the whole visual; any other direction only for its
        // first 12 ticks, and never while grasping.
        if (pressure != null && (pressure.effect().direction().f_82480_ > 0 || t - pressure.start() < 12)
            && !grasping(e.m_19879_())) {
            m.f_102811_.f_104203_ = -1.05f; m.f_102811_.f_104204_ = -0.2f;
        }
        ClientState.Visual ultimate = visual(e.m_19879_(), 64);
        if (ultimate != null && t - ultimate.start() < 18) {
            // Both arms rise and fall on a half sine over 18 ticks: at age 9 the weight is 1 and
            // the arms reach -2.65, at 0 and 18 they rest.
            float w = (float) Math.sin(Math.PI * Math.min(1, (t - ultimate.start()) / 18));
            m.f_102812_.f_104203_ = m.f_102811_.f_104203_ = -2.65f * w;
            m.f_102812_.f_104205_ = -0.15f * w; m.f_102811_.f_104205_ = 0.15f * w;
        }
        CycloneVisuals.pointArms(m, e);
        // After every override, including the cyclone arm pointing, the final arm poses are copied
        // once more to the paired parts.
        m.f_103374_.m_104315_(m.f_102812_); m.f_103375_.m_104315_(m.f_102811_);
    }

    // Forward flight lean, smoothed per player and growing with horizontal speed.
    private record Lean(float angle, float time) {}
    /**
     * Written by lean each frame and read by pose and leanAngle.
     */
    private static final Map<UUID, Lean> LEANS = new HashMap<>();
    /** Current smoothed flight lean angle in degrees, or 0 when not leaning. */
    public static float leanAngle(UUID id, float now) {
        // Gives the angle stored by the last lean call, ignoring the time passed in.
        Lean l = LEANS.get(id); return l == null ? 0 : l.angle;
    }

    @SubscribeEvent
    public static void lean(RenderPlayerEvent.Pre e) {
        float t = ClientState.ticks + e.getPartialTick();
        UUID id = e.getEntity().m_20148_();
        boolean on = flying(e.getEntity().m_19879_());
        Lean old = LEANS.getOrDefault(id, new Lean(0, t));
        // If the clock is behind the stored time, the lean restarts from zero instead of smoothing
        // against a future timestamp.
        if (t < old.time) old = new Lean(0, t);
        // Target lean in degrees grows at 24 per block of speed and is capped at 32: speed 0.5
        // gives 12, speed 2 gives 32.
        float target = on ? (float) Math.min(32, e.getEntity().m_20184_().m_165924_() * 24) : 0;
        float dt = Math.max(0, Math.min(4, t - old.time));
        // Exponential smoothing: with dt 1 the factor is about 0.197, so a lean at 0 aiming for 12
        // moves to about 2.4.
        float angle = old.angle + (target - old.angle) * (1 - (float) Math.exp(-dt * 0.22));
        // Once flight has ended and the lean is nearly zero the entry is dropped and the pose
        // stack is left untouched.
        if (!on && angle < 0.05) {
            LEANS.remove(id);
            return;
        }
        LEANS.put(id, new Lean(angle, t));
        // Body yaw interpolated by the partial tick, so the tilt axis follows the heading between
        // ticks.
        float yaw = Mth.m_14189_(e.getPartialTick(),
            e.getEntity().f_20884_, e.getEntity().f_20883_);
        // Tilt the body forward around its own heading.
        e.getPoseStack().m_252880_(0, 1, 0);
        e.getPoseStack().m_252781_(Axis.f_252436_.m_252977_(-yaw));
        e.getPoseStack().m_252781_(Axis.f_252529_.m_252977_(angle));
        e.getPoseStack().m_252781_(Axis.f_252436_.m_252977_(yaw));
        e.getPoseStack().m_252880_(0, -1, 0);
    }

    @SubscribeEvent
    public static void hand(RenderHandEvent e) {
        Minecraft mc = Minecraft.m_91087_();
        // Only acts while the client's state has type 2 and is active.
        if (mc.f_91074_ == null || ClientState.state.type() != 2 || !ClientState.state.active()) return;
        // While a cyclone is tracked for the local player, its own hand rendering takes over both
        // hands.
        if (CycloneClientState.get(mc.f_91074_.m_19879_()) != null) { CycloneVisuals.hands(e); return; }
        // Off-hand events fall through to normal rendering; everything below draws through the
        // main-hand event.
        if (e.getHand() != InteractionHand.MAIN_HAND) return;
        int id = mc.f_91074_.m_19879_();
        float t = ClientState.ticks + mc.m_91296_();
        var g = grasping(id);
        var c = visual(id, 61);
        var windup = visual(id, 66);
        var launch = visual(id, 67);
        var p = visual(id, 63);
        var ult = visual(id, 64);
        boolean winding = ult != null && t - ult.start() < 18;
        // Same 12-tick rule as in pose: a pressure with zero vertical direction stops counting
        // after its opening ticks.
        if (p != null && p.effect().direction().f_82480_ == 0 && t - p.start() >= 12) p = null;
        // With no action running the event is left alone and the vanilla hand renders.
        if (!g && c == null && windup == null && launch == null && p == null && !winding) return;
        // From here the vanilla hand is cancelled and arms are drawn through the arm accessor
        // instead.
        e.setCanceled(true);
        PoseStack q = e.getPoseStack();
        var arms = (SpiritArmAccess) mc.f_91063_.f_109055_;
        if (winding) {
            // The same 18-tick half-sine weight as the third-person ultimate pose, applied to both
            // arms with mirrored sideways offset and roll.
            float w = (float) Math.sin(Math.PI * Math.min(1, (t - ult.start()) / 18));
            for (HumanoidArm a : HumanoidArm.values()) {
                q.m_85836_();
                q.m_85837_(a == HumanoidArm.LEFT ? 0.12 : -0.12, 0.28 * w, -0.15 * w);
                q.m_252781_(Axis.f_252529_.m_252977_(-32 * w));
                q.m_252781_(Axis.f_252403_.m_252977_((a == HumanoidArm.LEFT ? -1 : 1) * 14 * w));
                arms.spiritRenderArm(q, e.getMultiBufferSource(), e.getPackedLight(), 0, 0, a);
                q.m_85849_();
            }
            return;
        }
        q.m_85836_();
        // Priority is cast, windup, launch, pressure, then grasp; the early return guarantees at
        // least one is set, so action is not null.
        var action = c != null ? c : windup != null ? windup : launch != null ? launch : p != null ? p : visual(id, 60);
        float age = t - action.start();
        // Casts follow their own lift curve; the other actions use a single raise over 14 ticks.
        float wave = c == null && windup == null ? (float) Math.sin(Math.min(1, age / 14) * Math.PI) : AirCastMotion.lift(action.effect().kind(), age);
        // Grasping uses one fixed offset; the other actions push the arm forward, up and in by the
        // wave amount.
        q.m_85837_(g ? -0.1 : wave * 0.1, g ? 0.12 : wave * 0.08, g ? -0.12 : -wave * 0.16);
        q.m_252781_(Axis.f_252403_.m_252977_(c == null ? (g ? 12 : 0) : wave * 20));
        if (g) q.m_252781_(Axis.f_252529_.m_252977_(-18));
        else if (c != null || windup != null) {
            q.m_85837_(0, wave * 0.18, -wave * 0.16);
            q.m_252781_(Axis.f_252529_.m_252977_(-25 * wave));
        }
        // Grasping draws with a fixed equip value of 0.15 and no swing, so the held pose does not
        // follow the event's animation state.
        arms.spiritRenderArm(q, e.getMultiBufferSource(), e.getPackedLight(),
            g ? 0.15f : e.getEquipProgress(), g ? 0 : e.getSwingProgress(), mc.f_91074_.m_5737_());
        q.m_85849_();
    }

    /**
     * Private buffer source for world, ended once after all effects are drawn.
     */
    private static final MultiBufferSource.BufferSource WINDBUFFERS =
        MultiBufferSource.m_109898_(new BufferBuilder(4096));
    /**
     * Camera position in the local space of the effect being drawn; world sets it before any strip
     * so strips face the viewer.
     */
    private static Vec3 facing = Vec3.f_82478_;

    @SubscribeEvent
    public static void world(RenderLevelStageEvent event) {
        // Draws once per frame, at the stage after particles.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        Minecraft mc = Minecraft.m_91087_(); if (mc.f_91073_ == null) return;
        PoseStack p = event.getPoseStack();
        MultiBufferSource.BufferSource b = WINDBUFFERS;
        Vec3 cam = event.getCamera().m_90583_();
        float partial = event.getPartialTick();
        float t = ClientState.ticks + partial;

        for (ClientState.Visual v : ClientState.visuals) {
            TotemNetwork.Effect fx = v.effect();
            // Only kinds 60 to 70 are handled here, except 68.
            if (fx.kind() < 60 || fx.kind() > 70 || fx.kind() == 68) continue;
            Entity source = mc.f_91073_.m_6815_(fx.source());
            if (source == null) continue;
            float age = t - v.start();
            // Fades in over the first 2 ticks and out over the last 4: at age 1 fade is 0.5, and
            // with 2 ticks left it is also 0.5.
            float fade = Math.max(0, Math.min(1, Math.min(age / 2, (v.expiry() - t) / 4)));
            if (fade <= 0) continue;
            // Spectral effects go through the realm wrapper, which is flushed after each such
            // effect.
            MultiBufferSource out = fx.spectral() ? RealmBufferSource.wrap(b) : b;
            VertexConsumer v2 = out.m_6299_(WIND);
            // Casts start at the casting hand; entity-bound effects follow the source, the rest use their origin.
            Vec3 center = fx.kind() == 61 && source instanceof AbstractClientPlayer pl ?
                (pl.m_5737_() == HumanoidArm.LEFT ? SpiritAttachmentLayer.hands(pl, partial).left() : SpiritAttachmentLayer.hands(pl, partial).right()) :
                (fx.kind() == 60 || fx.kind() == 62 || fx.kind() == 64 || fx.kind() == 70) ?
                source.m_20318_(partial) : fx.origin();
            p.m_85836_();
            // Moves to the effect centre relative to the camera, so all geometry below is in
            // offsets from the centre.
            p.m_85837_(center.f_82479_ - cam.f_82479_, center.f_82480_ - cam.f_82480_, center.f_82481_ - cam.f_82481_);
            // Inverting the current pose matrix and transforming the origin yields the camera
            // position in this local space.
            Vector3f eye = new Matrix4f(p.m_85850_().m_252922_()).invert().transformPosition(new Vector3f());
            facing = new Vec3(eye.x, eye.y, eye.z);

            switch (fx.kind()) {
                case 60 -> {
                    // Gusts swirling around the grasped target.
                    Entity target = mc.f_91073_.m_6815_((int) fx.direction().f_82479_);
                    if (target != null) {
                        Vec3 local = target.m_20318_(partial).m_82546_(center);
                        // Ring radius follows the target width with a 0.65 floor: a width of 1
                        // gives 1.05.
                        double radius = Math.max(0.65, target.m_20205_() * 0.8 + 0.25), height = target.m_20206_();
                        for (int ring = 0; ring < 5; ring++) {
                            double a = t * 0.065 + ring * Math.PI * 2 / 5;
                            gust(p, v2, local.m_82520_(0, -0.15, 0), radius, 0.25 + height, a, 3.8, 0.2, fade * 0.6f, true);
                        }
                        for (int r = 0; r < 9; r++) {
                            // Each of the 9 streaks loops its height phase u from 0 to 1 about
                            // every 29 ticks, brightest halfway up.
                            double u = (t * 0.035 + r / 9.0) % 1.0, a = r * 2.4 - t * 0.1;
                            double width = radius * (0.8 + 0.25 * Math.sin(u * Math.PI));
                            Vec3 rp = local.m_82520_(Math.cos(a) * width, u * (height + 0.7) - 0.1, Math.sin(a) * width);
                            strip(p, v2, rp, rp.m_82520_(0.04, 0.2, 0.03), 0.035,
                                fade * (float) Math.sin(u * Math.PI) * 0.7f);
                        }
                    }
                }
                case 61 -> {
                    // Widening spiral strands along the cast direction.
                    Vec3 d = fx.direction().m_82541_();
                    Vec3 side = d.m_82537_(new Vec3(0, 1, 0)).m_82541_();
                    // Casting straight up or down makes the cross product with up vanish, so a
                    // fixed X axis is used instead.
                    if (side.m_82556_() < 1.0E-2) side = new Vec3(1, 0, 0);
                    Vec3 lift = side.m_82537_(d).m_82541_();
                    // The strands grow to the full direction length over the first 3 ticks.
                    double length = fx.direction().m_82553_() * Math.min(1, age / 3);
                    for (int s = 0; s < 9; s++) {
                        Vec3 last = null;
                        for (int i = 0; i <= 64; i++) {
                            double u = i / 64.0;
                            double a = t * 0.25 + s * Math.PI * 2 / 9 + u * 8.0;
                            // Strand radius widens from 0.035 at the hand to 1.235 at the tip,
                            // doubled when the source has mastery 2.
                            double radius = (0.035 + u * 1.2)
                                * (MasteryClientState.mastered(source.m_19879_(), 2) ? 2 : 1);
                            Vec3 next = d.m_82490_(u * length).m_82549_(side.m_82490_(Math.cos(a) * radius))
                                .m_82549_(lift.m_82490_(Math.sin(a) * radius));
                            if (last != null) strip(p, v2, last, next, (0.015 + 0.235 * u)
                                * (MasteryClientState.mastered(source.m_19879_(), 2) ? 2 : 1),
                                fade * 0.48f * (float) ((0.7 + 0.3 * Math.sin(Math.PI * u)) * (1 - u)));
                            last = next;
                        }
                    }
                }
                case 62 -> {
                    // Rising gusts around a flying player.
                    for (int ring = 0; ring < 3; ring++) {
                        // Three rising rings at radius 0.72, 0.82 and 0.92 with staggered phases.
                        double rr = 0.72 + ring * 0.1, a = t * 0.11 + ring * 2.1;
                        gust(p, v2, new Vec3(0, 0.1, 0), rr, 1.7, a, 4.5, 0.16, fade * 0.52f, true);
                    }
                }
                case 63 -> {
                    // Pressure field: inward spirals and drifting streaks.
                    double radius = fx.direction().f_82479_;
                    for (int i = 0; i < 8; i++) {
                        double a = t * 0.04 + i * Math.PI / 4;
                        // With expand off each gust spirals inward to 15% of the radius as it
                        // rises.
                        gust(p, v2, Vec3.f_82478_.m_82520_(0, 0.1, 0), radius, 1.4, a, 4.8, 0.22, fade * 0.45f, false);
                    }
                    for (int i = 0; i < 14; i++) {
                        // Each streak's phase shrinks its radius from full to zero while lifting
                        // it from 0.15 to 1.05, so streaks drift inward and up.
                        double a = i * 2.4 + t * 0.07, rr = radius * (1 - (t * 0.025 + i / 14.0) % 1.0);
                        Vec3 rp = new Vec3(Math.cos(a) * rr, 0.15 + ((t * 0.025 + i / 14.0) % 1.0) * 0.9, Math.sin(a) * rr);
                        strip(p, v2, rp, rp.m_82520_(-Math.sin(a) * 0.18, 0.09, Math.cos(a) * 0.18), 0.04, fade * 0.7f);
                    }
                }
                case 64 -> {
                    // Ultimate: gusts growing out to the full radius.
                    double radius = fx.direction().f_82479_ * Math.min(1, age / 16);
                    // Twelve gusts on three heights (0.15, 0.55, 0.95) and four radius factors
                    // from 0.6 to 0.9.
                    for (int r = 0; r < 12; r++) gust(p, v2, new Vec3(0, 0.15 + (r % 3) * 0.4, 0),
                        radius * (0.6 + (r % 4) * 0.1), 2.5, t * 0.035 + r * Math.PI / 6, 3.6, 0.28, fade * 0.32f, true);
                }
                case 67 -> {
                    // Air shell around the launched target.
                    Entity target = mc.f_91073_.m_6815_((int) fx.direction().f_82479_);
                    if (target != null) {
                        Vec3 local = target.m_20318_(partial).m_82546_(center).m_82520_(0, target.m_20206_() * 0.5, 0);
                        // Shell radius fits the target: for 0.6 wide and 1.8 tall, max(0.42,
                        // 1.044) + 0.2 gives 1.244.
                        double radius = Math.max(target.m_20205_() * 0.7, target.m_20206_() * 0.58) + 0.2;
                        sphere(p, out.m_6299_(SURFACE), local, radius, t, fade * 0.25f);
                    }
                }
                case 69 -> {
                    // Arcing trail behind the moving origin.
                    Vec3 last = Vec3.f_82478_;
                    for (int i = 1; i <= 24; i++) {
                        double u = i / 24.0;
                        // Points run back along the negative direction to 1.5 times its length,
                        // arching up to 0.4 at the middle.
                        Vec3 cur = fx.direction().m_82490_(-u * 1.5).m_82520_(0, Math.sin(u * Math.PI) * 0.4, 0);
                        strip(p, v2, last, cur, 0.03, fade * (float) (1 - u) * 0.6f); last = cur;
                    }
                }
                case 70 -> {
                    // Air shell around the source itself.
                    sphere(p, out.m_6299_(SURFACE), new Vec3(0, source.m_20206_() * 0.5, 0), Math.max(1.15, source.m_20206_() * 0.65), t, fade * 0.25f);
                }
                default -> {}
            }
            // Pops the per-effect translation before the next visual.
            p.m_85849_(); draws++;
            if (fx.spectral()) RealmBufferSource.flush();
        }
        b.m_109911_();
    }

    /**
     * Builds the sphere from 16 latitude by 32 longitude quads, computing each corner from its
     * grid angles with an outward unit normal.
     */
    private static void sphere(PoseStack p, VertexConsumer v, Vec3 c, double radius, float t, float alpha) {
        for (int lat = 0; lat < 16; lat++) for (int lon = 0; lon < 32; lon++) {
            for (int[] corner : new int[][] {{0, 0}, {0, 1}, {1, 1}, {1, 0}}) {
                double a = (lat + corner[0]) * Math.PI / 16, b = (lon + corner[1]) * Math.PI * 2 / 32;
                double x = Math.sin(a) * Math.cos(b), y = Math.cos(a), z = Math.sin(a) * Math.sin(b);
                // A moving banded pattern lifts both brightness and alpha by up to 12% and 20%.
                double wind = 0.5 + 0.5 * Math.sin(b * 4 + a * 3 - t * 0.1);
                float white = (float) (0.86 + 0.12 * wind);
                v.m_252986_(p.m_85850_().m_252922_(), (float) (c.f_82479_ + x * radius), (float) (c.f_82480_ + y * radius), (float) (c.f_82481_ + z * radius))
                    .m_85950_(white, 0.95f, 1, alpha * (float) (0.8 + 0.2 * wind)).m_7421_((float) ((lon + corner[1]) / 32.0), (float) ((lat + corner[0]) / 16.0))
                    .m_86008_(OverlayTexture.f_118083_).m_85969_(15728880).m_252939_(p.m_85850_().m_252943_(), (float) x, (float) y, (float) z).m_5752_();
            }
        }
    }

    /**
     * Draws 40 segments of a spiral sweep starting at angle a0 and rising to the given height;
     * width and alpha taper to zero at both ends through sin(pi u).
     */
    private static void gust(PoseStack p, VertexConsumer v, Vec3 c, double radius, double height, double a0, double sweep, double width, float alpha, boolean expand) {
        Vec3 last = null;
        for (int i = 0; i <= 40; i++) {
            double u = i / 40.0, a = a0 + u * sweep;
            // Expanding gusts bulge from 0.9 to 1.02 of the radius; otherwise the radius shrinks
            // linearly to 0.15 of it.
            double rr = expand ? radius * (0.9 + 0.12 * Math.sin(u * Math.PI)) : radius * (1 - 0.85 * u);
            Vec3 cur = c.m_82520_(Math.cos(a) * rr, u * height, Math.sin(a) * rr);
            if (last != null) strip(p, v, last, cur, width * Math.pow(Math.sin(Math.PI * u), 0.7), alpha * (float) Math.sin(Math.PI * u));
            last = cur;
        }
    }

    private static void coil(PoseStack p, VertexConsumer v, Vec3 c, double radius, double height, double turns, double a0, double width, float alpha) {
        Vec3 last = null; int segments = (int) (48 * turns);
        for (int i = 0; i <= segments; i++) {
            double u = i / (double) segments, a = a0 + u * Math.PI * 2 * turns;
            Vec3 cur = c.m_82520_(Math.cos(a) * radius, u * height, Math.sin(a) * radius);
            if (last != null) strip(p, v, last, cur, width, alpha);
            last = cur;
        }
    }

    private static void strip(PoseStack p, VertexConsumer v, Vec3 a, Vec3 b, double width, float alpha) {
        // The side vector is perpendicular to both the segment and the line to the camera, so each
        // quad turns its face toward the viewer.
        Vec3 along = b.m_82546_(a), side = along.m_82537_(facing.m_82546_(a.m_165921_(b, 0.5))).m_82541_().m_82490_(width);
        // When the segment points straight at the camera the cross product vanishes, so a fixed X
        // offset keeps the quad drawable.
        if (side.m_82556_() < 1.0E-6) side = new Vec3(width, 0, 0);
        Vec3[] q = {a.m_82546_(side), b.m_82546_(side), b.m_82549_(side), a.m_82549_(side)};
        // Corners run a-side, b-side, b+side, a+side with UVs (0,0), (1,0), (1,1), (0,1),
        // full-bright light and an upward normal.
        for (int i = 0; i < 4; i++) v.m_252986_(p.m_85850_().m_252922_(), (float) q[i].f_82479_, (float) q[i].f_82480_, (float) q[i].f_82481_)
            .m_85950_(0.78f, 0.9f, 1, alpha).m_7421_(i == 1 || i == 2 ? 1 : 0, i >= 2 ? 1 : 0).m_86008_(OverlayTexture.f_118083_)
            .m_85969_(15728880).m_252939_(p.m_85850_().m_252943_(), 0, 1, 0).m_5752_();
    }
}
