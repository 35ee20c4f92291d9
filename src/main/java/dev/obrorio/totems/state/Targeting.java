/*
 * Decides which living entities a player may target, finds natural ground or surface heights from
 * blocks and earth formation entities, and turns stored input values into movement and
 * collision-clipped pushes. Block checks use the NATURAL tag, and formation checks accept only
 * solid formations of kinds 0, 3 or 4, so ground, grounded, surfHeight and surfMaterial agree on
 * what counts as footing. cone builds on enemies, which builds on hostile.
 */
package dev.obrorio.totems.state;

import dev.obrorio.totems.earth.SurfSupport;
import dev.obrorio.totems.entity.EarthFormationEntity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.OptionalDouble;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class Targeting {
    /**
     * Block tag zambesitotems:natural_ground; a block counts as ground only when its state carries
     * it.
     */
    public static final TagKey<Block> NATURAL = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("zambesitotems", "natural_ground"));

    /**
     * Needs the owner's check on the other player and, for a ServerPlayer owner only, the server
     * flag; other owners skip the second test.
     */
    private static boolean playerCombat(Player owner, Player other) {
        return owner.m_7099_(other) && (!(owner instanceof ServerPlayer sp) || sp.f_8924_.m_129799_());
    }

    /**
     * Rejects the owner, targets failing the state checks, allies, and tamed animals whose owner
     * id equals the player's; other non-players pass, players only through playerCombat.
     */
    public static boolean eligible(Player owner, LivingEntity target) {
        if (target == owner || !target.m_6084_() || target.m_5833_() || target.m_7307_(owner)) {
            return false;
        }
        if (target instanceof TamableAnimal tame && owner.m_20148_().equals(tame.m_21805_())) {
            return false;
        }
        return !(target instanceof Player other) || playerCombat(owner, other);
    }

    /**
     * Unlike eligible, non-players must be Monster, and tamed animals get no owner check.
     */
    public static boolean hostile(Player owner, LivingEntity target) {
        return target != owner
                && target.m_6084_()
                && !target.m_5833_()
                && !target.m_7307_(owner)
                && (target instanceof Monster || target instanceof Player other && playerCombat(owner, other));
    }

    public static List<LivingEntity> enemies(ServerPlayer owner, AABB box, boolean los) {
        return owner.m_9236_().m_6443_(LivingEntity.class, box,
                target -> hostile(owner, target) && (!los || owner.m_142582_(target)));
    }

    public static Optional<BlockPos> ground(ServerPlayer player, double range) {
        if (player.m_6144_()) {
            return grounded(player) ? Optional.of(player.m_20183_()) : Optional.empty();
        }
        HitResult hit = player.m_19907_(range, 1.0F, false);
        if (hit instanceof BlockHitResult blockHit
                && hit.m_6662_() == HitResult.Type.BLOCK
                && player.m_9236_().m_8055_(blockHit.m_82425_()).m_204336_(NATURAL)) {
            return Optional.of(blockHit.m_82425_().m_7494_());
        }
        return Optional.empty();
    }

    /**
     * True if the block below is natural, or a solid formation overlaps the player's box lowered
     * by 0.2 with its top within 0.24 of the player's y; at y 65.0 a top of 64.8 counts, 64.7 does
     * not.
     */
    public static boolean grounded(ServerPlayer player) {
        return player.m_9236_().m_8055_(player.m_20183_().m_7495_()).m_204336_(NATURAL)
                || !player.m_9236_().m_6443_(EarthFormationEntity.class,
                player.m_20191_().m_82386_(0.0, -0.2, 0.0),
                column -> column.m_5829_() && Math.abs(column.m_20191_().f_82292_ - player.m_20186_()) <= 0.24).isEmpty();
    }

    /**
     * Collects candidate tops from seven blocks, 2 above to 4 below the column, and from
     * formations in a box 0.6 wide and 8.2 tall; SurfSupport.highest picks among them using the
     * player's y.
     */
    public static OptionalDouble surfHeight(ServerPlayer player, Vec3 center) {
        final BlockPos column = BlockPos.m_274446_(center);
        if (!player.m_9236_().m_46805_(column)) {
            return OptionalDouble.empty();
        }
        final ArrayList<Double> surfaces = new ArrayList<>();
        for (int dy = 2; dy >= -4; dy--) {
            final BlockPos pos = column.m_7918_(0, dy, 0);
            final var state = player.m_9236_().m_8055_(pos);
            final var shape = state.m_60812_(player.m_9236_(), pos);
            double top = Double.NEGATIVE_INFINITY;
            for (final AABB box : shape.m_83299_()) {
                final double x = center.f_82479_ - pos.m_123341_();
                final double z = center.f_82481_ - pos.m_123343_();
                // Strict overlap with a 0.6-wide square around the center; a full cube (0 to 1)
                // always overlaps for offsets inside the block.
                if (box.f_82288_ < x + 0.3 && box.f_82291_ > x - 0.3 && box.f_82290_ < z + 0.3 && box.f_82293_ > z - 0.3) {
                    top = Math.max(top, pos.m_123342_() + box.f_82292_);
                }
            }
            // Blocks with no overlapping box leave top at negative infinity and add nothing.
            if (Double.isFinite(top)) {
                surfaces.add(top);
            }
        }
        for (final EarthFormationEntity formation : player.m_9236_().m_6443_(
                EarthFormationEntity.class, new AABB(center, center).m_82377_(0.3, 4.1, 0.3),
                candidate -> (candidate.kind() == 0 || candidate.kind() == 3 || candidate.kind() == 4)
                        && candidate.m_5829_()
                        && (!candidate.movingColumn() || candidate.carrier())
                        && candidate.rise(0.0F) > 0.9)) {
            surfaces.add(formation.m_20191_().f_82292_);
        }
        return SurfSupport.highest(player.m_20186_(), surfaces.stream().mapToDouble(Double::doubleValue).toArray());
    }

    /**
     * Returns the natural block 0.1 below the surface, else the natural material of a solid
     * formation whose top is within 0.05 of the surface; null means no natural footing.
     */
    public static BlockState surfMaterial(ServerPlayer player, Vec3 center, double surface) {
        final BlockPos pos = BlockPos.m_274561_(center.f_82479_, surface - 0.1, center.f_82481_);
        final var state = player.m_9236_().m_8055_(pos);
        if (state.m_204336_(NATURAL)) {
            return state;
        }
        for (final EarthFormationEntity column : player.m_9236_().m_6443_(
                EarthFormationEntity.class,
                new AABB(center.f_82479_ - 0.3, surface - 0.2, center.f_82481_ - 0.3,
                        center.f_82479_ + 0.3, surface + 0.2, center.f_82481_ + 0.3),
                candidate -> (candidate.kind() == 0 || candidate.kind() == 3 || candidate.kind() == 4) && candidate.m_5829_())) {
            if (Math.abs(column.m_20191_().f_82292_ - surface) < 0.05) {
                return column.surfMaterial().m_204336_(NATURAL) ? column.surfMaterial() : null;
            }
        }
        return null;
    }

    /**
     * Keeps visible enemies in the box grown by reach whose unit direction dotted with look
     * exceeds minimumDot (0.5 is about a 60 degree half-angle), sorted nearest first.
     */
    public static List<LivingEntity> cone(ServerPlayer player, double reach, double minimumDot) {
        final Vec3 look = player.m_20154_();
        return enemies(player, player.m_20191_().m_82400_(reach), true).stream()
                .filter(target -> target.m_146892_().m_82546_(player.m_146892_()).m_82541_().m_82526_(look) > minimumDot
                        && target.m_20270_(player) <= reach)
                .sorted(Comparator.comparingDouble(player::m_20280_)).toList();
    }

    /**
     * Missing forward or strafe values default to 0; the right vector is look rotated in the
     * horizontal plane.
     */
    public static Vec3 movement(ServerPlayer player, double speed, boolean vertical) {
        final TotemService.Runtime runtime = TotemService.runtime(player);
        final double forward = runtime.values.getOrDefault("forward", 0.0);
        final double strafe = runtime.values.getOrDefault("strafe", 0.0);
        final Vec3 look = player.m_20154_();
        final Vec3 direction = vertical ? look : new Vec3(look.f_82479_, 0.0, look.f_82481_).m_82541_();
        final Vec3 right = new Vec3(look.f_82481_, 0.0, -look.f_82479_).m_82541_();
        Vec3 push = direction.m_82490_(forward).m_82549_(right.m_82490_(strafe));
        // Caps diagonal input: forward 1 and strafe 1 give length about 1.414, normalized to 1
        // before scaling by speed.
        if (push.m_82553_() > 1.0) {
            push = push.m_82541_();
        }
        return push.m_82490_(speed);
    }

    /**
     * Clips delta against collisions in the box stretched by delta, so the velocity set never
     * moves the player into blocks; the fall value is reset to 0.
     */
    public static void push(ServerPlayer player, Vec3 delta) {
        final Vec3 allowed = Entity.m_198894_(player, delta, player.m_20191_(), player.m_9236_(),
                player.m_9236_().m_183134_(player, player.m_20191_().m_82369_(delta)));
        player.m_20256_(allowed);
        player.f_19864_ = true;
        player.f_19789_ = 0.0F;
    }
}
