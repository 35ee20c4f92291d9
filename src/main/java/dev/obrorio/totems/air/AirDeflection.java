/*
 * Pushes projectiles away from a server player whose Air totem is active, through two routes that
 * both end in deflect. impact cancels an entity hit on the player when deflect succeeds, and scan
 * checks airborne projectiles within 8 blocks ahead of time. deflect checks active again,
 * redirects the projectile outward from the player's box centre, re-aims fireball power, and sends
 * effect 70 through TotemNetwork.
 */
package dev.obrorio.totems.air;

import dev.obrorio.totems.ObrorioTotems;
import dev.obrorio.totems.item.TotemItem;
import dev.obrorio.totems.network.TotemNetwork;
import dev.obrorio.totems.progression.TotemProgress;
import dev.obrorio.totems.spirit.RealmAttribution;
import dev.obrorio.totems.state.EquipmentResolver;
import dev.obrorio.totems.state.TotemType;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.projectile.AbstractHurtingProjectile;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Turns projectiles away from a player holding an active Air totem. */
@Mod.EventBusSubscriber(modid = ObrorioTotems.ID)
public final class AirDeflection {
    /** True while the player's Air totem is active and usable. */
    public static boolean active(ServerPlayer player) {
        // The stack comes from EquipmentResolver, not a fixed hand; besides being an active AIR
        // TotemItem, progress must allow activation and the player must not be spectral in
        // RealmAttribution.
        ItemStack stack = EquipmentResolver.resolve(player);
        return player.m_6084_() && !player.m_5833_()
                && stack.m_41720_() instanceof TotemItem item
                && item.type == TotemType.AIR && TotemItem.active(stack)
                && TotemProgress.get(player, TotemType.AIR).canActivate() && !RealmAttribution.spectral(player);
    }

    public static boolean deflect(ServerPlayer player, Projectile projectile) {
        if (!active(player)) return false;
        // A projectile that is almost still has no heading to turn, so deflect returns false and
        // impact lets the hit proceed.
        if (projectile.m_20184_().m_82556_() < 1.0E-5) return false;
        Vec3 away = projectile.m_20182_().m_82546_(player.m_20191_().m_82399_()).m_82541_();
        // A projectile sitting at the box centre has no outward direction, so it is sent back
        // along the reverse of its own velocity instead.
        if (away.m_82556_() < 1.0E-3)
            away = projectile.m_20184_().m_82541_().m_82490_(-1.0D);
        // The projectile keeps its own speed but leaves at no less than 0.6; one moving at 0.3
        // leaves at 0.6.
        double speed = Math.max(0.6D, projectile.m_20184_().m_82553_());
        projectile.m_20256_(away.m_82490_(speed));
        if (projectile instanceof AbstractHurtingProjectile fireball) {
            // Self-propelled projectiles keep accelerating, so point their power along the new heading too.
            fireball.f_36813_ = away.f_82479_ * 0.1D;
            fireball.f_36814_ = away.f_82480_ * 0.1D;
            fireball.f_36815_ = away.f_82481_ * 0.1D;
        }
        projectile.f_19812_ = true;
        projectile.f_19864_ = true;
        TotemNetwork.effect(player, 70, player.m_20182_(), Vec3.f_82478_, 8);
        return true;
    }

    /** Looks for airborne projectiles nearby that are on course to hit the player and deflects them early. */
    public static void scan(ServerPlayer player) {
        if (!active(player)) return;
        for (Projectile projectile : player.m_9236_().m_6443_(Projectile.class, player.m_20191_().m_82400_(8.0D),
                candidate -> !candidate.m_20096_())) {
            // Velocity relative to the player means a player running into a slow projectile still
            // counts as on course; if that relative motion does not point toward the box centre,
            // the projectile is skipped.
            Vec3 relative = projectile.m_20184_().m_82546_(player.m_20184_());
            if (relative.m_82526_(player.m_20191_().m_82399_().m_82546_(projectile.m_20182_())) <= 0.0D)
                continue;
            // The path covers two ticks of relative motion, and it must cross the player's box
            // grown by 0.65 plus half the projectile width before the early deflect.
            Vec3 path = projectile.m_20182_().m_82549_(relative.m_82490_(2.0D));
            if (player.m_20191_().m_82400_(0.65D + projectile.m_20205_() * 0.5D)
                    .m_82371_(projectile.m_20182_(), path).isPresent() && player.m_142582_(projectile))
                deflect(player, projectile);
        }
    }

    @SubscribeEvent
    public static void impact(ProjectileImpactEvent event) {
        if (!(event.getRayTraceResult() instanceof EntityHitResult hit)) return;
        if (!(hit.m_82443_() instanceof ServerPlayer player)) return;
        // Cancelling only on success leaves hits on inactive players, or by still projectiles,
        // untouched.
        if (deflect(player, event.getProjectile())) event.setCanceled(true);
    }

    private AirDeflection() {}
}
