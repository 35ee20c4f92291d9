// Stand-in for Forge's ForgeEventFactory: only what the mod calls.
package net.minecraftforge.event;

import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.ProjectileImpactEvent;

public class ForgeEventFactory {
    /** Posts the impact on the Forge bus; true when the projectile should not hit (cancelled or skipped). */
    public static boolean onProjectileImpact(Projectile projectile, HitResult hit) {
        ProjectileImpactEvent event = new ProjectileImpactEvent(projectile, hit);
        boolean canceled = MinecraftForge.EVENT_BUS.post(event);
        return canceled || event.getImpactResult() == ProjectileImpactEvent.ImpactResult.SKIP_ENTITY;
    }
}
