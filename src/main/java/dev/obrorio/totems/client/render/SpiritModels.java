/*
 * Draws translucent spirit animals and rope-like effects into a pose stack, building every shape
 * from boxes passed to PixelCuboid.spirit. render chooses one of three animal builders by kind and
 * wraps it in a pushed pose with a per-kind offset and scale. The builders nest their own push/pop
 * pairs so each limb's rotations stay local. lashPath, tether and lash turn point lists or a
 * computed bow into chains of segment calls, and segment stretches one box from point to point.
 * All animation comes from the tick value t and the action code.
 */
package dev.obrorio.totems.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

public final class SpiritModels {

    /**
     * Built through SpiritRenderTypes.shell, which caches by texture, so this is the same
     * RenderType instance any other shell call with this texture returns.
     */
    public static final RenderType TYPE = SpiritRenderTypes.shell(
            new ResourceLocation("zambesitotems", "textures/entity/spirits.png"));

    public static void render(PoseStack pose, MultiBufferSource buffers, int kind, int action, float t, Vec3 focus,
                              float alpha) {
        // Returns before any pose is pushed, so an early exit leaves the stack untouched; action 5
        // is skipped even if fullAnimal accepts it.
        if (action == 5 || !SpiritVisualMotion.fullAnimal(action)) return;
        pose.m_85836_();
        // Per-kind placement: the first kind is squashed along Z (0.93 against 1.4), while the
        // other two scale evenly; any kind other than 0 or 1 gets the last offset, but the switch
        // below draws only 2.
        if (kind == 0) { pose.m_85837_(0.0, -0.13, 0.40); pose.m_85841_(1.4F, 1.4F, 0.93F); }
        else if (kind == 1) { pose.m_85837_(0.0, 1.05, 0.50); pose.m_85841_(1.65F, 1.65F, 1.65F); }
        else { pose.m_85837_(0.0, 0.93, 0.25); pose.m_85841_(1.6F, 1.6F, 1.6F); }
        // Every animal is drawn at 42% of the caller's alpha, e.g. 1.0 becomes 0.42.
        float a = alpha * 0.42F;
        switch (kind) {
            case 0 -> wolf(pose, buffers, action, t, a);
            case 1 -> eagle(pose, buffers, action, t, a);
            // Only the squid gets focus; it checks for null itself.
            case 2 -> squid(pose, buffers, action, t, a, focus);
        }
        // Pops the pose pushed above so the offset, the scale and any translation a builder makes
        // without its own push, such as the wolf's breathing, do not reach the caller.
        pose.m_85849_();
    }

    public static void lashPath(PoseStack pose, MultiBufferSource buffers, List<Vec3> path, float alpha,
                                boolean first) {
        // One segment per neighbouring pair, so fewer than two points draw nothing; width tapers
        // by 45% over 24 points, e.g. the thin variant at i = 12 is 0.028 × 0.775 ≈ 0.0217, and
        // points past 24 keep shrinking below 0.55 of the start.
        for (int i = 1; i < path.size(); i++)
            segment(pose, buffers, path.get(i - 1), path.get(i), (first ? 0.028 : 0.055) * (1.0 - i / 24.0 * 0.45), 5,
                    alpha * 0.78F);
    }

    public static void tether(PoseStack pose, MultiBufferSource buffers, List<Vec3> path, float reach, float alpha) {
        // head counts how many segments the clamped reach covers: with 5 points and reach 0.6 it
        // is 2.4, so two whole segments and 40% of the third are drawn; with reach 0.5 exactly
        // two.
        double head = Math.max(0.0F, Math.min(1.0F, reach)) * (path.size() - 1);
        for (int i = 1; i < path.size() && i - 1 < head; i++) {
            Vec3 from = path.get(i - 1);
            // The last drawn segment stops at fraction head − (i − 1), which is capped at 1 for
            // whole segments.
            Vec3 to = from.m_165921_(path.get(i), Math.min(1.0, head - (i - 1)));
            segment(pose, buffers, from, to, 0.085, 5, alpha * 0.8F);
        }
    }

