/*
 * Computes the Spirit Rush lash as a 25-point polyline from the hand toward a point range blocks
 * along the aim. The line is bowed sideways and slightly upward in proportion to how far the lash
 * has extended at a given age. path runs that shape through clip with a block raycast so it stops
 * at the first wall, and intersects tests the result against a box. Everything except the raycast
 * is plain arithmetic on the inputs.
 */
package dev.obrorio.totems.spirit;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Pure Spirit Rush lash envelope. */
public final class SpiritLash {

    /** Piecewise ease over 24 ticks: extend for the first 20%, hold until 55%, then retract. */
    public static double extension(double age) {
        // Age 2.4 gives t = 0.1 and sin(pi/4), about 0.71. Ages 4.8 to 13.2 hold full extension,
        // and age 24 or more gives 0.
        double t = Math.max(0, Math.min(1, age / 24.0));
        if (t < 0.2) return Math.sin(t / 0.2 * Math.PI / 2);
        if (t < 0.55) return 1.0;
        return Math.cos((t - 0.55) / 0.45 * Math.PI / 2);
    }

    /** Deterministic left/right arc through the target. */
    public static List<Vec3> geometry(Vec3 eye, Vec3 hand, Vec3 aim, double age, boolean left
    ) {
        return geometry(eye, hand, aim, age, left, 10.0);
    }

    public static List<Vec3> geometry(Vec3 eye, Vec3 hand, Vec3 aim, double age, boolean left, double range) {
        // Reach is measured from just below the eye, not from the hand.
        Vec3 reachOrigin = eye.m_82520_(0.0, -0.35, 0.0);
        Vec3 end = reachOrigin.m_82549_(aim.m_82541_().m_82490_(range));
        double extension = extension(age);
        Vec3 tip = hand.m_165921_(end, extension);
        // Horizontal perpendicular of the aim, pointing to the chosen side.
        Vec3 side = new Vec3(aim.f_82481_, 0, -aim.f_82479_).m_82541_().m_82490_(left ? 1.0 : -1.0);
        ArrayList<Vec3> points = new ArrayList<>();
        points.add(hand);
        for (int n = 1; n <= 24; n++) {
            double t = n / 24.0;
            // The last point is forced to zero offset, so the lash ends exactly on the tip.
            double sine = n == 24 ? 0.0 : Math.sin(t * Math.PI);
            // The sideways bow grows with the cube of extension, so it is small while the lash is
            // shooting out. It peaks at mid-length at 1.45 blocks when fully extended.
            Vec3 next = hand.m_165921_(tip, t)
                    .m_82549_(side.m_82490_(Math.pow(sine, 0.6) * 1.45 * extension * extension * extension))
                    .m_82520_(0.0, sine * 0.12 * extension, 0.0);
            Vec3 reach = next.m_82546_(reachOrigin);
            // Points beyond range are pulled back onto the sphere of that radius around the reach
            // origin.
            if (reach.m_82556_() > range * range)
                next = reachOrigin.m_82549_(reach.m_82541_().m_82490_(range));
            points.add(next);
        }
        return points;
    }

    /** Cut the path at the first point the trace reports a hit. */
    public static List<Vec3> clip(List<Vec3> geometry, BiFunction<Vec3, Vec3, Vec3> trace) {
        ArrayList<Vec3> points = new ArrayList<>();
        if (geometry.isEmpty()) return points;
        points.add(geometry.get(0));
        for (int n = 1; n < geometry.size(); n++) {
            // Each trace starts from the last kept point, so the clipped path stays connected. A
            // hit point replaces the blocked point and ends the list.
            Vec3 next = geometry.get(n), hit = trace.apply(points.get(points.size() - 1), next);
            points.add(hit == null ? next : hit);
            if (hit != null) break;
        }
        return points;
    }

    public static List<Vec3> path(LivingEntity caster, Vec3 hand, Vec3 aim, double age, boolean left) {
        return path(caster, caster.m_146892_(), hand, aim, age, left, 10.0);
    }

    public static List<Vec3> path(LivingEntity caster, Vec3 hand, Vec3 aim, double age, boolean left,
            double range) {
        return path(caster, caster.m_146892_(), hand, aim, age, left, range);
    }

    public static List<Vec3> path(LivingEntity caster, Vec3 eye, Vec3 hand, Vec3 aim, double age,
            boolean left) {
        return path(caster, eye, hand, aim, age, left, 10.0);
    }

    public static List<Vec3> path(LivingEntity caster, Vec3 eye, Vec3 hand, Vec3 aim, double age,
            boolean left, double range) {
        return clip(geometry(eye, hand, aim, age, left, range), (from, to) -> {
            // Only collision shapes count and fluids are ignored. A miss returns null, so clip
            // keeps the unclipped point.
            BlockHitResult hit = caster.m_9236_().m_45547_(new ClipContext(from, to,
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster));
            return hit.m_6662_() == HitResult.Type.BLOCK ? hit.m_82450_() : null;
        });
    }

    /** Whether any segment of the path touches the slightly inflated box. */
    public static boolean intersects(List<Vec3> points, AABB box) {
        AABB expanded = box.m_82400_(0.12);
        // A segment counts when it starts inside the padded box or crosses it.
        for (int i = 1; i < points.size(); i++)
            if (expanded.m_82390_(points.get(i - 1)) || expanded.m_82371_(points.get(i - 1), points.get(i)).isPresent()) return true;
        return false;
    }

    private SpiritLash() {
    }
}
