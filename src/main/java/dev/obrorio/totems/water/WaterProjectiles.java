/*
 * Decides whether a projectile was fired by a player whom Deluge counts as a water bearer.
 */
package dev.obrorio.totems.water;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;

/** Projectiles shot by a Water Bearer are not impeded. */
public final class WaterProjectiles {
    /**
     * False for non-projectiles and for projectiles whose shooter is not a player.
     */
    public static boolean unimpeded(Entity projectile) {
        return projectile instanceof Projectile typed
                && typed.m_19749_() instanceof Player shooter
                && Deluge.waterBearer(shooter);
    }

    private WaterProjectiles() {}
}