    public static void lash(PoseStack pose, MultiBufferSource buffers, Vec3 from, Vec3 to, float t, float alpha,
                            boolean first, boolean left) {
        // reaches out and back over 24 ticks, bowing sideways and slightly upward along its length
        double deploy = Math.sin(Math.min(1.0F, t / 24.0F) * Math.PI);
        // deploy peaks at 1 when t = 12 and is 0 again from t = 24 onward, so end slides out
        // toward to and back onto from.
        Vec3 end = from.m_165921_(to, deploy);
        // The direction uses the full from-to vector, not end, so the bow keeps the same side
        // while end moves.
        Vec3 axis = to.m_82546_(from).m_82541_();
        // Horizontal perpendicular (z, 0, −x) of the axis, flipped by left; e.g. axis (1, 0, 0)
        // gives (0, 0, −1) when left is true.
        Vec3 side = new Vec3(axis.f_82481_, 0.0, -axis.f_82479_).m_82490_(left ? 1.0 : -1.0);
        Vec3 prev = from;
        for (int i = 1; i <= 24; i++) {
            double f = i / 24.0;
            double bow = Math.sin(f * Math.PI);
            // sin(f·π) is 0 at both ends and 1 halfway, so the chain meets from and end exactly
            // and bulges most in the middle: 0.22 sideways for first, 1.15 otherwise, plus up to
            // 0.12 upward.
            Vec3 pt = from.m_165921_(end, f).m_82549_(side.m_82490_(bow * (first ? 0.22 : 1.15)))
                    .m_82520_(0.0, bow * 0.12, 0.0);
            segment(pose, buffers, prev, pt, (first ? 0.028 : 0.055) * (1.0 - f * 0.45), 5, alpha * 0.78F);
            prev = pt;
        }
    }

    private static void cube(PoseStack pose, MultiBufferSource buffers, int part, double x, double y, double z,
                             double w, double h, double d, float alpha) {
        // Every box in this class, including each segment, passes through here; part is handed on
        // unchanged.
        PixelCuboid.spirit(pose, buffers, part, x, y, z, w, h, d, alpha);
    }

