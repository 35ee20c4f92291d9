// Stand-in for Forge's ProjectileImpactEvent: only what the mod calls.
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.HitResult;

public class ProjectileImpactEvent extends EntityEvent {
    /**
     * Forge's enum also has STOP_AT_CURRENT and STOP_AT_CURRENT_NO_DAMAGE; this stub offers only
     * these two results.
     */
    public enum ImpactResult {
        DEFAULT, SKIP_ENTITY
    }

    private final Projectile projectile;
    private final HitResult rayTraceResult;
    private ImpactResult impactResult = ImpactResult.DEFAULT;

    public ProjectileImpactEvent(Projectile projectile, HitResult rayTraceResult) {
        super(projectile);
        this.projectile = projectile;
        this.rayTraceResult = rayTraceResult;
    }

    public Projectile getProjectile() {
        return projectile;
    }

    public HitResult getRayTraceResult() {
        return rayTraceResult;
    }

    public ImpactResult getImpactResult() {
        return impactResult;
    }

    public void setImpactResult(ImpactResult result) {
        impactResult = result;
    }

    @Override
    public boolean isCancelable() {
        return true;
    }
}
