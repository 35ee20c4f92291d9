// Stand-in for Minecraft's Projectile: only what the mod calls.
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TraceableEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ForgeEventFactory;

public abstract class Projectile extends Entity implements TraceableEntity {
    private UUID ownerId;
    private Entity owner;
    private boolean leftOwner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public void m_5602_(Entity owner) {
        this.owner = owner;
        this.ownerId = owner == null ? null : owner.m_20148_();
    }

    /** The shooter: the remembered entity while it is still around, else looked up by id in this level. */
    @Override
    public Entity m_19749_() {
        if (owner != null && !owner.m_213877_()) return owner;
        if (ownerId != null && m_9236_() instanceof ServerLevel server) owner = server.m_8791_(ownerId);
        return owner;
    }

    /**
     * One flight step: finds the first block or pickable entity along this tick's motion (the owner
     * only once the projectile has left it), reports it to m_6532_ unless ProjectileImpactEvent
     * cancels or skips it (the projectile then flies on), then moves on and slows by drag
     * and gravity.
     */
    protected void fly(double drag, double gravity) {
        Entity shooter = m_19749_();
        if (!leftOwner) leftOwner = shooter == null || !shooter.m_20191_().m_82400_(1.0).m_82381_(m_20191_());
        Vec3 from = m_20182_();
        Vec3 motion = m_20184_();
        Vec3 to = from.m_82549_(motion);
        HitResult hit = m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        double best = hit.m_6662_() == HitResult.Type.MISS ? Double.MAX_VALUE : from.m_82557_(hit.m_82450_());
        AABB sweep = m_20191_().m_82369_(motion).m_82400_(1.0);
        for (Entity e : m_9236_().m_6443_(Entity.class, sweep, e -> e != this && e.m_6087_() && (leftOwner || e != shooter))) {
            Optional<Vec3> at = e.m_20191_().m_82400_(0.3).m_82371_(from, to);
            if (at.isPresent() && from.m_82557_(at.get()) < best) {
                best = from.m_82557_(at.get());
                hit = new EntityHitResult(e, at.get());
            }
        }
        if (hit.m_6662_() != HitResult.Type.MISS && !ForgeEventFactory.onProjectileImpact(this, hit)) m_6532_(hit);
        if (m_213877_()) return;
        m_6034_(to.f_82479_, to.f_82480_, to.f_82481_);
        m_20256_(motion.m_82490_(drag).m_82520_(0, -gravity, 0));
    }

    /** What happens on impact; a plain projectile does nothing. */
    protected void m_6532_(HitResult hit) {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        if (ownerId != null) tag.m_128362_("Owner", ownerId);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        if (tag.m_128403_("Owner")) {
            ownerId = tag.m_128342_("Owner");
            owner = null;
        }
    }
}
