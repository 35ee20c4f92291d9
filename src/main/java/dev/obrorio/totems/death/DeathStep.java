/*
 * Performs the Death step mobility action. If the player aims at one of their haunts, that haunt
 * is recalled to the player; otherwise the player blinks to a standable point on the aimed block
 * and all their haunts are recalled around it. destination casts a ray against block colliders and
 * then searches the hit block's collision boxes for a foothold where a player-sized box passes the
 * level and collision checks. use plans the recall before paying, so a failed plan costs nothing,
 * and mastered players also spend a burst charge.
 */
package dev.obrorio.totems.death;

import dev.obrorio.totems.air.CycloneController;
import dev.obrorio.totems.audio.AbilityAudio;
import dev.obrorio.totems.audio.AbilityCue;
import dev.obrorio.totems.element.ElementDamage;
import dev.obrorio.totems.progression.BurstCharges;
import dev.obrorio.totems.progression.MasteryCharges;
import dev.obrorio.totems.state.Action;
import dev.obrorio.totems.state.TotemService;
import dev.obrorio.totems.state.TotemType;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class DeathStep {
    public static Optional<Vec3> destination(ServerPlayer player, double reach) {
        Vec3 eye = player.m_146892_();
        // The far end of the ray is first passed through CycloneController.loadedEnd, and
        // Fluid.NONE means fluids never stop the ray.
        BlockHitResult hit = player.m_9236_().m_45547_(new ClipContext(eye, CycloneController.loadedEnd(
                player.m_284548_(), eye, eye.m_82549_(player.m_20154_().m_82490_(reach))
        ), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        if (hit.m_6662_() != HitResult.Type.BLOCK || hit.m_82436_()
                || !player.m_9236_().m_46805_(hit.m_82425_())) return Optional.empty();
        BlockPos position = hit.m_82425_();
        // Boxes are sorted by their top, highest first, so the upper part of a shape such as a
        // stair is tried before its lower part.
        List<AABB> boxes = player.m_9236_().m_8055_(position).m_60812_(player.m_9236_(), position)
                .m_83299_().stream().sorted(Comparator.<AABB>comparingDouble(box -> box.f_82292_).reversed()).toList();
        // Each box yields 9 × 9 = 81 candidate points, centre first, and the first candidate that
        // passes both checks wins. The centre of the highest box is therefore preferred.
        for (AABB box : boxes) for (double x : DeathStepPolicy.supportPoints(box.f_82288_, box.f_82291_))
            for (double z : DeathStepPolicy.supportPoints(box.f_82290_, box.f_82293_)) {
            // Placing the feet 0.01 above the box top keeps the moved player box from starting
            // inside the surface it stands on.
            Vec3 feet = new Vec3(position.m_123341_() + x, position.m_123342_() + box.f_82292_ + 0.01,
                    position.m_123343_() + z);
            if (safeVolume(player, feet) && player.m_9236_().m_45756_(player,
                    player.m_20191_().m_82383_(feet.m_82546_(player.m_20182_())).m_82406_(0.001))) return Optional.of(feet);
        }
        return Optional.empty();
    }

    private static boolean safeVolume(ServerPlayer player, Vec3 feet) {
        // The loop covers every block position from one below the box bottom up to its top, so the
        // block underfoot must pass the m_46805_ check too.
        AABB box = player.m_20191_().m_82383_(feet.m_82546_(player.m_20182_())).m_82400_(0.001);
        if (!player.m_9236_().m_6857_().m_61935_(box) || box.f_82289_ < player.m_9236_().m_141937_()
                || box.f_82292_ >= player.m_9236_().m_151558_()) return false;
        for (BlockPos pos : BlockPos.m_121940_(BlockPos.m_274561_(box.f_82288_, box.f_82289_ - 1, box.f_82290_),
                BlockPos.m_274561_(box.f_82291_, box.f_82292_, box.f_82293_)))
            if (!player.m_9236_().m_46805_(pos)) return false;
        return true;
    }

    public static Optional<Mob> aimedHaunt(ServerPlayer player, double reach) {
        Vec3 eye = player.m_146892_();
        Vec3 end = ElementDamage.end(player, reach);
        // Keeps the haunts whose box, grown by 0.15, has a clip result along the eye-to-end
        // segment, and picks the one whose hit point is closest to the eye. The clip is computed
        // twice for each kept mob, once to filter and once to rank.
        return DeathAllies.haunts(player).stream()
                .filter(mob -> mob.m_20191_().m_82400_(0.15).m_82371_(eye, end).isPresent())
                .min(Comparator.comparingDouble(mob -> mob.m_20191_().m_82400_(0.15)
                        .m_82371_(eye, end).orElseThrow().m_82557_(eye)));
    }

    /** Recalls an aimed haunt, or otherwise blinks to the aimed block and recalls all haunts. */
    public static void use(ServerPlayer player) {
        boolean master = TotemService.mastered(player, TotemType.DEATH);
        BurstCharges charges = MasteryCharges.get(player, "deathStep");
        long now = MasteryCharges.clock(player);
        // Only mastered players need a free charge; the others go straight to travelSpend with 160
        // as its last argument.
        if (master && !charges.canUse(null, now)) return;
        // For example, with m_141928_ at 384 and m_11312_ at 10, the second term is √2·12·16 ≈
        // 271.5, so the reach is about 470.3.
        double reach = Math.hypot(player.m_9236_().m_141928_(),
                Math.sqrt(2) * (player.f_8924_.m_6846_().m_11312_() + 2) * 16.0);
        Optional<Mob> recall = aimedHaunt(player, reach);
        if (recall.isPresent()) {
            Mob mob = recall.get();
            // The plan is made before spending, so a recall that cannot be placed costs neither
            // energy nor a charge.
            Optional<Map<Mob, Vec3>> plan = DeathAllies.planRecall(player, List.of(mob), player.m_20182_());
            if (plan.isEmpty()) return;
            if (!TotemService.travelSpend(player, TotemType.DEATH, Action.MOBILITY,
                    master ? DeathStepPolicy.cost(mob.m_20270_(player)) : 14.0, master ? 0 : 160)) return;
            spendCharge(player, master, charges, now);
            plan.get().forEach((ally, position) -> DeathAllies.recall(player, ally, position));
            return;
        }
        Optional<Vec3> at = destination(player, reach);
        if (at.isEmpty()) return;
        Optional<Map<Mob, Vec3>> plan = DeathAllies.planRecall(player, DeathAllies.haunts(player), at.get());
        if (plan.isEmpty() || !TotemService.travelSpend(player, TotemType.DEATH, Action.MOBILITY,
                master ? DeathStepPolicy.cost(player.m_20182_().m_82554_(at.get())) : 14.0, master ? 0 : 160)) return;
        Vec3 from = player.m_20182_();
        Vec3 to = at.get();
        // The charge is taken only after travelSpend has succeeded.
        spendCharge(player, master, charges, now);
        player.f_8906_.m_9774_(to.f_82479_, to.f_82480_, to.f_82481_, player.m_146908_(), player.m_146909_());
        player.f_19789_ = 0.0f;
        player.m_20256_(Vec3.f_82478_);
        DeathNetwork.rift(player, player, from, to, master);
        AbilityAudio.play(player, AbilityCue.DEATH_STEP, to);
        // Haunts are recalled after the player has moved, to positions planned around the
        // destination.
        plan.get().forEach((mob, position) -> DeathAllies.recall(player, mob, position));
    }

    /**
     * Uses a charge with 112 as its last argument and saves the charges back under "deathStep".
     * When none remain, it sets a 160 cooldown on the mobility action. Players who have not
     * mastered the totem are skipped, since they already passed 160 to travelSpend.
     */
    private static void spendCharge(ServerPlayer player, boolean master, BurstCharges charges, long now) {
        if (!master) return;
        charges.use(null, now, 112);
        MasteryCharges.save(player, "deathStep", charges);
        if (charges.remaining(now) == 0) TotemService.cooldown(player, TotemType.DEATH,
                Action.MOBILITY, 160);
    }
}
