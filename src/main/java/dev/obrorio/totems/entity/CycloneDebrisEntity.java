/*
 * Runs a terrain block lifted by a cyclone: it first orbits the caster's cyclone core, then homes
 * on a target chosen through launch. Each server tick it checks that the owner is alive, that the
 * cyclone view still has the same cast, and that the realm clock hasn't tainted it since birth;
 * otherwise it removes itself. In flight it steers toward the target, sweeps one tick of motion
 * for blocks and eligible creatures, and resolves hits through Forge's projectile impact event
 * before dealing damage. Cast, lease, target, slot, flight age, realm stamps and source point are
 * saved to NBT.
 */
package dev.obrorio.totems.entity;

import dev.obrorio.totems.air.CycloneController;
import dev.obrorio.totems.air.CycloneTerrain;
import dev.obrorio.totems.air.CycloneVolume;
import dev.obrorio.totems.spirit.RealmAttribution;
import dev.obrorio.totems.spirit.RealmClock;
import dev.obrorio.totems.spirit.RealmDelayedDamage;
import dev.obrorio.totems.state.ProjectileDamage;
import dev.obrorio.totems.state.Targeting;

import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.network.NetworkHooks;

/** A carried terrain block that orbits the cyclone and is launched at a target; impacts go through Forge's projectile impact event. */
public final class CycloneDebrisEntity extends Projectile {
    private static final EntityDataAccessor<BlockState> MATERIAL = SynchedEntityData.m_135353_(CycloneDebrisEntity.class, EntityDataSerializers.f_135034_);
    public UUID cast = new UUID(0, 0);
    public UUID lease;
    private UUID target;
    private int slot;
    private int flightAge;
    private long born;
    private long revision;
    private Vec3 source = Vec3.f_82478_;

    public CycloneDebrisEntity(EntityType<? extends CycloneDebrisEntity> type, Level level) {
        super(type, level);
        // Gravity is off because the tick sets its position directly every tick.
        m_20242_(true);
    }

    @Override protected void m_8097_() { f_19804_.m_135372_(MATERIAL, Blocks.f_50069_.m_49966_()); }
    public BlockState material() { return f_19804_.m_135370_(MATERIAL); }

    /**
     * Takes its owner, its material from the lease's original block and its starting point at the
     * center of the leased block. It stamps the realm clock's current time and revision, which the
     * tick later compares against taint.
     */
    public void configure(ServerPlayer player, UUID cast, CycloneTerrain.Lease lease, int slot) {
        m_5602_(player);
        this.cast = cast;
        this.lease = lease.id;
        this.slot = slot;
        f_19804_.m_135381_(MATERIAL, lease.original);
        source = Vec3.m_82512_(lease.pos);
        m_20248_(source.f_82479_, source.f_82480_, source.f_82481_);
        born = RealmClock.now(player.f_8924_);
        revision = RealmClock.revision(player.f_8924_);
        RealmAttribution.inherit(this, player);
    }

    public boolean launched() { return target != null; }
    /**
     * Records the target by UUID and starts it at 1.4 blocks per tick toward the target's box
     * center. The launched flag depends only on a target being set.
     */
    public void launch(LivingEntity living) {
        target = living.m_20148_();
        m_20256_(living.m_20191_().m_82399_().m_82546_(m_20182_()).m_82541_().m_82490_(1.4));
        f_19812_ = true;
    }