    private static void wolf(PoseStack pose, MultiBufferSource buffers, int action, float t, float alpha) {
        // Action 2 runs the leg cycle about seven times faster (0.48 against 0.065 per tick) and,
        // below, widens the upper-leg swing from 3 to 40 degrees.
        double trot = action == 2 ? t * 0.48 : t * 0.065;
        double breathing = Math.sin(t * 0.12) * 0.018;
        // This translation has no push of its own, so it shifts every later box of the wolf and is
        // undone only by the pop in render.
        pose.m_85837_(0.0, breathing, 0.0);
        cube(pose, buffers, 0, -0.25, 0.48, -0.50, 0.50, 0.42, 0.94, alpha);
        cube(pose, buffers, 1, -0.19, 0.46, -0.49, 0.38, 0.12, 0.60, alpha);
        cube(pose, buffers, 0, -0.28, 0.59, -0.72, 0.56, 0.48, 0.40, alpha);
        // head
        pose.m_85836_();
        pose.m_85837_(0.0, 0.90, -0.64);
        // Action 1 holds the head at a fixed −25 degrees; other actions sway it by up to 4
        // degrees.
        pose.m_252781_(Axis.f_252529_.m_252977_(action == 1 ? -25.0F : (float) (Math.sin(t * 0.07) * 4.0)));
        cube(pose, buffers, 0, -0.24, 0.0, -0.39, 0.48, 0.39, 0.46, alpha);
        cube(pose, buffers, 1, -0.17, 0.025, -0.65, 0.34, 0.18, 0.34, alpha);
        cube(pose, buffers, 6, -0.12, 0.11, -0.69, 0.24, 0.12, 0.07, alpha);
        // side takes only −1 and 1 to mirror each x offset; e.g. the first ear starts at −0.235
        // and 0.105, so each 0.13-wide ear is centred on ±0.17.
        for (int side = -1; side <= 1; side += 2) {
            // ears
            cube(pose, buffers, 0, side * 0.17 - 0.065, 0.34, -0.17, 0.13, 0.12, 0.19, alpha);
            cube(pose, buffers, 0, side * 0.17 - 0.043, 0.45, -0.14, 0.086, 0.075, 0.12, alpha);
            // eyes
            cube(pose, buffers, 6, side * 0.175 - 0.035, 0.365, -0.18, 0.07, 0.09, 0.025, alpha);
            cube(pose, buffers, 7, side * 0.242 - 0.018, 0.22, -0.31, 0.037, 0.062, 0.08, alpha);
        }
        // jaw
        pose.m_85836_();
        pose.m_85837_(0.0, 0.055, -0.27);
        // Action 0 swings the jaw between −22 and 22 degrees, action 1 holds it at −25 like the
        // head, and any other action keeps it at 0.
        pose.m_252781_(Axis.f_252529_.m_252977_((float) (action == 0 ? -Math.sin(t * 0.24) * 22.0 : action == 1 ? -25.0 : 0.0)));
        cube(pose, buffers, 1, -0.16, -0.07, -0.36, 0.32, 0.08, 0.37, alpha);
        pose.m_85849_();
        pose.m_85849_();

        for (int side = -1; side <= 1; side += 2) {
            for (int leg = 0; leg < 2; leg++) {
                pose.m_85836_();
                pose.m_85837_(side * 0.21, 0.58, leg == 0 ? -0.43 : 0.38);
                // The phase adds π for the right side and π for the back leg, so front-left (0)
                // and back-right (2π) move together, as do the other two (π): diagonal pairs step
                // in unison.
                pose.m_252781_(Axis.f_252529_.m_252977_((float) (Math.sin(trot + (side == 1 ? Math.PI : 0) + leg * Math.PI) * (action == 2 ? 40 : 3))));
                cube(pose, buffers, 0, -0.085, -0.29, -0.10, 0.17, 0.30, 0.20, alpha);
                pose.m_85837_(0.0, -0.25, 0.0);
                // The lower leg hinges 0.25 below the upper pivot; under action 2 it bends up to
                // 34 degrees only while the same sine is positive, and otherwise rests at 10.
                pose.m_252781_(Axis.f_252529_.m_252977_((float) (action == 2 ? Math.max(0.0, Math.sin(trot + (side == 1 ? Math.PI : 0) + leg * Math.PI)) * 34.0 : 10.0)));
                cube(pose, buffers, 1, -0.062, -0.25, -0.07, 0.124, 0.28, 0.14, alpha);
                cube(pose, buffers, 0, -0.08, -0.27, -0.14, 0.16, 0.10, 0.24, alpha);
                pose.m_85849_();
            }
        }
        // tail: a raised base with a tip bent further down
        pose.m_85836_();
        pose.m_85837_(0.0, 0.72, 0.39);
        pose.m_252781_(Axis.f_252529_.m_252977_((float) (-20.0 + Math.sin(t * 0.12) * 12.0)));
        pose.m_252781_(Axis.f_252436_.m_252977_((float) Math.sin(t * 0.10) * 18.0F));
        cube(pose, buffers, 0, -0.085, -0.08, 0.0, 0.17, 0.17, 0.43, alpha);
        // The tip pivot sits 0.40 along the base after both base rotations, so it follows the
        // base's lift and sway before adding its own bend.
        pose.m_85837_(0.0, 0.0, 0.40);
        pose.m_252781_(Axis.f_252529_.m_252977_(-24.0F));
        cube(pose, buffers, 1, -0.075, -0.07, 0.0, 0.15, 0.15, 0.32, alpha);
        pose.m_85849_();
    }

