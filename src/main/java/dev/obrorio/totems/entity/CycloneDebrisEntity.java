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
    private static final EntityDataAccessor<BlockState> MATERIAL = SynchedEntityData.defineId(CycloneDebrisEntity.class, EntityDataSerializers.BLOCK_STATE);
    public UUID cast = new UUID(0, 0);
    public UUID lease;
    private UUID target;
    private int slot;
    private int flightAge;
    private long born;
    private long revision;
    private Vec3 source = Vec3.ZERO;

    public CycloneDebrisEntity(EntityType<? extends CycloneDebrisEntity> type, Level level) {
        super(type, level);
        // All motion is set directly in tick, so gravity must not add to it.
        setNoGravity(true);
    }

    @Override protected void defineSynchedData() { entityData.define(MATERIAL, Blocks.STONE.defaultBlockState()); }
    public BlockState material() { return entityData.get(MATERIAL); }

    public void configure(ServerPlayer player, UUID cast, CycloneTerrain.Lease lease, int slot) {
        setOwner(player);
        this.cast = cast;
        this.lease = lease.id;
        this.slot = slot;
        entityData.set(MATERIAL, lease.original);
        source = Vec3.atCenterOf(lease.pos);
        absMoveTo(source.x, source.y, source.z);
        // Birth and revision are captured here for the taint check in tick.
        born = RealmClock.now(player.server);
        revision = RealmClock.revision(player.server);
        RealmAttribution.inherit(this, player);
    }

    /**
     * Launching is one-way, because nothing here clears the target.
     */
    public boolean launched() { return target != null; }
    public void launch(LivingEntity living) {
        target = living.getUUID();
        setDeltaMovement(living.getBoundingBox().getCenter().subtract(position()).normalize().scale(1.4));
        hasImpulse = true;
    }

    @Override public void tick() {
        super.tick();
        if (level().isClientSide()) return;
        if (!(getOwner() instanceof ServerPlayer player) || !player.isAlive()) { discard(); return; }
        final var view = CycloneController.view(player);
        // Discarded once the player's cyclone is gone or belongs to another cast, or when the
        // clock marks this birth and revision as tainted.
        if (view.isEmpty() || !view.get().cast().equals(cast) || RealmClock.get(player.server).tainted(player.getUUID(), born, revision)) { discard(); return; }
        final var core = view.get().base();
        if (!launched()) {
            final double angle = level().getGameTime() * .12 + slot * 2.4;
            // Radius runs from 2.25 to 3.15 over each group of four slots, and height rises 0.35
            // per slot. Slot 5 gives radius 2.55 at height 4.75. Slots are 2.4 radians apart, and
            // the ring turns 0.12 radians per tick.
            final double radius = 2.25 + (slot % 4) * .30;
            final var orbit = core.add(Math.cos(angle) * radius, 3 + slot * .35, Math.sin(angle) * radius);
            // For the first 12 ticks it moves linearly from the source block to its orbit slot, so
            // at tick 6 it is halfway. After that it closes half the remaining gap each tick.
            final var path = tickCount < 12 ? source.lerp(orbit, Math.min(1, tickCount / 12.0)) : position().lerp(orbit, .5);
            // Records the step as velocity, because moveTo places the debris directly.
            setDeltaMovement(path.subtract(position()));
            moveTo(path);
            return;
        }
        final var victim = ((ServerLevel) level()).getEntity(target);
        // Discarded once the target vanishes, becomes ineligible, or leaves the cyclone, or after
        // 60 ticks of flight. The age only advances while the other checks pass.
        if (!(victim instanceof LivingEntity living) || !Targeting.eligible(player, living) || !CycloneVolume.touches(living.getBoundingBox(), core) || ++flightAge > 60) { discard(); return; }
        final var course = living.getBoundingBox().getCenter().subtract(position()).normalize().scale(1.4);
        // Homing turns 22% toward the target each tick, then is renormalised so the speed stays
        // 1.4.
        setDeltaMovement(getDeltaMovement().lerp(course, .22).normalize().scale(1.4));
        final var start = position();
        final var end = start.add(getDeltaMovement());
        HitResult hit = level().clip(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        double closest = hit.getType() == HitResult.Type.MISS ? Double.MAX_VALUE : start.distanceToSqr(hit.getLocation());
        // Any eligible body inside the cyclone can be struck, not only the target. The nearest
        // crossing along the step wins.
        for (var candidate : level().getEntitiesOfClass(LivingEntity.class, new AABB(start, end).inflate(.45), e -> Targeting.eligible(player, e) && CycloneVolume.touches(e.getBoundingBox(), core))) {
            final var point = candidate.getBoundingBox().inflate(.20).clip(start, end);
            if (point.isPresent() && start.distanceToSqr(point.get()) < closest) { closest = start.distanceToSqr(point.get()); hit = new EntityHitResult(candidate, point.get()); }
        }
        if (hit.getType() != HitResult.Type.MISS) {
            // A cancelled impact event lets the debris pass through and keep flying.
            if (ForgeEventFactory.onProjectileImpact(this, hit)) { moveTo(position().add(getDeltaMovement())); return; }
            if (hit instanceof EntityHitResult entity && entity.getEntity() instanceof LivingEntity impacted && !RealmDelayedDamage.denied(impacted, this))
                ProjectileDamage.hit(player, this, impacted, 3);
            discard();
        } else moveTo(end);
    }

    @Override protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putUUID("Cast", cast); if (lease != null) tag.putUUID("Lease", lease); if (target != null) tag.putUUID("Target", target);
        tag.put("Material", NbtUtils.writeBlockState(material())); tag.putInt("Slot", slot); tag.putInt("FlightAge", flightAge);
        tag.putLong("RealmBirth", born);
        tag.putLong("RealmRevision", revision);
        tag.putDouble("SX", source.x); tag.putDouble("SY", source.y); tag.putDouble("SZ", source.z);
    }
    @Override protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.hasUUID("Cast")) cast = tag.getUUID("Cast"); if (tag.hasUUID("Lease")) lease = tag.getUUID("Lease"); if (tag.hasUUID("Target")) target = tag.getUUID("Target");
        entityData.set(MATERIAL, NbtUtils.readBlockState(level().holderLookup(Registries.BLOCK), tag.getCompound("Material"))); slot = tag.getInt("Slot"); flightAge = tag.getInt("FlightAge");
        born = tag.getLong("RealmBirth");
        revision = tag.getLong("RealmRevision");
        source = new Vec3(tag.getDouble("SX"), tag.getDouble("SY"), tag.getDouble("SZ"));
    }
    @Override public Packet<ClientGamePacketListener> getAddEntityPacket() { return NetworkHooks.getEntitySpawningPacket(this); }
}
