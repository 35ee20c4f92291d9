package dev.obrorio.totems.entity;

import dev.obrorio.totems.audio.AbilityAudio;
import dev.obrorio.totems.audio.AbilityCue;
import dev.obrorio.totems.network.TotemNetwork;
import dev.obrorio.totems.state.Action;
import dev.obrorio.totems.state.HitCooldowns;
import dev.obrorio.totems.state.Targeting;
import dev.obrorio.totems.state.TotemService;
import dev.obrorio.totems.state.TotemType;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

/** The pillar/boulder held and thrown by Earth Secondary. */
public class BoulderEntity extends Entity {
    private static final EntityDataAccessor<BlockState> MATERIAL = SynchedEntityData.defineId(BoulderEntity.class, EntityDataSerializers.BLOCK_STATE);
    public BlockState material() { return entityData.get(MATERIAL); }
    public void material(BlockState material) { entityData.set(MATERIAL, material); }
    private static final EntityDataAccessor<Boolean> FLYING = SynchedEntityData.defineId(BoulderEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<CompoundTag> SOURCES = SynchedEntityData.defineId(BoulderEntity.class, EntityDataSerializers.COMPOUND_TAG);
    /**
     * Goes from 0 to 1 over the 20 ticks after Birth, so 10 ticks in it is 0.5. A flying boulder
     * always returns 1. If SOURCES has no Birth, it reads 0 and the value clamps to 1.
     */
    public float assembly(float partialTick) { return flying() ? 1F : (float) Math.max(0, Math.min(1, (level().getGameTime() + partialTick - entityData.get(SOURCES).getLong("Birth")) / 20.0)); }
    public int casterId() { return entityData.get(SOURCES).getInt("Caster"); }
    public Vec3 source(int i) { var list = entityData.get(SOURCES).getList("Corners", 10); if (i >= list.size()) return position().add(0, -1, 0); var tag = list.getCompound(i); return new Vec3(tag.getDouble("X"), tag.getDouble("Y"), tag.getDouble("Z")); }
    public UUID owner;
    private UUID castId;
    private long expires;
    private Vec3 origin = Vec3.ZERO;
    private float health = 30;

    public BoulderEntity(EntityType<? extends BoulderEntity> type, Level level) { super(type, level); }

    @Override protected void defineSynchedData() {
        entityData.define(MATERIAL, Blocks.STONE.defaultBlockState());
        entityData.define(FLYING, false);
        entityData.define(SOURCES, new CompoundTag());
    }

    public int index() { return entityData.get(SOURCES).getInt("Index"); }

    public void configure(ServerPlayer player) { configure(player, 0); }
    public void configure(ServerPlayer player, int index) {
        owner = player.getUUID();
        castId = HitCooldowns.attach(player, TotemType.EARTH, Action.SECONDARY);
        expires = level().getGameTime() + 240;
        origin = player.position();
        final var captured = new CompoundTag();
        captured.putInt("Index", index);
        captured.putLong("Birth", level().getGameTime());
        captured.putInt("Caster", player.getId());
        final var anchors = new ListTag();
        for (final int sx : new int[]{-1, 1}) for (final int sz : new int[]{-1, 1}) {
            final double x = player.getX() + sx * 2.4;
            final double z = player.getZ() + sz * 2.4;
            double y = player.getY();
            final var column = BlockPos.containing(x, player.getY() + 1, z);
            // Scans from one block above the feet down to 16 below for the first loaded natural
            // block and takes its top face. If none is found, the caster's own Y is kept.
            for (int d = 0; d >= -16; d--) { final var p = column.offset(0, d, 0); if (level().isLoaded(p) && level().getBlockState(p).is(Targeting.NATURAL)) { y = p.getY() + 1; break; } }
            final var anchor = new CompoundTag();
            anchor.putDouble("X", x);
            anchor.putDouble("Y", y - .94);
            anchor.putDouble("Z", z);
            anchors.add(anchor);
        }
        captured.put("Corners", anchors);
        entityData.set(SOURCES, captured);
        moveTo(heldPosition(player, index));
    }

    /** Body-relative held position for the pillar at the given index. */
    public static Vec3 heldPosition(ServerPlayer player, int index) {
        final double yaw = Math.toRadians(player.getYRot());
        final double side = index % 2 == 0 ? 1 : -1;
        final double radius = index >= 2 ? 2.6 : 2.2;
        final double rear = index >= 2 ? 3.2 : 0;
        // Even indices sit on one side and odd on the other. Indices 2 and up sit wider and 3.2
        // blocks back. At yaw 0, index 0 is offset x -2.2 and index 2 is offset x -2.6, z -3.2.
        return player.position().add((-Math.cos(yaw) * radius * side) + Math.sin(yaw) * rear, .6, (-Math.sin(yaw) * radius * side) - Math.cos(yaw) * rear);
    }

    public boolean flying() { return entityData.get(FLYING); }

    public void launch(Vec3 direction) {
        final var o = owner == null ? null : level().getPlayerByUUID(owner);
        final var center = position().add(0, 1, 0);
        var end = center.add(direction.normalize().scale(24));
        if (o instanceof ServerPlayer sp) {
            if (!HitCooldowns.retain(sp, castId, 80)) { discard(); return; }
            final var eye = sp.getEyePosition();
            final var terrain = eye.add(direction.normalize().scale(24));
            final var hit = level().clip(new ClipContext(eye, terrain, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, sp));
            // Aims at whatever the caster's eye ray meets within 24 blocks, not parallel to the
            // look direction. Without a ServerPlayer owner it flies straight along the direction.
            end = hit.getType() == HitResult.Type.MISS ? terrain : hit.getLocation();
            double best = eye.distanceToSqr(end);
            for (final var entity : level().getEntitiesOfClass(LivingEntity.class, new AABB(eye, terrain).inflate(1), e -> Targeting.eligible(sp, e))) {
                final var here = entity.getBoundingBox().inflate(.15).clip(eye, terrain);
                // The nearest eligible body crossed by the eye ray, with its box grown by 0.15,
                // replaces the terrain point as the aim.
                if (here.isPresent() && eye.distanceToSqr(here.get()) < best) { end = here.get(); best = eye.distanceToSqr(end); }
            }
        }
        entityData.set(FLYING, true);
        origin = position();
        setDeltaMovement(end.subtract(center).normalize().scale(1.2));
        // After launch the boulder lives at most 40 ticks, which is 48 blocks at 1.2 per tick. The
        // 24-block range check usually ends it first.
        expires = level().getGameTime() + 40;
        if (o instanceof ServerPlayer sp) AbilityAudio.play(sp, AbilityCue.BOULDER_THROW, center);
    }

    /**
     * Not solid and not pushed, but pickable, so it can still be targeted and damaged.
     */
    @Override public boolean canBeCollidedWith() { return false; }
    @Override public boolean isPickable() { return true; }
    @Override public boolean canCollideWith(Entity entity) { return false; }

    @Override public void tick() {
        super.tick();
        if (level().isClientSide()) return;
        final var current = owner == null ? null : level().getPlayerByUUID(owner);
        // Expiry is only checked once flying. A held boulder stays while the retain check passes.
        if (!(current instanceof ServerPlayer player) || (flying() && level().getGameTime() >= expires)) { discard(); return; }
        if (!flying() && !HitCooldowns.retain(player, castId, 40)) { discard(); return; }
        if (HitCooldowns.projectile(player, castId) == null) { discard(); return; }
        if (!flying()) {
            final var held = heldPosition(player, index());
            // If the held spot would overlap blocks, the boulder stays where it is this tick
            // rather than entering terrain.
            if (level().getBlockCollisions(this, getBoundingBox().move(held.subtract(position()))).iterator().hasNext()) return;
            setPos(held.x, held.y, held.z);
            return;
        }
        final var start = position().add(0, 1, 0);
        final var end = start.add(getDeltaMovement());
        final var wall = level().clip(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        final var safeMotion = Entity.collideBoundingBox(this, getDeltaMovement(), getBoundingBox(), level(), List.of());
        // Counts as blocked once collision trims the motion by more than about 0.003 blocks.
        final boolean blocked = safeMotion.distanceToSqr(getDeltaMovement()) > 1.0e-5;
        double hitDistance = wall.getType() == HitResult.Type.MISS ? Double.MAX_VALUE : wall.getLocation().distanceToSqr(start);
        // When collision shortens the move, entity hits are capped at the reachable distance so
        // the boulder cannot strike anything past a wall. Both sides are squared lengths, and
        // 0.001 adds a little slack.
        if (blocked) hitDistance = Math.min(hitDistance, safeMotion.lengthSqr() + .001);
        LivingEntity hit = null;
        for (var e : level().getEntitiesOfClass(LivingEntity.class, getBoundingBox().expandTowards(getDeltaMovement()).inflate(.2))) {
            if (!Targeting.eligible(player, e)) continue;
            // Boxes are grown by 0.9 so near misses still hit. The nearest crossing wins.
            var box = e.getBoundingBox().inflate(.9);
            final var at = box.clip(start, end);
            if (at.isPresent() && at.get().distanceToSqr(start) < hitDistance) { hitDistance = at.get().distanceToSqr(start); hit = e; }
        }
        if (hit != null) {
            if (Targeting.eligible(player, hit)) {
                if (HitCooldowns.projectileDamage(player, HitCooldowns.projectile(player, castId), this, hit, TotemService.mastered(player, TotemType.EARTH) ? 16 : 9))
                    hit.knockback(2.4, -getDeltaMovement().x, -getDeltaMovement().z);
                // Forces the target's velocity to be sent to clients, even when no damage applied.
                hit.hurtMarked = true;
            }
            shatter(player, true);
            return;
        }
        // Keeps flying only while nothing is hit and the step stays within 24 blocks of the launch
        // point. Y minus 1 turns the tracked centre back into the feet position.
        if (!blocked && wall.getType() == HitResult.Type.MISS && !(origin.add(0, 1, 0).distanceTo(end) > 24)) { setPos(end.x, end.y - 1, end.z); return; }
        // The impact sound plays only when terrain stopped it. Running out of range shatters
        // silently.
        shatter(player, blocked || wall.getType() != HitResult.Type.MISS);
    }
    private void shatter(ServerPlayer player, boolean impact) { TotemNetwork.effect(player, 5, position().add(0, 1, 0), getDeltaMovement(), 16); if (impact) AbilityAudio.play(player, AbilityCue.BOULDER_IMPACT, position().add(0, 1, 0)); discard(); }

    @Override public boolean hurt(DamageSource source, float amount) {
        if (level().isClientSide()) return true;
        // Hits from the owner are refused and leave health untouched.
        if (source.getEntity() != null && source.getEntity().getUUID().equals(owner)) return false;
        health -= amount;
        if (health <= 0) discard();
        return true;
    }

    @Override protected void addAdditionalSaveData(CompoundTag tag) {
        tag.put("Material", NbtUtils.writeBlockState(material()));
        if (castId != null) tag.putUUID("Cast", castId);
        if (owner != null) tag.putUUID("Owner", owner);
        // Saves a copy so later writes to the synced tag do not alter the saved one.
        tag.put("Sources", entityData.get(SOURCES).copy());
        tag.putLong("Expires", expires);
        tag.putBoolean("Flying", flying());
        tag.putFloat("Health", health);
    }
    @Override protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("Material")) material(NbtUtils.readBlockState(level().holderLookup(Registries.BLOCK), tag.getCompound("Material")));
        if (tag.hasUUID("Cast")) castId = tag.getUUID("Cast");
        if (tag.hasUUID("Owner")) owner = tag.getUUID("Owner");
        entityData.set(SOURCES, tag.getCompound("Sources"));
        expires = tag.getLong("Expires");
        entityData.set(FLYING, tag.getBoolean("Flying"));
        health = tag.getFloat("Health");
        // Range after loading is measured from where the boulder was saved, not from its launch
        // point.
        origin = position();
    }

    @Override public void remove(RemovalReason reason) {
        // The isRemoved guard means the cast is resolved once, even if remove runs again.
        if (!isRemoved() && !level().isClientSide() && owner != null && level().getPlayerByUUID(owner) instanceof ServerPlayer player) HitCooldowns.resolved(player, castId);
        super.remove(reason);
    }

    @Override public Packet<ClientGamePacketListener> getAddEntityPacket() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