    private static void eagle(PoseStack pose, MultiBufferSource buffers, int action, float t, float alpha) {
        cube(pose, buffers, 2, -0.19, 0.08, -0.35, 0.38, 0.35, 0.63, alpha);
        cube(pose, buffers, 1, -0.13, 0.08, -0.48, 0.26, 0.40, 0.30, alpha);
        pose.m_85836_();
        pose.m_85837_(0.0, 0.42, -0.32);
        // Action 0 holds the head at 18 degrees; other actions bob it by up to 4.
        pose.m_252781_(Axis.f_252529_.m_252977_(action == 0 ? 18.0F : (float) Math.sin(t * 0.09) * 4.0F));
        cube(pose, buffers, 1, -0.155, -0.01, -0.28, 0.31, 0.28, 0.31, alpha);
        // beak
        cube(pose, buffers, 3, -0.07, 0.075, -0.49, 0.14, 0.11, 0.22, alpha);
        cube(pose, buffers, 3, -0.055, 0.005, -0.46, 0.11, 0.12, 0.08, alpha);
        for (int side = -1; side <= 1; side += 2) cube(pose, buffers, 6, side * 0.152 - 0.017, 0.13, -0.21, 0.035, 0.055, 0.08, alpha);
        pose.m_85849_();

        for (int side = -1; side <= 1; side += 2) {
            pose.m_85836_();
            pose.m_85837_(side * 0.26, 0.55, -0.04);
            // Both wings use the same flap angle; multiplying by side makes the left wing rotate
            // as the mirror image of the right.
            double flap = SpiritVisualMotion.eagleFlap(action, t);
            pose.m_252781_(Axis.f_252403_.m_252977_((float) (side * flap)));
            // inner and outer wing panels
            cube(pose, buffers, 2, side == 1 ? 0.0 : -0.55, -0.075, -0.20, 0.55, 0.13, 0.50, alpha);
            // The outer panel hinges 0.56 out along the inner one, so it inherits the flap, then
            // angles a further 12 degrees.
            pose.m_85837_(side * 0.56, 0.0, 0.015);
            pose.m_252781_(Axis.f_252436_.m_252977_(side * 12));
            cube(pose, buffers, 2, side == 1 ? 0.0 : -0.54, -0.065, -0.16, 0.54, 0.105, 0.43, alpha);
            // primary feathers, each fanned a little further out, alternating tiles
            for (int i = 0; i < 6; i++) {
                pose.m_85836_();
                // Feathers step 0.115 apart and turn 5 degrees more each, from 6 to 31 degrees,
                // while shortening from 0.55 to 0.325.
                pose.m_85837_(side * (0.13 + i * 0.115), 0.065, 0.08);
                pose.m_252781_(Axis.f_252436_.m_252977_(side * (6 + i * 5)));
                cube(pose, buffers, (i % 2 == 0) ? 1 : 2, side == 1 ? 0.0 : -0.085, 0.0, 0.0,
                        0.085, 0.035, 0.55 - i * 0.045, alpha);
                pose.m_85849_();
            }
            // overlapping secondaries
            for (int i = 0; i < 4; i++)
                cube(pose, buffers, 2, side == 1 ? 0.08 + i * 0.12 : -0.17 - i * 0.12, -0.12, 0.16,
                        0.09, 0.03, 0.34, alpha);
            // Closes the wing pose, which also carried the secondaries drawn after the outer-panel
            // hinge, so they move with the outer panel.
            pose.m_85849_();

            // leg and three toes
            pose.m_85836_();
            pose.m_85837_(side * 0.12, 0.10, -0.08);
            // Action 0 sets the legs to 25 degrees and all other actions to −35.
            pose.m_252781_(Axis.f_252529_.m_252977_(action == 0 ? 25.0F : -35.0F));
            cube(pose, buffers, 3, -0.035, -0.19, -0.035, 0.07, 0.22, 0.07, alpha);
            // Toes start 0.037 apart from −0.055, so the three span −0.055 to 0.045.
            for (int toe = 0; toe < 3; toe++) cube(pose, buffers, 6, -0.055 + toe * 0.037, -0.19, -0.13,
                    0.026, 0.035, 0.13, alpha);
            pose.m_85849_();
        }
        // tail fan
        for (int i = -2; i <= 2; i++) {
            pose.m_85836_();
            pose.m_85837_(i * 0.08, 0.10, 0.25);
            pose.m_252781_(Axis.f_252436_.m_252977_(i * 7));
            // Java's % keeps the sign, so i = −2, 0 and 2 give 0 and take part 1, while ±1 take
            // part 2; each feather is 0.025 shorter per step from the centre.
            cube(pose, buffers, (i % 2 == 0) ? 1 : 2, -0.0325, -0.04, 0.0, 0.065, 0.085, 0.42 - Math.abs(i) * 0.025, alpha);
            pose.m_85849_();
        }
    }

