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
import net.minecraft.world.phys.AABB;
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
        ItemStack stack = EquipmentResolver.resolve(player);
        return player.isAlive() && !player.isSpectator()
                && stack.getItem() instanceof TotemItem item
                && item.type == TotemType.AIR && TotemItem.active(stack)
                && TotemProgress.get(player, TotemType.AIR).canActivate() && !RealmAttribution.spectral(player);
    }

    public static boolean deflect(ServerPlayer player, Projectile projectile) {
        if (!active(player)) return false;
        // Nearly stationary projectiles are left alone.
        if (projectile.getDeltaMovement().lengthSqr() < 1.0E-5) return false;
        Vec3 away = projectile.position().subtract(player.getBoundingBox().getCenter()).normalize();
        // A projectile at the player's centre gives no direction, so it is sent back along its own
        // path instead.
        if (away.lengthSqr() < 1.0E-3)
            away = projectile.getDeltaMovement().normalize().scale(-1.0D);
        // At least 0.6, so slow projectiles still clear the player.
        double speed = Math.max(0.6D, projectile.getDeltaMovement().length());
        projectile.setDeltaMovement(away.scale(speed));
        if (projectile instanceof AbstractHurtingProjectile fireball) {
            // Self-propelled projectiles keep accelerating, so point their power along the new heading too.
            fireball.xPower = away.x * 0.1D;
            fireball.yPower = away.y * 0.1D;
            fireball.zPower = away.z * 0.1D;
        }
        // Both flags mark the new motion so it reaches clients.
        projectile.hasImpulse = true;
        projectile.hurtMarked = true;
        TotemNetwork.effect(player, 70, player.position(), Vec3.ZERO, 8);
        return true;
    }

    /** Looks for airborne projectiles nearby that are on course to hit the player and deflects them early. */
    public static void scan(ServerPlayer player) {
        if (!active(player)) return;
        AABB sphere = player.getBoundingBox().inflate(8.0D);
        for (Projectile projectile : player.level().getEntitiesOfClass(Projectile.class, sphere,
                candidate -> !candidate.onGround())) {
            Vec3 velocity = projectile.getDeltaMovement();
            Vec3 relative = velocity.subtract(player.getDeltaMovement());
            // Skip projectiles not closing on the player, measured relative to the player's own
            // motion.
            if (relative.dot(player.getBoundingBox().getCenter().subtract(projectile.position())) <= 0.0D)
                continue;
            // Look two ticks of relative motion ahead.
            Vec3 path = projectile.position().add(relative.scale(2.0D));
            // The margin of 0.65 plus half the projectile's width also catches near misses.
            if (player.getBoundingBox().inflate(0.65D + projectile.getBbWidth() * 0.5D)
                    .clip(projectile.position(), path).isPresent() && player.hasLineOfSight(projectile))
                deflect(player, projectile);
        }
    }

    @SubscribeEvent
    public static void impact(ProjectileImpactEvent event) {
        if (!(event.getRayTraceResult() instanceof EntityHitResult hit)) return;
        if (!(hit.getEntity() instanceof ServerPlayer player)) return;
        // Only entity hits on server players are handled; cancelling the event stops the hit when
        // deflection succeeds.
        if (deflect(player, event.getProjectile())) event.setCanceled(true);
    }

    private AirDeflection() {}
}
