/*
 * Computes server-side movement for jet-style traversal from raw input: horizontal turns yaw and
 * input axes into a capped velocity, surge adds a vertical part that follows the floor below and a
 * step up ahead, and plan casts up to six arm probes onto floor, wall or remembered ledge to
 * decide whether the player is anchored. Both surge and plan finish by clipping the wanted motion
 * against block and entity collisions. Per-player wall direction and ledge point persist in static
 * maps between plan calls until dropped there or by clear.
 */
package dev.obrorio.totems.spirit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class JetTraversal {
    /**
     * A ledge top point kept with its dimension id as a string, so a ledge from another dimension
     * is never reused.
     */
    private record Ledge(Vec3 point, String dimension) {}
    private static final Map<UUID, Ledge> LEDGES = new HashMap<>();
    /**
     * Horizontal unit direction toward the last wall nearbyWall found, tried first on the next
     * climbing search.
     */
    private static final Map<UUID, Vec3> WALLS = new HashMap<>();

    /**
     * Only this method, and plan or nearbyWall when their checks fail, remove a player's entries.
     */
    public static void clear(UUID player) {
        LEDGES.remove(player);
        WALLS.remove(player);
    }

    /**
     * Reach in blocks for wall and forward probes; contacts are accepted out to 0.3 beyond it.
     */
    public static final int SUPPORT_REACH = 7;

    public record Contact(int arm, Vec3 point) {}
    /**
     * Plan carries the collided velocity, the contacts, and whether two contacts plus a floor,
     * wall or ledge hold the player.
     */
    public record Plan(Vec3 velocity, List<Contact> contacts, boolean anchored) {}

    /**
     * Rotates input by yaw with forward along (-sin, cos) and scales it by 0.45 per unit, capping
     * length at 0.45: forward 1 and strafe 1 give length 1.414, scaled by 0.45/1.414 to 0.45,
     * while forward 0.5 alone gives 0.225.
     */
    public static Vec3 horizontal(float yaw, double forward, double strafe) {
        double yawRadians = Math.toRadians(yaw);
        Vec3 absolute = new Vec3(-Math.sin(yawRadians) * forward + Math.cos(yawRadians) * strafe,
                0,
                Math.cos(yawRadians) * forward + Math.sin(yawRadians) * strafe);
        return absolute.m_82490_(0.45 / Math.max(1, absolute.m_82553_()));
    }

    public static double vertical(double y, double support, boolean climbing, boolean wall, boolean openChannel, double movement) {
        // With a floor, move toward support height (0.85 higher while climbing), clamped to
        // -0.09..0.30: support 64.5 at y 64 gives 0.5, clamped to 0.30; without one, fall at least
        // 0.08 or keep a faster existing fall.
        double vertical = Double.isFinite(support)
                ? Math.max(-0.09, Math.min(0.30, support + (climbing ? 0.85 : 0) - y))
                : Math.min(-0.08, movement);
        if (climbing && wall) vertical = 0.30;
        // Upward motion is cancelled when the box raised 0.30 would collide.
        return vertical > 0 && !openChannel ? 0 : vertical;
    }

    public static Vec3 surge(ServerPlayer player, Vec3 horizontal, boolean climbing) {
        // Support is only an upward block face within 3.2 below the feet, cast from just above
        // them; anything else, or an unloaded path, leaves NaN so surgeVertical falls.
        BlockHitResult below = clip(player, player.m_20182_().m_82520_(0, 0.05, 0), player.m_20182_().m_82520_(0, -3.2, 0));
        double support = below != null && !below.m_82436_() && below.m_82434_().m_122430_() > 0
                ? below.m_82450_().f_82480_ : Double.NaN;
        double nextFloor = Double.NaN;
        if (Double.isFinite(support)) {
            Vec3 ahead = player.m_20182_().m_82549_(horizontal);
            // Probes the column where this step lands, from 2.05 above to 2.2 below the current
            // support, for the next floor.
            BlockHitResult terrain = clip(player, new Vec3(ahead.f_82479_, support + 2.05, ahead.f_82481_),
                    new Vec3(ahead.f_82479_, support - 2.2, ahead.f_82481_));
            if (terrain != null && !terrain.m_82436_() && terrain.m_82434_().m_122430_() > 0)
                nextFloor = terrain.m_82450_().f_82480_;
        }
        boolean headroom = player.m_9236_().m_45756_(player, player.m_20191_().m_82386_(0, 0.30, 0));
        double vertical = surgeVertical(player.m_20186_(), support, nextFloor, climbing, headroom,
                player.m_20184_().f_82480_);
        Vec3 desired = new Vec3(horizontal.f_82479_, vertical, horizontal.f_82481_);
        // The wanted motion is clipped against blocks and entities in the box swept along it, so
        // the result may be shorter.
        return Entity.m_198894_(player, desired, player.m_20191_(), player.m_9236_(),
                player.m_9236_().m_183134_(player, player.m_20191_().m_82369_(desired)));
    }

    /**
     * Lets the target rise onto a floor ahead at most about two blocks higher, and max keeps the
     * current support when the floor ahead is lower: support 64 with next floor 65 targets 65, but
     * next floor 67 is over 2.001 higher and ignored.
     */
    public static double surgeVertical(double y, double support, double nextFloor, boolean climbing,
                                       boolean openChannel, double movement) {
        if (!Double.isFinite(support)) return Math.min(-0.08, movement);
        double floor = support;
        if (Double.isFinite(nextFloor) && nextFloor - support <= 2.001)
            floor = Math.max(support, nextFloor);
        return vertical(y, floor, climbing, false, openChannel, movement);
    }

    private static BlockHitResult clip(ServerPlayer player, Vec3 start, Vec3 end) {
        // Checks the segment lies in loaded chunks about every half block before casting: a 3.25
        // block segment gives ceil(6.5) = 7 steps and 8 checked points; any unloaded point returns
        // null.
        int samples = Math.max(1, (int) Math.ceil(start.m_82554_(end) * 2));
        for (int step = 0; step <= samples; step++)
            if (!player.m_9236_().m_46805_(BlockPos.m_274446_(
                    start.m_165921_(end, step / (double) samples)))) return null;
        // Casts against collision shapes only, ignoring fluids, and reports only block hits.
        BlockHitResult hit = player.m_9236_().m_45547_(new ClipContext(start, end,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        return hit.m_6662_() == HitResult.Type.BLOCK ? hit : null;
    }

    /**
     * Finds the closest vertical block face within SUPPORT_REACH of center, first retrying the
     * remembered direction, then updates or clears that direction.
     */
    private static BlockHitResult nearbyWall(ServerPlayer player, Vec3 center) {
        Vec3 remembered = WALLS.get(player.m_20148_());
        BlockHitResult nearest = remembered == null ? null
                : clip(player, center, center.m_82549_(remembered.m_82490_(SUPPORT_REACH)));
        // The remembered hit is dropped if it starts inside a block or lands on a floor or ceiling
        // face.
        if (nearest != null && (nearest.m_82436_() || nearest.m_82434_().m_122430_() != 0)) nearest = null;
        // Within 2 blocks (squared 4) it is used at once, without scanning or rewriting WALLS.
        if (nearest != null && center.m_82557_(nearest.m_82450_()) <= 4) return nearest;
        double nearestDistance = nearest == null ? Double.POSITIVE_INFINITY : center.m_82557_(nearest.m_82450_());
        // Scans 64 rays 5.625 degrees apart at center height, then 0.65 lower, then 0.65 higher,
        // stopping after the first tier with a result; a farther remembered hit already counts, so
        // only tier 0 can beat it.
        for (int tier = 0; tier < 3; tier++) {
            double y = tier == 0 ? 0 : tier == 1 ? -0.65 : 0.65;
            Vec3 origin = center.m_82520_(0, y, 0);
            for (int step = 0; step < 64; step++) {
                double angle = Math.PI * step / 32;
                BlockHitResult wall = clip(player, origin, origin.m_82520_(Math.sin(angle) * SUPPORT_REACH, 0, Math.cos(angle) * SUPPORT_REACH));
                if (wall == null || wall.m_82436_() || wall.m_82434_().m_122430_() != 0) continue;
                double distance = center.m_82557_(wall.m_82450_());
                if (distance > SUPPORT_REACH * SUPPORT_REACH || distance >= nearestDistance) continue;
                nearest = wall;
                nearestDistance = distance;
            }
            if (nearest != null) break;
        }
        // Only the horizontal direction is stored, so the next search starts there even after the
        // player moves.
        if (nearest != null) WALLS.put(player.m_20148_(), nearest.m_82450_().m_82546_(center).m_82542_(1, 0, 1).m_82541_());
        else WALLS.remove(player.m_20148_());
        return nearest;
    }

    public static Plan plan(ServerPlayer player, Vec3 horizontal, boolean climbing) {
        // While climbing, forward is the facing yaw; otherwise it is the input direction, falling
        // back to yaw when input is under about 0.03 long (squared 1e-3).
        Vec3 forward = climbing ? horizontal(player.m_146908_(), 1, 0).m_82541_()
                : horizontal.m_82556_() > 1.0E-3 ? horizontal.m_82541_()
                : horizontal(player.m_146908_(), 1, 0).m_82541_();
        Vec3 side = new Vec3(forward.f_82481_, 0, -forward.f_82479_);
        Vec3 predictedCenter = player.m_20182_().m_82549_(horizontal);
        Vec3 center = player.m_20182_().m_82520_(0, 1.2, 0);
        BlockHitResult loadedSupport = clip(player, predictedCenter.m_82520_(0, 1.3, 0), predictedCenter.m_82520_(0, -2.2, 0));
        double loadedSupportY = loadedSupport == null ? Double.NaN : loadedSupport.m_82450_().f_82480_;
        // A floor more than 1.25 above or 2.1 below the feet is treated as absent.
        if (Double.isFinite(loadedSupportY) && (loadedSupportY - player.m_20186_() > 1.25 || player.m_20186_() - loadedSupportY > 2.1))
            loadedSupportY = Double.NaN;
        BlockHitResult wall = climbing ? nearbyWall(player, center)
                : clip(player, center, center.m_82549_(forward.m_82490_(SUPPORT_REACH)));
        // Turning forward toward the wall makes the arm rays aim at it whichever way the player
        // faces.
        if (climbing && wall != null) {
            forward = wall.m_82450_().m_82546_(center).m_82542_(1, 0, 1).m_82541_();
            side = new Vec3(forward.f_82481_, 0, -forward.f_82479_);
        }
        // Any vertical face counts as touching, even several blocks off, since the wall hit is
        // bounded only by SUPPORT_REACH.
        boolean touchingWall = wall != null && wall.m_82434_().m_122430_() == 0;
        boolean openChannel = player.m_9236_().m_45756_(player, player.m_20191_().m_82386_(0, 0.30, 0));
        BlockHitResult ledge = null;
        // Looks down onto the wall block from 2.5 above center through 3.8 and records an upward
        // face no lower than 0.25 below the feet as the ledge.
        if (climbing && touchingWall) {
            BlockPos supported = wall.m_82425_();
            Vec3 overhead = new Vec3(supported.m_123341_() + 0.5, center.f_82480_ + 2.5,
                    supported.m_123343_() + 0.5);
            BlockHitResult top = clip(player, overhead, overhead.m_82520_(0, -3.8, 0));
            if (top != null && !top.m_82436_() && top.m_82434_().m_122430_() > 0
                    && top.m_82450_().f_82480_ > player.m_20186_() - 0.25)
                LEDGES.put(player.m_20148_(), new Ledge(top.m_82450_(), player.m_9236_().m_46472_().m_135782_().toString()));
        }
        Ledge remembered = LEDGES.get(player.m_20148_());
        // The ledge is reused only while climbing, in the same dimension, within 7.3 of center and
        // with feet at most 0.35 above it; a short cast around it confirms the block remains, and
        // any other case forgets it.
        if (climbing && remembered != null && remembered.dimension.equals(player.m_9236_().m_46472_().m_135782_().toString())
                && remembered.point.m_82554_(center) <= SUPPORT_REACH + 0.3
                && player.m_20186_() <= remembered.point.f_82480_ + 0.35)
            ledge = clip(player, remembered.point.m_82520_(0, 0.15, 0), remembered.point.m_82520_(0, -0.15, 0));
        else LEDGES.remove(player.m_20148_());
        boolean mantle = ledge != null && ledge.m_82434_().m_122430_() > 0;
        // Once center is above the ledge top, the wall stops counting so the arms grab the ledge
        // and the mantle branch drives motion.
        if (mantle && center.f_82480_ > ledge.m_82450_().f_82480_ + 0.05) touchingWall = false;
        List<Contact> found = new ArrayList<>();
        // Even arms reach along side and odd arms opposite, at 0.65, 0.95 and 1.25 out for pairs
        // 0, 1 and 2, and 0.60 ahead when moving or 0.45 behind when idle.
        for (int arm = 0; arm < 6; arm++) {
            double lateral = arm % 2 == 0 ? 1 : -1;
            Vec3 reach = player.m_20182_().m_82549_(side.m_82490_(lateral * (0.65 + (arm / 2) * 0.30)))
                    .m_82549_(forward.m_82490_(horizontal.m_82556_() > 1.0E-3 ? 0.60 : -0.45));
            // Mantling arms all share the ledge hit; wall-climbing arms cast toward the wall at
            // heights 0.35, 0 and -0.35 by pair; otherwise each arm casts from 1.2 above to 2.2
            // below its reach point.
            BlockHitResult hit = mantle && !touchingWall ? ledge
                    : climbing && touchingWall
                    ? clip(player, center.m_82549_(side.m_82490_(lateral * 0.30)),
                            center.m_82549_(forward.m_82490_(SUPPORT_REACH)).m_82549_(side.m_82490_(lateral * 0.40))
                                    .m_82520_(0, (1 - arm / 2) * 0.35, 0))
                    : clip(player, reach.m_82520_(0, 1.2, 0), reach.m_82520_(0, -2.2, 0));
            // Hits count within SUPPORT_REACH + 0.3 of center and are nudged 0.04 out along the
            // face normal.
            if (hit != null && center.m_82557_(hit.m_82450_()) <= (SUPPORT_REACH + 0.3) * (SUPPORT_REACH + 0.3))
                found.add(new Contact(arm, hit.m_82450_().m_82549_(Vec3.m_82528_(hit.m_82434_().m_122436_()).m_82490_(0.04))));
        }
        boolean anchored = found.size() >= 2 && (Double.isFinite(loadedSupportY)
                || climbing && (touchingWall || mantle));
        // Floor support counts only when anchored, and an anchored wall climb rises at 0.30 even
        // without a floor.
        double vertical = vertical(player.m_20186_(), anchored ? loadedSupportY : Double.NaN,
                climbing, anchored && touchingWall, openChannel, player.m_20184_().f_82480_);
        Vec3 movement = horizontal;
        // Over a ledge, vertical aims 0.25 above its top with the same clamp, or 0 without
        // headroom; with no input the player drifts toward it at 0.32 while horizontally farther
        // than about 0.63 (squared 0.4).
        if (anchored && mantle && !touchingWall) {
            vertical = openChannel ? Math.max(-0.09, Math.min(0.30,
                    ledge.m_82450_().f_82480_ + 0.25 - player.m_20186_())) : 0;
            if (horizontal.m_82556_() < 1.0E-3) {
                Vec3 toward = ledge.m_82450_().m_82546_(player.m_20182_());
                movement = toward.m_165924_() > 0.4
                        ? new Vec3(toward.f_82479_, 0, toward.f_82481_).m_82541_().m_82490_(0.32)
                        : Vec3.f_82478_;
            }
        }
        Vec3 wanted = new Vec3(movement.f_82479_, vertical, movement.f_82481_);
        Vec3 actual = Entity.m_198894_(player, wanted, player.m_20191_(), player.m_9236_(),
                player.m_9236_().m_183134_(player, player.m_20191_().m_82369_(wanted)));
        return new Plan(actual, List.copyOf(found), anchored);
    }

    private JetTraversal() {}
}
