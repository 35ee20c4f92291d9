/*
 * Plans, checks and spawns earth formation entities for raise, ridge and fortress casts. A target
 * comes from a ray cast from the player's eye (target or ground). raisePlan or fortress turns it
 * into FormationPlanner.Cell entries, unsafeColumns drops whole columns that fail its checks, and
 * spawn creates one entity per remaining cell. The static weak set LIVE holds formations
 * registered through track, and occupiedColumn, unsafeColumns, extendTouched and dismiss read it,
 * so an untracked formation is invisible to them. Because the set is weak-keyed, it holds no
 * strong reference, and an entry can disappear once nothing else references the entity.
 */
package dev.obrorio.totems.earth;

import dev.obrorio.totems.entity.EarthFormationEntity;
import dev.obrorio.totems.registry.ModEntities;
import dev.obrorio.totems.state.Targeting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class FormationService {
    /**
     * Upper bound that target clamps its requested range to.
     */
    public static final double RAISE_RANGE = 22.0;
    private static final java.util.Set<EarthFormationEntity> LIVE = java.util.Collections.newSetFromMap(new java.util.WeakHashMap<>());

    /**
     * Matches only on formationPos x and z, so a formation at any height in the column counts;
     * kinds 1, 2 and 5 are never counted.
     */
    public static boolean occupiedColumn(ServerLevel level, int x, int z) {
        return LIVE.stream().anyMatch(e -> !e.m_213877_() && e.m_9236_() == level && e.kind() != 1 && e.kind() != 2 && e.kind() != 5 && e.formationPos().m_123341_() == x && e.formationPos().m_123343_() == z);
    }

    public static void track(EarthFormationEntity e) {
        if (!e.m_9236_().f_46443_) LIVE.add(e);
    }

    /**
     * waterTop is Integer.MIN_VALUE when the base is not in the tagged fluid, and the
     * three-argument constructor fixes walkingTopFraction at 1.0.
     */
    public record RaiseTarget(BlockPos base, int depth, int waterTop, float walkingTopFraction) {
        public RaiseTarget(BlockPos base, int depth, int waterTop) { this(base, depth, waterTop, 1.0F); }
    }

    /**
     * When the player test passes, this defers to Targeting.ground; otherwise it casts against
     * colliders with fluids ignored and returns the block above the hit, but only if the hit block
     * is tagged NATURAL.
     */
    public static Optional<BlockPos> ground(ServerPlayer p, double range) {
        if (p.m_6144_()) return Targeting.ground(p, range);
        Vec3 eye = p.m_146892_();
        BlockHitResult hit = p.m_9236_().m_45547_(new ClipContext(eye, eye.m_82549_(p.m_20154_().m_82490_(range)), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
        return hit.m_6662_() == HitResult.Type.BLOCK && p.m_9236_().m_8055_(hit.m_82425_()).m_204336_(Targeting.NATURAL) ? Optional.of(hit.m_82425_().m_7494_()) : Optional.empty();
    }

    /**
     * Three level checks must pass before the state is examined; the state must pass one of two
     * state tests, and its fluid must be empty or carry the tested fluid tag.
     */
    public static boolean clear(ServerLevel level, BlockPos pos) {
        if (!level.m_46805_(pos) || !level.m_46739_(pos) || !level.m_6857_().m_61937_(pos)) return false;
        BlockState s = level.m_8055_(pos);
        return (s.m_60795_() || s.m_247087_()) && (s.m_60819_().m_76178_() || s.m_60819_().m_205070_(FluidTags.f_13131_));
    }

    public static Optional<RaiseTarget> target(ServerPlayer p, double range) {
        // Clamps to [0, RAISE_RANGE], so 30 becomes 22 and -5 becomes 0.
        range = Math.min(RAISE_RANGE, Math.max(0, range));
        Vec3 eye = p.m_146892_();
        Vec3 end = eye.m_82549_(p.m_20154_().m_82490_(range));
        // A formation whose visible box is hit before the targeted block prevents the raise.
        BlockHitResult block = p.m_9236_().m_45547_(new ClipContext(eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
        // Distances are compared squared throughout; on a miss, range squared is used so that a
        // formation anywhere along the full ray blocks the raise.
        double nearest = block.m_6662_() == HitResult.Type.MISS ? range * range : block.m_82450_().m_82557_(eye);
        // The candidate search box is the ray's bounding box grown by 1 on every side, which
        // catches boxes that only graze the ray.
        for (EarthFormationEntity e : p.m_9236_().m_6443_(EarthFormationEntity.class, new AABB(eye, end).m_82400_(1.0),
                e -> !e.m_213877_() && e.kind() != 1 && e.kind() != 2 && e.kind() != 5)) {
            Optional<Vec3> hit = e.visibleBox(0).m_82371_(eye, end);
            // The small tolerance makes a formation at exactly the block's distance count as in
            // front.
            if (hit.isPresent() && hit.get().m_82557_(eye) <= nearest + 0.0001) return Optional.empty();
        }
        if (block.m_6662_() == HitResult.Type.BLOCK && SurfaceMaterials.raisable(p.m_9236_(), block.m_82425_())) {
            BlockPos base = block.m_82425_().m_7494_();
            int top = Integer.MIN_VALUE;
            // Walks upward through contiguous tagged fluid, leaving top one above the highest such
            // block; with fluid at y 60 to 62, top becomes 63. The scan also stops at the level's
            // height limit or at an unloaded position.
            if (p.m_9236_().m_6425_(base).m_205070_(FluidTags.f_13131_)) {
                BlockPos scan = base;
                int i = 0;
                while (scan.m_123342_() < p.m_9236_().m_151558_() && p.m_9236_().m_46805_(scan) && p.m_9236_().m_6425_(scan).m_205070_(FluidTags.f_13131_)) {
                    top = scan.m_123342_() + 1;
                    scan = scan.m_7494_();
                    i++;
                }
            }
            // When top is Integer.MIN_VALUE, top - 1 wraps to Integer.MAX_VALUE, but this position
            // is then never read because cap takes 1.0F.
            BlockPos surfacePos = new BlockPos(base.m_123341_(), top - 1, base.m_123343_());
            // The walking cap is the fluid height of the topmost water block.
            float cap = top == Integer.MIN_VALUE ? 1.0F : p.m_9236_().m_6425_(surfacePos).m_76155_(p.m_9236_(), surfacePos);
            return Optional.of(new RaiseTarget(base, 1, top, cap));
        }
        return Optional.empty();
    }

    public static List<FormationPlanner.Cell> raisePlan(RaiseTarget t, boolean ridge, int dx, int dz) { return raisePlan(t, ridge, dx, dz, false); }
    /**
     * When waterTop lies above the base, the height fills exactly to the surface; otherwise it
     * comes from the tuning. A ridge runs perpendicular to (dx, dz) and is centred with integer
     * division: length 5 with dx 1, dz 0 gives z offsets -2 to 2 at fixed x, while length 4 gives
     * -1 to 2. A pillar is a square pillarWidth on each side, shifted by pillarOffset. The delay
     * is 2 per layer, plus 2 per ridge segment, capped at 30, so higher blocks and later segments
     * start later.
     */
    public static List<FormationPlanner.Cell> raisePlan(RaiseTarget t, boolean ridge, int dx, int dz, boolean mastered) {
        BlockPos b = t.base();
        int lifetime = 400;
        List<FormationPlanner.Cell> out = new ArrayList<>();
        int length = ridge ? EarthMasteryTuning.wallLength(mastered) : EarthMasteryTuning.pillarWidth(mastered), width = ridge ? 1 : EarthMasteryTuning.pillarWidth(mastered), height = t.waterTop() != Integer.MIN_VALUE && t.waterTop() > b.m_123342_() ? t.waterTop() - b.m_123342_() : ridge ? EarthMasteryTuning.wallHeight(mastered) : EarthMasteryTuning.pillarHeight(mastered);
        for (int n = 0; n < length; n++) for (int a = 0; a < width; a++) for (int h = 0; h < height; h++) out.add(new FormationPlanner.Cell(b.m_123341_() + (ridge ? -dz * (n - (length - 1) / 2) : n + EarthMasteryTuning.pillarOffset(mastered)), b.m_123342_() + h, b.m_123343_() + (ridge ? dx * (n - (length - 1) / 2) : a + EarthMasteryTuning.pillarOffset(mastered)), Math.min(30, h * 2 + (ridge ? n * 2 : 0)), lifetime));
        return out;
    }

    /** Anchors each column of the plan to the ground found beneath it. */
    public static List<FormationPlanner.Cell> raisePlan(ServerLevel level, RaiseTarget t, boolean ridge, int dx, int dz) { return raisePlan(level, t, ridge, dx, dz, false); }
    /**
     * Each column is handled once, keyed on (x, 0, z). Because h is the innermost loop of the
     * plan, the first cell seen in a column is its h = 0 cell, so c.delay() there is min(30, 2n)
     * for a ridge.
     */
    public static List<FormationPlanner.Cell> raisePlan(ServerLevel level, RaiseTarget t, boolean ridge, int dx, int dz, boolean mastered) {
        List<FormationPlanner.Cell> initial = raisePlan(t, ridge, dx, dz, mastered);
        if (t.waterTop() == Integer.MIN_VALUE) {
            java.util.Set<Long> columns = new java.util.HashSet<>();
            List<FormationPlanner.Cell> adapted = new ArrayList<>();
            for (FormationPlanner.Cell c : initial) {
                long key = BlockPos.m_121882_(c.x(), 0, c.z());
                if (!columns.add(key)) continue;
                Integer bottom = null;
                // The dry scan looks for a raisable block with a clear block above, from base y +
                // 2 down to base y - 4. Columns with none are dropped, and the rest get the full
                // tuned height on their own ground.
                for (int y = t.base().m_123342_() + 2; y >= t.base().m_123342_() - 4; y--) {
                    BlockPos ground = new BlockPos(c.x(), y, c.z());
                    if (level.m_46805_(ground) && SurfaceMaterials.raisable(level, ground) && clear(level, ground.m_7494_())) {
                        bottom = y + 1;
                        break;
                    }
                }
                if (bottom == null) continue;
                int height = ridge ? EarthMasteryTuning.wallHeight(mastered) : EarthMasteryTuning.pillarHeight(mastered);
                for (int h = 0; h < height; h++) adapted.add(new FormationPlanner.Cell(c.x(), bottom + h, c.z(), Math.min(30, h * 2 + (ridge ? c.delay() : 0)), c.lifetimeTicks()));
            }
            return adapted;
        }
        java.util.Set<Long> columns = new java.util.HashSet<>();
        List<FormationPlanner.Cell> out = new ArrayList<>();
        for (FormationPlanner.Cell c : initial) {
            long key = BlockPos.m_121882_(c.x(), 0, c.z());
            if (!columns.add(key)) continue;
            // Scan down from the water surface through clear blocks to the first raisable floor.
            Integer bottom = null;
            // The wet scan passes down through clear blocks and ends at an unloaded or non-clear
            // block, which drops the column, or at a raisable floor. The column is then filled
            // from just above that floor up to waterTop - 1.
            for (int y = t.waterTop() - 1; y >= level.m_141937_(); y--) {
                BlockPos at = new BlockPos(c.x(), y, c.z());
                if (!level.m_46805_(at)) break;
                if (SurfaceMaterials.raisable(level, at)) { bottom = y + 1; break; }
                if (!clear(level, at)) break;
            }
            if (bottom == null) continue;
            for (int y = bottom; y < t.waterTop(); y++) out.add(new FormationPlanner.Cell(c.x(), y, c.z(), Math.min(30, (y - bottom) * 2), c.lifetimeTicks()));
        }
        return out;
    }

    /**
     * tops maps each column to one above its highest cell. A single failing cell marks its entire
     * column: it may overlap a tracked formation's span from foundation to formationPos y +
     * topHeight, overlap LoweredEarth, or fail clear.
     */
    public static java.util.Set<Long> unsafeColumns(ServerLevel level, List<FormationPlanner.Cell> plan) {
        Map<Long, Integer> tops = new HashMap<>();
        for (var c : plan) tops.merge(BlockPos.m_121882_(c.x(), 0, c.z()), c.y() + 1, Math::max);
        java.util.Set<Long> unsafe = new java.util.HashSet<>();
        for (var c : plan) {
            BlockPos pos = new BlockPos(c.x(), c.y(), c.z());
            long key = BlockPos.m_121882_(c.x(), 0, c.z());
            boolean occupied = LIVE.stream().anyMatch(existing -> !existing.m_213877_() && existing.m_9236_() == level && existing.kind() != 1 && existing.kind() != 2 && existing.kind() != 5 && existing.formationPos().m_123341_() == c.x() && existing.formationPos().m_123343_() == c.z() && c.y() <= existing.formationPos().m_123342_() + existing.topHeight() + 0.001 && c.y() + 1 >= existing.foundation() - 0.001);
            if (occupied || LoweredEarth.get(level).overlaps(c.x(), c.z()) || !clear(level, pos)) { unsafe.add(key); continue; }
            // Each living entity near the cell has its box raised, never lowered, so its bottom
            // sits 0.02 above the column top; if the level query on that raised box returns
            // anything, the column is unsafe.
            for (LivingEntity e : level.m_45976_(LivingEntity.class, new AABB(pos).m_82377_(0, 1, 0))) {
                double top = tops.get(key);
                if (level.m_186434_(e, e.m_20191_().m_82386_(0, Math.max(0, top - e.m_20186_()) + 0.02, 0)).iterator().hasNext()) unsafe.add(key);
            }
        }
        return unsafe;
    }


    public static int spawn(ServerLevel level, java.util.UUID owner, List<FormationPlanner.Cell> plan) { return spawn(level, owner, plan, 0, 0); }
    public static int spawn(ServerLevel level, java.util.UUID owner, List<FormationPlanner.Cell> plan, int kind, int depth) { return spawn(level, owner, plan, kind, depth, Float.NaN); }
    /**
     * tops is filled only for a finite cap, and it marks the cell that takes cap as its top
     * height. Per column, bottoms, columnTops and delays keep the lowest y, the highest y and the
     * smallest delay.
     */
    public static int spawn(ServerLevel level, java.util.UUID owner, List<FormationPlanner.Cell> plan, int kind, int depth, float cap) {
        Map<Long, Integer> tops = new HashMap<>();
        if (Float.isFinite(cap)) for (var c : plan) tops.merge(BlockPos.m_121882_(c.x(), 0, c.z()), c.y(), Math::max);
        Map<Long, Integer> bottoms = new HashMap<>(), delays = new HashMap<>();
        Map<Long, Integer> columnTops = new HashMap<>();
        for (var c : plan) {
            long key = BlockPos.m_121882_(c.x(), 0, c.z());
            bottoms.merge(key, c.y(), Math::min);
            columnTops.merge(key, c.y(), Math::max);
            delays.merge(key, c.delay(), Math::min);
        }
        HashMap<Long, BlockState> materials = new HashMap<>();
        for (var column : bottoms.entrySet()) {
            // The material is taken from the block just below the column's bottom. A result that
            // passes the first state test or holds any fluid falls back to a fixed block state,
            // and kind 4 always uses that fallback.
            BlockPos source = new BlockPos(BlockPos.m_122022_(column.getKey()).m_123341_(), column.getValue() - 1, BlockPos.m_122022_(column.getKey()).m_123343_());
            BlockState material = SurfaceMaterials.raised(level.m_8055_(source));
            if (material.m_60795_() || !material.m_60819_().m_76178_()) material = Blocks.f_50069_.m_49966_();
            materials.put(column.getKey(), kind == 4 ? Blocks.f_50069_.m_49966_() : material);
        }
        // unsafeColumns runs once, before anything spawns, so entities created in this loop are
        // not part of its checks.
        int count = 0; java.util.Set<Long> unsafe = unsafeColumns(level, plan);
        // All entities from one call share this id, which lets extendTouched treat them as one
        // group.
        var cast = java.util.UUID.randomUUID();
        for (var c : plan) {
            if (unsafe.contains(BlockPos.m_121882_(c.x(), 0, c.z()))) continue;
            var e = ModEntities.FORMATION.get().m_20615_(level);
            if (e == null) continue;
            e.m_6034_(c.x() + 0.5, c.y(), c.z() + 0.5);
            long column = BlockPos.m_121882_(c.x(), 0, c.z());
            // For kinds 0, 3 and 4, every cell uses its column's smallest delay so the column
            // moves together; other kinds keep the per-cell delay.
            e.configure(owner, (kind == 0 || kind == 3 || kind == 4) ? delays.get(column) : c.delay(), c.lifetimeTicks(), kind);
            if (kind == 4) e.absoluteEnd(level.m_46467_() + 240L);
            e.setDepth(depth);
            e.cast = cast;
            e.surfMaterial(materials.get(column));
            FluidState fluid = level.m_6425_(e.formationPos());
            // A cell in the tagged fluid with no such fluid above it, in a cast with positive
            // depth, takes the fluid's height as its top; a finite cap then overrides this for the
            // column's highest cell.
            if (depth > 0 && fluid.m_205070_(FluidTags.f_13131_) && !level.m_6425_(e.formationPos().m_7494_()).m_205070_(FluidTags.f_13131_)) e.setTopHeight(fluid.m_76155_(level, e.formationPos()));
            if (Float.isFinite(cap) && c.y() == tops.get(BlockPos.m_121882_(c.x(), 0, c.z()))) e.setTopHeight(cap);
            if (kind == 0 || kind == 3 || kind == 4) {
                int bottom = bottoms.get(column); int top = columnTops.get(column);
                // The moving height is whole blocks plus a fraction: cells at y 60 to 62 with cap
                // 0.5 give motion(60, 2.5, ...), and the last argument is true only for y 62.
                float fraction = Float.isFinite(cap) ? cap : level.m_6425_(new BlockPos(c.x(), top, c.z())).m_205070_(FluidTags.f_13131_) ? level.m_6425_(new BlockPos(c.x(), top, c.z())).m_76155_(level, new BlockPos(c.x(), top, c.z())) : 1;
                e.motion(bottom, top - bottom + fraction, c.y() == top);
            }
            level.m_7967_(e); count++;
        }
        // Counts only spawned entities; unsafe columns and failed creations are skipped.
        return count;
    }

    /**
     * First pass collects the group ids (cast, or the entity's own UUID when cast is null) of the
     * player's formations whose box intersects the area; second pass extends every formation in
     * those groups, so touching one block extends its whole cast. Both passes iterate copies of
     * LIVE.
     */
    public static void extendTouched(ServerPlayer p, AABB area) {
        java.util.Set<java.util.UUID> touched = new java.util.HashSet<>();
        for (var e : new ArrayList<>(LIVE)) if (!e.m_213877_() && e.m_9236_() == p.m_9236_() && p.m_20148_().equals(e.owner) && e.m_20191_().m_82381_(area)) touched.add(e.cast != null ? e.cast : e.m_20148_());
        for (var e : new ArrayList<>(LIVE)) if (!e.m_213877_() && e.m_9236_() == p.m_9236_() && p.m_20148_().equals(e.owner) && touched.contains(e.cast != null ? e.cast : e.m_20148_())) e.extend();
    }

    public static void dismiss(ServerPlayer p) {
        EarthDismissals.dismiss(p.m_284548_(), p.m_20148_());
        LoweredEarth.get(p.m_284548_()).dismiss(p.m_20148_());
        // Only kinds 0 and 3 are ended here, and LIVE is then pruned with the same test used
        // elsewhere to skip formations.
        for (var f : new ArrayList<>(LIVE)) if (f.m_9236_() == p.m_9236_() && p.m_20148_().equals(f.owner) && (f.kind() == 0 || f.kind() == 3)) f.m_146870_();
        LIVE.removeIf(Entity::m_213877_);
    }

    /**
     * Offsets are tried in order and the first valid layout wins; with only {0, 0} listed, this
     * checks the centre alone. Ground is found once per column, from center y + 4 down to center y
     * - 4, and cell y values are offsets on top of it.
     */
    public static Optional<List<FormationPlanner.Cell>> fortress(ServerPlayer p, BlockPos center) {
        for (int[] offset : new int[][]{{0, 0}}) {
            List<FormationPlanner.Cell> out = new ArrayList<>();
            Map<Long, Integer> ground = new HashMap<>();
            boolean invalid = false;
            for (FormationPlanner.Cell c : FormationPlanner.citadel(center.m_123341_() + offset[0], 0, center.m_123343_() + offset[1])) {
                long key = BlockPos.m_121882_(c.x(), 0, c.z());
                Integer y = ground.get(key);
                if (y == null) {
                    for (int dy = 4; dy >= -4; dy--) {
                        BlockPos at = new BlockPos(c.x(), center.m_123342_() + dy - 1, c.z());
                        if (p.m_9236_().m_46805_(at) && p.m_9236_().m_8055_(at).m_204336_(Targeting.NATURAL) && clear(p.m_284548_(), at.m_7494_())) { y = at.m_123342_() + 1; break; }
                    }
                    if (y == null) { invalid = true; break; }
                    ground.put(key, y);
                }
                out.add(new FormationPlanner.Cell(c.x(), y + c.y(), c.z(), c.delay(), c.lifetimeTicks()));
            }
            // A layout fails if any column lacks ground, if a gate is blocked, or if any column is
            // unsafe.
            if (invalid || !gatesClear(p.m_284548_(), center.m_7918_(offset[0], 0, offset[1])) || !unsafeColumns(p.m_284548_(), out).isEmpty()) continue;
            return Optional.of(out);
        }
        return Optional.empty();
    }

    /**
     * Checks 36 columns, each 3 wide, at distances 8 to 10 on both sides along x and along z; for
     * a centre at x 0, these are x ±8 to ±10 with z -1 to 1, and the mirrored set. Each column
     * needs NATURAL ground within the same height window with two clear blocks above it.
     */
    private static boolean gatesClear(ServerLevel level, BlockPos center) {
        for (int side = -1; side <= 1; side += 2) for (int width = -1; width <= 1; width++) for (int step = 8; step <= 10; step++) for (int axis = 0; axis < 2; axis++) {
            int x = center.m_123341_() + (axis == 0 ? side * step : width), z = center.m_123343_() + (axis == 0 ? width : side * step);
            boolean found = false;
            for (int dy = 4; dy >= -4; dy--) {
                BlockPos ground = new BlockPos(x, center.m_123342_() + dy - 1, z);
                if (!level.m_46805_(ground) || !level.m_8055_(ground).m_204336_(Targeting.NATURAL) || !clear(level, ground.m_7494_()) || !clear(level, ground.m_6630_(2))) continue;
                found = true;
                break;
            }
            if (!found) return false;
        }
        return true;
    }
}
