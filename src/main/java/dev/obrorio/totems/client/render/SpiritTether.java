package dev.obrorio.totems.client.render;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The tether's line: a cubic Bezier from the hand to an entry point beside the box, followed by
 * a slowly rising arc that wraps around the box. Element 0 is the hand.
 */
public final class SpiritTether {

    /**
     * A full path holds 1 + 32 Bezier points + 40 arc points, 73 in all.
     */
    public static final int REACH_SAMPLES = 32;

    public static List<Vec3> path(Vec3 hand, Vec3 caster, AABB currentBox, int side) {
        // A negative squeeze selects the per-arm clearance instead of ConstrictionMotion's.
        return path(hand, caster, currentBox, side, -1.0);
    }

    public static List<Vec3> path(Vec3 hand, Vec3 caster, AABB currentBox, int side, double squeeze) {
        Vec3 center = currentBox.m_82399_();
        Vec3 outward = new Vec3(caster.f_82479_ - center.f_82479_, 0.0, caster.f_82481_ - center.f_82481_).m_82541_();
        // A caster directly above or below the centre leaves no horizontal direction, so -z is
        // used.
        if (outward.m_82556_() < 0.01) outward = new Vec3(0.0, 0.0, -1.0);
        Vec3 lateral = new Vec3(-outward.f_82481_, 0.0, outward.f_82479_);
        // wrap radius: half the box's horizontal diagonal plus a clearance, which without a
        // squeeze value grows with the arm index
        double armBody = Math.hypot(currentBox.m_82362_(), currentBox.m_82385_()) / 2.0;
        // Without squeeze, arm 0 clears by 0.13 and arm 1 by 0.31.
        double clearance = squeeze < 0.0 ? 0.13 + side * 0.18 : ConstrictionMotion.clearance(squeeze);
        double close = armBody + clearance;
        double height = currentBox.m_82376_();
        // Arm 0 wraps at 27% of the box height and any other arm at 68%.
        double armY = currentBox.f_82289_ + height * (side == 0 ? 0.27 : 0.68);
        // The entry point sits 0.65 rad (about 37 degrees) off the outward axis, on opposite sides
        // for the two arms.
        double sideways = side == 0 ? 0.65 : -0.65;
        Vec3 carry = center
                .m_82549_(outward.m_82490_(Math.cos(sideways) * close))
                .m_82549_(lateral.m_82490_(Math.sin(sideways) * close));
        carry = new Vec3(carry.f_82479_, armY, carry.f_82481_);
        Vec3 c1 = hand.m_82549_(lateral.m_82490_(side == 0 ? 0.28 : -0.28)).m_82549_(outward.m_82490_(-0.30));
        // Pulling c2 outward makes the curve arrive heading in toward the box.
        Vec3 c2 = carry.m_82549_(outward.m_82490_(0.45));
        List<Vec3> pts = new ArrayList<>();
        pts.add(hand);
        // At tt = 1 the curve equals carry exactly. The arc starts at f = 1/40, so no point
        // repeats.
        for (int i = 1; i <= REACH_SAMPLES; i++) {
            double tt = i / (double) REACH_SAMPLES;
            double mt = 1.0 - tt;
            pts.add(hand.m_82490_(mt * mt * mt)
                    .m_82549_(c1.m_82490_(3.0 * mt * mt * tt))
                    .m_82549_(c2.m_82490_(3.0 * mt * tt * tt))
                    .m_82549_(carry.m_82490_(tt * tt * tt)));
        }
        int conic = 40;
        for (int i = 1; i <= conic; i++) {
            double f = i / (double) conic;
            // continues from the entry point's angle and radius
            double ang = sideways + (side == 0 ? 1.0 : -1.0) * f * Math.PI * 1.55;
            Vec3 point = center
                    .m_82549_(outward.m_82490_(Math.cos(ang) * close))
                    .m_82549_(lateral.m_82490_(Math.sin(ang) * close));
            pts.add(new Vec3(point.f_82479_, armY + f * height * 0.13, point.f_82481_));
        }
        // The returned list is immutable.
        return List.copyOf(pts);
    }

    private SpiritTether() {}
}