    private static void squid(PoseStack pose, MultiBufferSource buffers, int action, float t, float alpha, Vec3 target) {
        // water swings around 1 by ±3.5%, three times faster under action 2.
        double water = 1.0 + Math.sin(t * (action == 2 ? 0.30 : 0.10)) * 0.035;
        pose.m_85836_();
        // Y is scaled by 2 − water, so when X and Z widen to 1.035 the height drops to 0.965.
        pose.m_85841_((float) water, (float) (2.0 - water), (float) water);
        // Under action 6 the first two body boxes fade to 45% of alpha; the other boxes keep full
        // alpha.
        cube(pose, buffers, 4, -0.30, -0.03, -0.28, 0.60, 0.73, 0.56, action == 6 ? alpha * 0.45F : alpha);
        cube(pose, buffers, 4, -0.24, 0.67, -0.22, 0.48, 0.16, 0.44, action == 6 ? alpha * 0.45F : alpha);
        cube(pose, buffers, 5, -0.32, -0.12, -0.30, 0.64, 0.13, 0.60, alpha);
        // eyes
        for (int side = -1; side <= 1; side += 2) {
            cube(pose, buffers, 6, side * 0.304 - 0.025, 0.13, -0.17, 0.05, 0.19, 0.19, alpha);
            cube(pose, buffers, 7, side * 0.329 - 0.011, 0.19, -0.14, 0.023, 0.085, 0.085, alpha);
        }
        cube(pose, buffers, 6, -0.10, -0.14, -0.10, 0.20, 0.04, 0.20, alpha);
        // Ends the squash scaling before the limbs, so the tentacles are not stretched with the
        // body.
        pose.m_85849_();

        for (int limb = 0; limb < 8; limb++) {
            // Eight limbs 45 degrees apart, each rooted on a 0.22 circle at y −0.10 and built from
            // six segments.
            double base = limb * Math.PI / 4.0;
            Vec3 previous = new Vec3(Math.cos(base) * 0.22, -0.10, Math.sin(base) * 0.22);
            for (int segment = 0; segment < 6; segment++) {
                double wave = Math.sin(t * (action == 2 ? 0.25 : 0.11) + limb * 0.67 + segment * 0.50);
                // Each segment sits 0.17 lower and further out (0.25 + 0.08 per index); the phase
                // shifts by limb and by segment, so a ripple runs down and around the limbs.
                double reach = 0.25 + segment * 0.08 + wave * 0.035;
                // Under action 0, z is also pulled toward −z by up to 0.15 per segment index,
                // following the same 24-tick rise and fall as lash.
                Vec3 point = new Vec3(
                        Math.cos(base + wave * 0.15) * reach,
                        -0.10 - (segment + 1) * 0.17,
                        Math.sin(base + wave * 0.15) * reach + (action == 0
                                ? -Math.sin(Math.min(1.0F, t / 24.0F) * Math.PI) * segment * 0.15 : 0.0));
                if (action == 0 && target != null) {
                    // blend places each segment along the root-to-target line, from 1/6 to 1;
                    // deployment is that 24-tick curve times 1.3 capped at 1, so it stays full
                    // from about t = 6.7 to 17.3.
                    double blend = (segment + 1) / 6.0;
                    double deployment = Math.min(1.0, Math.sin(Math.min(1.0F, t / 24.0F) * Math.PI) * 1.3);
                    // The goal line runs from the limb root to a point 0.12 out from target at the
                    // limb's angle, arched up by up to 0.35 in its middle; target is read in the
                    // same local space as the limb points, after render's offset and scale.
                    Vec3 goal = new Vec3(Math.cos(base) * 0.22, -0.10, Math.sin(base) * 0.22)
                            .m_165921_(target.m_82520_(Math.cos(base) * 0.12, 0.0, Math.sin(base) * 0.12), blend)
                            .m_82520_(0.0, Math.sin(blend * Math.PI) * 0.35, 0.0);
                    point = point.m_165921_(goal, deployment);
                }
                // Width narrows from 0.12 at the root to 0.06 at the sixth segment.
                segment(pose, buffers, previous, point, 0.12 - segment * 0.012, 5, alpha);
                previous = point;
            }
        }
    }

    public static void segment(PoseStack pose, MultiBufferSource buffers, Vec3 from, Vec3 to, double width, int part, float alpha) {
        Vec3 delta = to.m_82546_(from);
        pose.m_85836_();
        pose.m_85837_(from.f_82479_, from.f_82480_, from.f_82481_);
        // Turns the box's +Z toward delta: first by atan2(dx, dz), then by minus the elevation
        // angle atan2(dy, horizontal length); e.g. delta (0, 1, 0) gives 0 and then −π/2, pointing
        // the box straight up.
        pose.m_252781_(Axis.f_252436_.m_252961_((float) Math.atan2(delta.f_82479_, delta.f_82481_)));
        pose.m_252781_(Axis.f_252529_.m_252961_((float) -Math.atan2(delta.f_82480_, delta.m_165924_())));
        // The cross-section is a width-by-width square centred on the line, and the length equals
        // delta's, so a zero-length delta draws a zero-length box.
        cube(pose, buffers, part, -width / 2.0, -width / 2.0, 0.0, width, width, delta.m_82553_(), alpha);
        pose.m_85849_();
    }

    private SpiritModels() {}
}
