/*
 * Draws each active visual in ClientState.visuals once per frame, in the after-entities stage, as
 * geometry written into the client's buffers. Each visual gets a fade from its start and expiry
 * ticks, a position taken from its origin, source entity or victim, and a render type chosen by
 * its kind. The pose is pushed and moved to that position relative to the camera, and popped when
 * the visual is done. Kinds 10 to 12 are handed to SpiritModels and related helpers; the other
 * kinds use the mesh builders below, which end in box() or PixelCuboid. The static meshLight is
 * set for each visual and read by box() and rootBeam(), so it must be assigned before that
 * visual's geometry is emitted.
 */
package dev.obrorio.totems.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.obrorio.totems.client.ClientState;
import dev.obrorio.totems.earth.RootSurface;
import dev.obrorio.totems.spirit.SpiritDome;
import dev.obrorio.totems.spirit.SpiritLash;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "zambesitotems", value = Dist.CLIENT)
public final class AbilityEffects {
    private static final ResourceLocation WHITE = new ResourceLocation("zambesitotems", "textures/effect/white.png");
    /**
     * Shared mutable light value. render() overwrites it for each visual, and every box() and
     * rootBeam() call reads it, so any call made outside that loop uses whatever value the last
     * visual left.
     */
    private static int meshLight = 15728880;
    private static final RenderType TYPE = RenderType.m_110473_(WHITE);
    private static final RenderType DOME = SpiritRenderTypes.dome(WHITE);
    private static final RenderType ROOT = RenderType.m_110458_(new ResourceLocation("zambesitotems", "textures/effect/root_bark.png"));

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        // The event fires for several stages; drawing only at AFTER_ENTITIES keeps each visual to
        // one pass per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) return;
        Minecraft mc = Minecraft.m_91087_();
        // Without a client level there are no entities to look up and no light to sample, so
        // nothing is drawn.
        if (mc.f_91073_ == null) return;
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource sharedBuffers = mc.m_91269_().m_110104_();
        Vec3 camera = event.getCamera().m_90583_();
        float partial = event.getPartialTick();
        // Passes the current pose matrix to SpiritAttachmentLayer before the loop, ahead of every
        // SpiritAttachmentLayer.hands() call made below.
        SpiritAttachmentLayer.worldFrame(pose.m_85850_().m_252922_());
        for (ClientState.Visual visual : ClientState.visuals) {
            var fx = visual.effect();
            // Spectral visuals write through a RealmBufferSource wrapper around the shared
            // buffers, and RealmBufferSource is flushed after each such visual.
            var buffers = fx.spectral() ? RealmBufferSource.wrap(sharedBuffers) : sharedBuffers;
            float age = ClientState.ticks - visual.start() + partial;
            // Fades in over 3 ticks and out over the last 6, capped at 1. Example: age 1.5 gives
            // 0.5, and 3 ticks left also gives 0.5. At age 10 with 20 ticks left the fade is 1. A
            // result of zero or less skips the visual.
            float fade = Math.min(1f, Math.min(age / 3f, (visual.expiry() - ClientState.ticks - partial) / 6f));
            if (fade <= 0f) continue;
            // Kind 4, and kind 12 whose direction has a first component of 0, ignore the fade and
            // draw at full opacity.
            if (fx.kind() == 4 || fx.kind() == 12 && fx.direction().f_82479_ == 0) fade = 1f;
            // For kinds 10 to 12, a first component of 5 drops the visual here, before any
            // drawing.
            if (fx.kind() >= 10 && fx.kind() <= 12 && fx.direction().f_82479_ == 5) continue;
            Entity source = mc.f_91073_.m_6815_(fx.source());
            Vec3 position = fx.origin();
            // When no entity matches the source id, null is passed, so
            // SpiritEffectPosition.resolve has only the kind and origin to work with.
            position = SpiritEffectPosition.resolve(fx.kind(), position, source == null ? null : source.m_20318_(partial));
            // Kind 4 reads an entity id from the first component of direction. When that entity is
            // found, the visual follows it instead of the resolved position.
            if (fx.kind() == 4) {
                Entity victim = mc.f_91073_.m_6815_((int) fx.direction().f_82479_);
                if (victim != null) position = victim.m_20318_(partial);
            }
            // Root meshes take the world light at their position; everything else is drawn full bright.
            meshLight = fx.kind() == 2 || fx.kind() == 4
                    ? LevelRenderer.m_109541_(mc.f_91073_, BlockPos.m_274446_(position)) : 15728880;
            // Kinds 2 and 4 use ROOT, kinds 51 and 52 use DOME, and all other kinds use TYPE.
            // Kinds 10 to 12 also fetch this consumer but draw through buffers instead.
            VertexConsumer vertices = buffers.m_6299_(
                    fx.kind() != 2 && fx.kind() != 4 ? fx.kind() != 51 && fx.kind() != 52 ? TYPE : DOME : ROOT
            );
            // Every branch below must pop this push exactly once. The early-continue path pops on
            // its own; every other path reaches the shared pop at the end of the loop body.
            pose.m_85836_();
            pose.m_85837_(position.f_82479_ - camera.f_82479_, position.f_82480_ - camera.f_82480_, position.f_82481_ - camera.f_82481_);
            // For kinds 10 to 12, the first component of direction is read as an action number
            // rather than a coordinate.
            if (fx.kind() >= 10 && fx.kind() <= 12) {
                int action = (int) fx.direction().f_82479_;
                // These actions draw only a jet or lashes, then pop, flush and continue. This
                // skips the shared pop and flush at the end of the loop body.
                if (action != 5 && action != 6) {
                    // The jet is drawn only when the source is mc.f_91074_, mc.m_91288_() returns
                    // that same player, and the options check passes. The local flag for lashes
                    // repeats this test.
                    if (fx.kind() == 12 && action == 2 && source instanceof AbstractClientPlayer rider
                            && rider == mc.f_91074_ && mc.m_91288_() == rider && mc.f_91066_.m_92176_().m_90612_()) {
                        SpiritJetVisual.render(pose, buffers, rider, position, partial, age, fade);
                    }
                    if (fx.kind() == 12 && action == 0 && source instanceof AbstractClientPlayer player) {
                        var hands = SpiritAttachmentLayer.hands(player, partial);
                        boolean mainLeft = player.m_5737_() == HumanoidArm.LEFT;
                        // A positive third component gives two hooks with reach 20; otherwise
                        // there is one hook with reach 10. The first hook comes from the main-arm
                        // side and the second from the other side, so a right-handed player with
                        // two hooks gets right, then left.
                        int hooks = fx.direction().f_82481_ > 0 ? 2 : 1;
                        for (int i = 0; i < hooks; i++) {
                            boolean left = i == 0 ? mainLeft : !mainLeft;
                            Vec3 hand = left ? hands.left() : hands.right();
                            // Copied into a local so the lambda can capture it. Subtracting it
                            // turns world-space lash points into offsets from the pose origin,
                            // which was moved to this position.
                            Vec3 offset = position;
                            var points = SpiritLash.path(player, player.m_20299_(partial), hand, player.m_20252_(partial), age, left, fx.direction().f_82481_ > 0 ? 20.0 : 10.0)
                                    .stream().map(point -> point.m_82546_(offset)).toList();
                            boolean local = player == mc.f_91074_ && mc.m_91288_() == player && mc.f_91066_.m_92176_().m_90612_();
                            SpiritModels.lashPath(pose, buffers, points, fade, local);
                        }
                    }
                    pose.m_85849_();
                    if (fx.spectral()) RealmBufferSource.flush();
                    continue;
                }
                // Turns the model by 180 minus the caster's angle interpolated by partial, so the
                // model follows the caster smoothly between ticks.
                if (source instanceof LivingEntity caster) {
                    pose.m_252781_(Axis.f_252436_.m_252977_(180f - Mth.m_14189_(partial, caster.f_20884_, caster.f_20883_)));
                }
                Vec3 target = null;
                // Kind 11 with action 6 bobs vertically. The bob is scaled by the same reveal
                // weight that sets the model's alpha below.
                if (fx.kind() == 11 && action == 6) {
                    pose.m_85837_(0, SpiritVisualMotion.eagleSelectionBob(age)
                            * SpiritVisualMotion.revealWeight(age, visual.expiry() - ClientState.ticks - partial), 0);
                }
                if (action == 5 && source != null && (SpiritFlightPose.flying(source.m_19879_())
                        || ClientState.visuals.stream().anyMatch(v -> v.effect().source() == fx.source() && v.effect().kind() == 11
                        && v.effect().direction().f_82479_ == 6 && v.expiry() > ClientState.ticks))) {
                    pose.m_85837_(0, 0.35, 0);
                }
                // Subtracting 10 from the kind picks model 0, 1 or 2. Action 6 uses the reveal
                // weight as alpha instead of the fade.
                SpiritModels.render(pose, buffers, fx.kind() - 10, action, age, target,
                        action == 6
                                ? SpiritVisualMotion.revealWeight(age, visual.expiry() - ClientState.ticks - partial)
                                : action == 5 ? Math.min(1f, age / 10f) : fade);
            } else {
                switch (fx.kind()) {
                    // Kind 2 grows a star of roots with radius 6 around the position; roots() sets
                    // the growth timing.
                    case 2 -> roots(pose, vertices, 6, age, fade, position);
                    case 4 -> {
                        Entity victim = mc.f_91073_.m_6815_((int) fx.direction().f_82479_);
                        // The victim id comes from the first component. A positive third component
                        // makes rootWrap add the constriction clearance.
                        if (victim != null) rootWrap(pose, vertices, victim.m_20191_(), victim.m_20182_(), age, fx.direction().f_82481_ > 0);
                    }
                    case 5 -> {
                        // Twelve boxes spread outward by a fixed angle step and fall. The radius
                        // grows by 0.045 per tick, and the drop is 0.002 times age squared.
                        // Example: at age 10 the radius is 0.45 and the drop is 0.2.
                        for (int i = 0; i < 12; i++) {
                            double a = i * 2.399963;
                            double r = age * 0.045;
                            box(pose, vertices, Math.cos(a) * r, Math.sin(i * 4) * r - age * age * 0.002,
                                    Math.sin(a) * r, 0.18, 0.16, 0.2, 0.4f, 0.43f, 0.35f, fade);
                        }
                    }
                    case 31 -> {
                        Entity victim = mc.f_91073_.m_6815_((int) fx.direction().f_82479_);
                        if (victim != null && source instanceof AbstractClientPlayer player) {
                            var hands = SpiritAttachmentLayer.hands(player, partial);
                            Vec3 caster = hands.left().m_82549_(hands.right()).m_82490_(0.5);
                            // Shifts the victim's box by the gap between its partial-tick and
                            // current positions, so the tether end tracks the entity between
                            // ticks.
                            AABB box = victim.m_20191_().m_82383_(victim.m_20318_(partial).m_82546_(victim.m_20182_()));
                            for (int arm = 0; arm < 2; arm++) {
                                Vec3 offset = position;
                                // With a positive third component, the last argument is the larger
                                // of the second component and age; otherwise it is -1.
                                var points = SpiritTether.path(arm == 0 ? hands.left() : hands.right(), caster, box, arm,
                                                fx.direction().f_82481_ > 0 ? Math.max(fx.direction().f_82480_, age) : -1.0)
                                        .stream().map(point -> point.m_82546_(offset)).toList();
                                // The first float ramps from 0 to 1 over 12 ticks; the second
                                // float is the fade.
                                SpiritModels.tether(pose, buffers, points, Math.min(1f, age / 12f), fade);
                            }
                        }
                    }
                    case 32 -> {
                        for (int ring = 0; ring < 3; ring++) for (int i = 0; i < 32; i++) {
                            // Draws three rings of 32 segments each. A ring's radius grows by 1
                            // every 3 ticks, and each ring starts 3 ticks after the previous one.
                            // At age 7 the radii are about 2.33, 1.33 and 0.33. Rings that have
                            // not started yet are skipped.
                            double a = i * Math.PI / 16, b = (i + 1) * Math.PI / 16, r = Math.max(0, (age - ring * 3) / 3.0);
                            if (r <= 0) continue;
                            beam(pose, vertices, new Vec3(Math.cos(a)*r,0.8,Math.sin(a)*r),
                                    new Vec3(Math.cos(b)*r,0.8,Math.sin(b)*r),0.055,0.55f,0.85f,1f,fade*0.6f);
                        }
                    }
                    case 37 -> {
                        Entity victim = mc.f_91073_.m_6815_((int) fx.direction().f_82479_);
                        if (victim != null && source instanceof AbstractClientPlayer player) {
                            var hands = SpiritAttachmentLayer.hands(player, partial);
                            AABB box = victim.m_20191_().m_82383_(victim.m_20318_(partial).m_82546_(victim.m_20182_()));
                            Vec3 caster = hands.left().m_82549_(hands.right()).m_82490_(0.5);
                            for (int arm = 0; arm < 2; arm++) {
                                Vec3 offset = position;
                                var points = SpiritTether.path(arm == 0 ? hands.left() : hands.right(), caster, box, arm)
                                        .stream().map(point -> point.m_82546_(offset)).toList();
                                // Here the first float falls from 1 to 0 over 10 ticks.
                                SpiritModels.tether(pose, buffers, points, Math.max(0f, 1f - age / 10f), fade);
                            }
                        }
                    }
                    case 40 -> {
                        for(int ring=0;ring<4;ring++)for(int i=0;i<28;i++){
                            double a=i*Math.PI/14+age*0.12+ring,b=a+0.2243994752564138,r=.7+age*.4+ring*.65;
                            // Leaves out 2 of every 7 segments, offset per ring, so each ring
                            // shows gaps that rotate as age advances.
                            if((i+ring)%7<2)continue;
                            double y=.5+ring*.35+Math.sin(a*2+age*.22)*.16;
                            // A positive first component scales every ring's radius; zero or less
                            // leaves the scale at 1.
                            beam(pose,vertices,new Vec3(Math.cos(a)*r*(fx.direction().f_82479_>0?fx.direction().f_82479_:1),y,Math.sin(a)*r*(fx.direction().f_82479_>0?fx.direction().f_82479_:1)),new Vec3(Math.cos(b)*r*(fx.direction().f_82479_>0?fx.direction().f_82479_:1),y+.06,Math.sin(b)*r*(fx.direction().f_82479_>0?fx.direction().f_82479_:1)),.035,.85f,.95f,1,fade*.32f);
                        }
                    }
                    case 51,52 -> {
                        // Kind 52 is drawn white; kind 51 uses green 0.78 and no blue.
                        float g=fx.kind()==52?1f:.78f,b=fx.kind()==52?1f:0f;
                        // The radius is the first component, or 16 when that is not positive, and
                        // it grows to full size over 20 ticks. Example: radius 16 at age 10 gives
                        // 8.
                        double r=(fx.direction().f_82479_>0?fx.direction().f_82479_:16)*Math.min(1f,age/20f);
                        int index=0;
                        for(Vec3 q:SpiritDome.UNIT){
                            // Texture corners cycle (0,0), (1,0), (1,1), (0,1) with the running
                            // index. Each unit point serves as its own normal. A positive second
                            // component raises alpha from 0.18 to 0.26.
                            int c=index++%4;
                            vertices.m_252986_(pose.m_85850_().m_252922_(),(float)(q.f_82479_*r),(float)(q.f_82480_*r+.04),(float)(q.f_82481_*r))
                                    .m_85950_(1,g,b,fade*(fx.direction().f_82480_>0?.26f:.18f)).m_7421_(c==1||c==2?1:0,c>=2?1:0)
                                    .m_86008_(OverlayTexture.f_118083_).m_85969_(15728880)
                                    .m_252939_(pose.m_85850_().m_252943_(),(float)q.f_82479_,(float)q.f_82480_,(float)q.f_82481_).m_5752_();
                        }
                    }
                    default -> {
                    }
                }
            }
            pose.m_85849_();
            if (fx.spectral()) RealmBufferSource.flush();
        }
        // Ends the TYPE, ROOT and SpiritModels.TYPE batches here, so what was written this frame
        // draws in this stage.
        sharedBuffers.m_109912_(TYPE);
        sharedBuffers.m_109912_(ROOT);
        sharedBuffers.m_109912_(SpiritModels.TYPE);
    }

    /**
     * Draws 12 spokes, each split into 12 segments, that grow outward over 12 ticks and twist by
     * 0.8 radians along their length. Height rises from 0.06 to 0.09, and thickness tapers from
     * 0.11 toward 0.0385.
     */
    private static void roots(PoseStack pose, VertexConsumer vertices, double radius, float age, float alpha, Vec3 origin) {
        for (int i = 0; i < 12; i++) {
            double a = i * Math.PI * 2 / 12, prev = 0;
            for (int j = 0; j < 12; j++) {
                double t = j / 12.0;
                // Segments that start at or past the growth progress are skipped, and the last
                // drawn segment is clipped to the progress. Example: age 6 gives progress 0.5, so
                // segments 0 to 5 are drawn and segment 5 ends at 0.5.
                if (t >= Math.min(1f, age / 12f)) continue;
                double end = Math.min((j + 1) / 12.0, Math.min(1f, age / 12f));
                Vec3 a0 = new Vec3(Math.cos(a + t * 0.8) * radius * t, 0.06 + t * 0.03, Math.sin(a + t * 0.8) * radius * t);
                Vec3 a1 = new Vec3(Math.cos(a + end * 0.8) * radius * end, 0.06 + end * 0.03, Math.sin(a + end * 0.8) * radius * end);
                double scale = 0.11 * (1 - t * 0.65);
                // prev carries the texture offset along the spoke, so consecutive segments
                // continue the bark texture instead of restarting it.
                prev = groundRootBeam(pose, vertices, origin, a0, a1, scale, prev, i);
                // Twigs branch off after segments 5 and 8. A twig whose m_165924_() exceeds the
                // radius is scaled whole, y included, by the radius over that value.
                if (j == 5 || j == 8) {
                    Vec3 twig = a1.m_82520_(Math.cos(a + 0.9) * 0.4, 0.07, Math.sin(a + 0.9) * 0.4);
                    if (twig.m_165924_() > radius) twig = twig.m_82490_(radius / twig.m_165924_());
                    groundRootBeam(pose, vertices, origin, a1, twig, 0.035, prev, i + j);
                }
            }
        }
    }

    private static void rootWrap(PoseStack pose, VertexConsumer vertices, AABB body,
                                 Vec3 origin, float age, boolean constrict) {
        // Constriction widens two of the box's dimensions by ConstrictionMotion's clearance; the
        // third dimension is passed unchanged.
        double loose = constrict ? ConstrictionMotion.clearance(age) : 0;
        var shape = RootWrapShape.fit(body.m_82362_() + loose, body.m_82385_() + loose, body.m_82376_());
        double progress = Math.min(1f, age / 12f);
        pose.m_85836_();
        // Moves to the bottom centre of the box, measured from the origin the caller passes in.
        pose.m_85837_((body.f_82288_ + body.f_82291_) / 2 - origin.f_82479_, body.f_82289_ - origin.f_82480_,
                (body.f_82290_ + body.f_82293_) / 2 - origin.f_82481_);
        // Five strands start 2π/5 apart. Each segment's angle advances by 1.3π over the full
        // length, so a strand winds 0.65 of a turn.
        for (int strand = 0; strand < 5; strand++) {
            double travelled = 0;
            double seed = strand * Math.PI * 2 / 5;
            var breaks = shape.breaks(seed, progress);
            for (int i = 0; i < breaks.size() - 1; i++) {
                double t = breaks.get(i);
                double end = breaks.get(i + 1);
                var from0 = shape.point(seed + t * Math.PI * 1.3, t);
                var to0 = shape.point(seed + end * Math.PI * 1.3, end);
                Vec3 from = new Vec3(from0.x(), from0.y(), from0.z());
                Vec3 to = new Vec3(to0.x(), to0.y(), to0.z());
                rootBeam(pose, vertices, from, to, shape.thickness(), travelled, strand);
                // The accumulated length becomes the next segment's texture offset, keeping the
                // texture continuous across breaks.
                travelled += from.m_82554_(to);
            }
        }
        pose.m_85849_();
    }

    private static void rootBeam(PoseStack pose, VertexConsumer vertices, Vec3 a, Vec3 b,
                                 double thickness, double v0, int seed) {
        Vec3 delta = b.m_82546_(a);
        double length = delta.m_82553_();
        // Near-zero segments are skipped because their direction, and so the rotation, would be
        // undefined.
        if (length < 1e-3) return;
        pose.m_85836_();
        pose.m_85837_(a.f_82479_, a.f_82480_, a.f_82481_);
        // The first rotation uses the horizontal angle atan2(dx, dz), and the second uses the
        // climb angle against the horizontal length. Together they lay the cuboid's length along a
        // to b.
        pose.m_252781_(Axis.f_252436_.m_252961_((float) Math.atan2(delta.f_82479_, delta.f_82481_)));
        pose.m_252781_(Axis.f_252529_.m_252961_((float) -Math.atan2(delta.f_82480_,
                Math.sqrt(delta.f_82479_ * delta.f_82479_ + delta.f_82481_ * delta.f_82481_))));
        PixelCuboid.root(pose, vertices, meshLight, thickness, length, v0, seed);
        pose.m_85849_();
    }

    private static double groundRootBeam(PoseStack pose, VertexConsumer vertices, Vec3 origin,
                                         Vec3 a, Vec3 b, double thickness, double v0, int seed) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        // Without a level no surface path can be computed, so the offset is returned unchanged and
        // the caller keeps its count.
        if (level == null) return v0;
        // RootSurface splits the segment into points. Each piece is drawn in turn, and its length
        // is added to the returned offset.
        List<Vec3> points = RootSurface.path(level, origin, a, b, thickness);
        for (int i = 1; i < points.size(); i++) {
            Vec3 from = points.get(i - 1);
            Vec3 to = points.get(i);
            rootBeam(pose, vertices, from, to, thickness, v0, seed);
            v0 += from.m_82554_(to);
        }
        return v0;
    }

    private static void web(PoseStack pose, VertexConsumer vertices, double radius, float alpha) {
        for (int i = 0; i < 12; i++) {
            double a = i * Math.PI / 6;
            beam(pose, vertices, Vec3.f_82478_, new Vec3(Math.cos(a) * radius, 0.04, Math.sin(a) * radius), 0.025, 0.6f, 0.85f, 1f, alpha * 0.65f);
        }
        for (int ring = 1; ring <= 4; ring++) for (int i = 0; i < 12; i++) {
            double a = i * Math.PI / 6, b = (i + 1) * Math.PI / 6, r = radius * ring / 4;
            beam(pose, vertices, new Vec3(Math.cos(a) * r, 0.05, Math.sin(a) * r),
                    new Vec3(Math.cos(b) * r, 0.05, Math.sin(b) * r), 0.024, 0.6f, 0.85f, 1f, alpha * 0.65f);
        }
    }

    private static void cage(PoseStack pose, VertexConsumer vertices, double w, double h, float r, float g, float b, float a) {
        for (int x = -1; x <= 1; x += 2) for (int z = -1; z <= 1; z += 2) {
            beam(pose, vertices, new Vec3(x * w / 2, 0, z * w / 2), new Vec3(x * w / 2, h, z * w / 2), 0.025, r, g, b, a);
            beam(pose, vertices, new Vec3(x * w / 2, h, z * w / 2), new Vec3(-x * w / 2, h, z * w / 2), 0.025, r, g, b, a);
        }
    }

    private static void beam(PoseStack pose, VertexConsumer vertices, Vec3 from, Vec3 to,
                             double thickness, float r, float g, float b, float alpha) {
        Vec3 delta = to.m_82546_(from);
        double length = delta.m_82553_();
        // Uses the same guard and orientation as rootBeam(). The box is centred on the axis,
        // thickness by thickness in cross-section, and extends along it for the full length.
        if (length < 1e-3) return;
        pose.m_85836_();
        pose.m_85837_(from.f_82479_, from.f_82480_, from.f_82481_);
        pose.m_252781_(Axis.f_252436_.m_252961_((float) Math.atan2(delta.f_82479_, delta.f_82481_)));
        pose.m_252781_(Axis.f_252529_.m_252961_((float) -Math.atan2(delta.f_82480_,
                Math.sqrt(delta.f_82479_ * delta.f_82479_ + delta.f_82481_ * delta.f_82481_))));
        box(pose, vertices, -thickness / 2, -thickness / 2, 0, thickness, thickness, length, r, g, b, alpha);
        pose.m_85849_();
    }

    private static void box(PoseStack pose, VertexConsumer vertices,
                            double x, double y, double z, double w, double h, double d, float r, float g, float b, float a) {
        // The eight corners of an axis-aligned box from (x,y,z) with sizes w, h and d; the faces
        // list each face's four corners by index.
        double[][] q = {{x,y,z},{x+w,y,z},{x+w,y+h,z},{x,y+h,z},{x,y,z+d},{x+w,y,z+d},{x+w,y+h,z+d},{x,y+h,z+d}};
        int[][] faces = {{0,3,2,1},{4,5,6,7},{0,4,7,3},{1,2,6,5},{0,1,5,4},{3,7,6,2}};
        for (int[] f : faces) {
            Vec3 u = new Vec3(q[f[1]][0]-q[f[0]][0], q[f[1]][1]-q[f[0]][1], q[f[1]][2]-q[f[0]][2]);
            Vec3 t = new Vec3(q[f[2]][0]-q[f[0]][0], q[f[2]][1]-q[f[0]][1], q[f[2]][2]-q[f[0]][2]);
            // The face normal is the normalised cross product of the face's first two edges, so
            // each face's corner order sets which way it points.
            Vec3 n = u.m_82537_(t).m_82541_();
            for (int i = 0; i < 4; i++) {
                double[] p = q[f[i]];
                // UVs map each face's four corners to the full texture, and the light comes from
                // meshLight rather than from a parameter.
                vertices.m_252986_(pose.m_85850_().m_252922_(), (float) p[0], (float) p[1], (float) p[2])
                        .m_85950_(r, g, b, a).m_7421_(i == 1 || i == 2 ? 1 : 0, i >= 2 ? 1 : 0)
                        .m_86008_(OverlayTexture.f_118083_).m_85969_(meshLight)
                        .m_252939_(pose.m_85850_().m_252943_(), (float) n.f_82479_, (float) n.f_82480_, (float) n.f_82481_)
                        .m_5752_();
            }
        }
    }
}