    @Override public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_) return;
        if (!(m_19749_() instanceof ServerPlayer player) || !player.m_6084_()) { m_146870_(); return; }
        final var view = CycloneController.view(player);
        if (view.isEmpty() || !view.get().cast().equals(cast) || RealmClock.get(player.f_8924_).tainted(player.m_20148_(), born, revision)) { m_146870_(); return; }
        final var core = view.get().base();
        if (!launched()) {
            // Orbit angle advances 0.12 radians per game tick, with slots spaced 2.4 radians
            // apart. For slot 5, the radius is 2.25 + 1 × 0.30 = 2.55 and the height above the
            // core is 3 + 5 × 0.35 = 4.75.
            final double angle = m_9236_().m_46467_() * .12 + slot * 2.4;
            final double radius = 2.25 + (slot % 4) * .30;
            final var orbit = core.m_82520_(Math.cos(angle) * radius, 3 + slot * .35, Math.sin(angle) * radius);
            // During the first 12 ticks it moves along a straight line from the source to the
            // orbit point, covering tickCount/12 of it; at tick 6 it is halfway. After that it
            // closes half the remaining gap each tick.
            final var path = f_19797_ < 12 ? source.m_165921_(orbit, Math.min(1, f_19797_ / 12.0)) : m_20182_().m_165921_(orbit, .5);
            // Delta movement is set to the step just taken, then the position is set directly.
            m_20256_(path.m_82546_(m_20182_()));
            m_146884_(path);
            return;
        }
        final var victim = ((ServerLevel) m_9236_()).m_8791_(target);
        // Removes the debris if the target is gone, not a living entity, no longer eligible or no
        // longer touching the cyclone volume. It is also removed once flightAge goes past 60, on
        // the 61st flight tick.
        if (!(victim instanceof LivingEntity living) || !Targeting.eligible(player, living) || !CycloneVolume.touches(living.m_20191_(), core) || ++flightAge > 60) { m_146870_(); return; }
        final var course = living.m_20191_().m_82399_().m_82546_(m_20182_()).m_82541_().m_82490_(1.4);
        // Homing: the velocity turns 22% of the way toward the direct course each tick and is
        // renormalized to 1.4.
        m_20256_(m_20184_().m_165921_(course, .22).m_82541_().m_82490_(1.4));
        final var start = m_20182_();
        final var end = start.m_82549_(m_20184_());
        HitResult hit = m_9236_().m_45547_(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        double closest = hit.m_6662_() == HitResult.Type.MISS ? Double.MAX_VALUE : start.m_82557_(hit.m_82450_());
        // Any eligible creature touching the cyclone volume can be struck, not only the target.
        // The search box is grown by 0.45, and each entity box by 0.20 for the segment test, with
        // the nearest hit replacing a farther block hit.
        for (var candidate : m_9236_().m_6443_(LivingEntity.class, new AABB(start, end).m_82400_(.45), e -> Targeting.eligible(player, e) && CycloneVolume.touches(e.m_20191_(), core))) {
            final var point = candidate.m_20191_().m_82400_(.20).m_82371_(start, end);
            if (point.isPresent() && start.m_82557_(point.get()) < closest) { closest = start.m_82557_(point.get()); hit = new EntityHitResult(candidate, point.get()); }
        }
        if (hit.m_6662_() != HitResult.Type.MISS) {
            // When the impact event reports a cancel, the debris passes on by its full velocity
            // and stays alive.
            if (ForgeEventFactory.onProjectileImpact(this, hit)) { m_146884_(m_20182_().m_82549_(m_20184_())); return; }
            // A block hit, or an impact denied by RealmDelayedDamage, removes the debris without
            // damage; otherwise the creature takes 3.
            if (hit instanceof EntityHitResult entity && entity.m_82443_() instanceof LivingEntity impacted && !RealmDelayedDamage.denied(impacted, this))
                ProjectileDamage.hit(player, this, impacted, 3);
            m_146870_();
        } else m_146884_(end);
    }

    @Override protected void m_7380_(CompoundTag tag) {
        // The superclass data is written first, so the projectile's owner survives a reload.
        super.m_7380_(tag);
        tag.m_128362_("Cast", cast); if (lease != null) tag.m_128362_("Lease", lease); if (target != null) tag.m_128362_("Target", target);
        tag.m_128365_("Material", NbtUtils.m_129202_(material())); tag.m_128405_("Slot", slot); tag.m_128405_("FlightAge", flightAge);
        tag.m_128356_("RealmBirth", born);
        tag.m_128356_("RealmRevision", revision);
        tag.m_128347_("SX", source.f_82479_); tag.m_128347_("SY", source.f_82480_); tag.m_128347_("SZ", source.f_82481_);
    }
    @Override protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128403_("Cast")) cast = tag.m_128342_("Cast"); if (tag.m_128403_("Lease")) lease = tag.m_128342_("Lease"); if (tag.m_128403_("Target")) target = tag.m_128342_("Target");
        f_19804_.m_135381_(MATERIAL, NbtUtils.m_247651_(m_9236_().m_246945_(Registries.f_256747_), tag.m_128469_("Material"))); slot = tag.m_128451_("Slot"); flightAge = tag.m_128451_("FlightAge");
        born = tag.m_128454_("RealmBirth");
        revision = tag.m_128454_("RealmRevision");
        source = new Vec3(tag.m_128459_("SX"), tag.m_128459_("SY"), tag.m_128459_("SZ"));
    }
    @Override public Packet<ClientGamePacketListener> m_5654_() { return NetworkHooks.getEntitySpawningPacket(this); }
}
