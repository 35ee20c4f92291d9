/*
 * Drives an Earth Secondary boulder through two phases: held beside its caster, then thrown.
 * configure records the owner, cast, timers and four ground anchors, then places it at its held
 * slot. launch aims it and switches it to flying. Each server tick either keeps it at the held
 * slot or sweeps it along its path until it hits a target or a wall, or runs out of range or time.
 * Material, flying state and the anchor tag are synced to clients, while owner, cast, expiry,
 * origin and health stay server-side and are saved to NBT.
 */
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
    private static final EntityDataAccessor<BlockState> MATERIAL = SynchedEntityData.m_135353_(BoulderEntity.class, EntityDataSerializers.f_135034_);
    public BlockState material() { return f_19804_.m_135370_(MATERIAL); }
    public void material(BlockState material) { f_19804_.m_135381_(MATERIAL, material); }
    private static final EntityDataAccessor<Boolean> FLYING = SynchedEntityData.m_135353_(BoulderEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<CompoundTag> SOURCES = SynchedEntityData.m_135353_(BoulderEntity.class, EntityDataSerializers.f_135042_);
    /**
     * Returns the build-up fraction for rendering: ticks since "Birth" divided by 20, clamped to
     * 0..1, and always 1 once flying. For example, 10 ticks plus a partial tick of 0.5 after birth
     * gives 10.5 / 20 = 0.525.
     */
    public float assembly(float partialTick) { return flying() ? 1F : (float) Math.max(0, Math.min(1, (m_9236_().m_46467_() + partialTick - f_19804_.m_135370_(SOURCES).m_128454_("Birth")) / 20.0)); }
    public int casterId() { return f_19804_.m_135370_(SOURCES).m_128451_("Caster"); }
    /**
     * Reads the i-th stored corner anchor from the synced tag. An index past the end of the list
     * yields a point one block below the boulder instead of failing.
     */
    public Vec3 source(int i) { var list = f_19804_.m_135370_(SOURCES).m_128437_("Corners", 10); if (i >= list.size()) return m_20182_().m_82520_(0, -1, 0); var tag = list.m_128728_(i); return new Vec3(tag.m_128459_("X"), tag.m_128459_("Y"), tag.m_128459_("Z")); }
    public UUID owner;
    private UUID castId;
    private long expires;
    private Vec3 origin = Vec3.f_82478_;
    /**
     * Hit points taken from non-owner damage in the hurt override; the boulder is removed at zero
     * or below.
     */
    private float health = 30;

    public BoulderEntity(EntityType<? extends BoulderEntity> type, Level level) { super(type, level); }

    @Override protected void m_8097_() {
        f_19804_.m_135372_(MATERIAL, Blocks.f_50069_.m_49966_());
        f_19804_.m_135372_(FLYING, false);
        f_19804_.m_135372_(SOURCES, new CompoundTag());
    }

    public int index() { return f_19804_.m_135370_(SOURCES).m_128451_("Index"); }

    public void configure(ServerPlayer player) { configure(player, 0); }
    /**
     * Must run before the boulder is used, because the tick discards it while owner is null.
     * Holding is limited to 240 ticks from now, and launch later replaces that limit.
     */
    public void configure(ServerPlayer player, int index) {
        owner = player.m_20148_();
        castId = HitCooldowns.attach(player, TotemType.EARTH, Action.SECONDARY);
        expires = m_9236_().m_46467_() + 240;
        origin = player.m_20182_();
        final var captured = new CompoundTag();
        captured.m_128405_("Index", index);
        captured.m_128356_("Birth", m_9236_().m_46467_());
        captured.m_128405_("Caster", player.m_19879_());
        final var anchors = new ListTag();
        // Builds four anchors at the corners of a square 2.4 blocks from the player on each
        // horizontal axis, in the order (-x,-z), (-x,+z), (+x,-z), (+x,+z).
        for (final int sx : new int[]{-1, 1}) for (final int sz : new int[]{-1, 1}) {
            final double x = player.m_20185_() + sx * 2.4;
            final double z = player.m_20189_() + sz * 2.4;
            double y = player.m_20186_();
            final var column = BlockPos.m_274561_(x, player.m_20186_() + 1, z);
            // Scans 17 blocks downward, starting one block above the player's feet, for a loaded
            // block in the NATURAL tag and takes the top face of the first one found. If none is
            // found, y stays at the player's height.
            for (int d = 0; d >= -16; d--) { final var p = column.m_7918_(0, d, 0); if (m_9236_().m_46749_(p) && m_9236_().m_8055_(p).m_204336_(Targeting.NATURAL)) { y = p.m_123342_() + 1; break; } }
            final var anchor = new CompoundTag();
            anchor.m_128347_("X", x);
            anchor.m_128347_("Y", y - .94);
            anchor.m_128347_("Z", z);
            anchors.add(anchor);
        }
        captured.m_128365_("Corners", anchors);
        f_19804_.m_135381_(SOURCES, captured);
        m_146884_(heldPosition(player, index));
    }

    /** Body-relative held position for the pillar at the given index. */
    public static Vec3 heldPosition(ServerPlayer player, int index) {
        final double yaw = Math.toRadians(player.m_146908_());
        final double side = index % 2 == 0 ? 1 : -1;
        final double radius = index >= 2 ? 2.6 : 2.2;
        final double rear = index >= 2 ? 3.2 : 0;
        return player.m_20182_().m_82520_((-Math.cos(yaw) * radius * side) + Math.sin(yaw) * rear, .6, (-Math.sin(yaw) * radius * side) - Math.cos(yaw) * rear);
    }

    public boolean flying() { return f_19804_.m_135370_(FLYING); }

    /**
     * Aim defaults to 24 blocks along the direction from the boulder's center, one block above its
     * position. With an online owner, the aim point becomes the first block or eligible entity on
     * a 24-block ray from the owner's eye.
     */
    public void launch(Vec3 direction) {
        final var o = owner == null ? null : m_9236_().m_46003_(owner);
        final var center = m_20182_().m_82520_(0, 1, 0);
        var end = center.m_82549_(direction.m_82541_().m_82490_(24));
        if (o instanceof ServerPlayer sp) {
            // If the cast can't be retained, the throw is abandoned and the boulder discarded.
            if (!HitCooldowns.retain(sp, castId, 80)) { m_146870_(); return; }
            final var eye = sp.m_146892_();
            final var terrain = eye.m_82549_(direction.m_82541_().m_82490_(24));
            final var hit = m_9236_().m_45547_(new ClipContext(eye, terrain, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, sp));
            end = hit.m_6662_() == HitResult.Type.MISS ? terrain : hit.m_82450_();
            double best = eye.m_82557_(end);
            // Entity boxes are grown by 0.15 for the ray test; an entity replaces the aim point
            // only when it is closer to the eye than the current best, so the nearest one along
            // the ray wins.
            for (final var entity : m_9236_().m_6443_(LivingEntity.class, new AABB(eye, terrain).m_82400_(1), e -> Targeting.eligible(sp, e))) {
                final var here = entity.m_20191_().m_82400_(.15).m_82371_(eye, terrain);
                if (here.isPresent() && eye.m_82557_(here.get()) < best) { end = here.get(); best = eye.m_82557_(end); }
            }
        }
        f_19804_.m_135381_(FLYING, true);
        origin = m_20182_();
        // Moves at 1.2 blocks per tick from its center toward the aim point, and a thrown boulder
        // lives at most 40 more ticks.
        m_20256_(end.m_82546_(center).m_82541_().m_82490_(1.2));
        expires = m_9236_().m_46467_() + 40;
        if (o instanceof ServerPlayer sp) AbilityAudio.play(sp, AbilityCue.BOULDER_THROW, center);
    }

    @Override public boolean m_5829_() { return false; }
    @Override public boolean m_6087_() { return true; }
    @Override public boolean m_7337_(Entity entity) { return false; }

    @Override public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_) return;
        final var current = owner == null ? null : m_9236_().m_46003_(owner);
        // Discards when the owner is offline or not a server player, or when a thrown boulder
        // reaches its expiry. The held 240-tick limit is not checked here.
        if (!(current instanceof ServerPlayer player) || (flying() && m_9236_().m_46467_() >= expires)) { m_146870_(); return; }
        if (!flying() && !HitCooldowns.retain(player, castId, 40)) { m_146870_(); return; }
        if (HitCooldowns.projectile(player, castId) == null) { m_146870_(); return; }
        if (!flying()) {
            final var held = heldPosition(player, index());
            // The held position is applied only if the boulder's box, moved there, meets no block
            // collisions. Otherwise it stays put this tick.
            if (m_9236_().m_186434_(this, m_20191_().m_82383_(held.m_82546_(m_20182_()))).iterator().hasNext()) return;
            m_6034_(held.f_82479_, held.f_82480_, held.f_82481_);
            return;
        }
        final var start = m_20182_().m_82520_(0, 1, 0);
        final var end = start.m_82549_(m_20184_());
        final var wall = m_9236_().m_45547_(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        // Clips this tick's motion against block collisions. Any difference from the requested
        // motion above 1e-5 squared marks the boulder as blocked.
        final var safeMotion = Entity.m_198894_(this, m_20184_(), m_20191_(), m_9236_(), List.of());
        final boolean blocked = safeMotion.m_82557_(m_20184_()) > 1.0e-5;
        // hitDistance is a squared distance from the center. A clipped motion caps it at its
        // squared length plus 0.001, so only entities in front of the obstruction can be chosen.
        double hitDistance = wall.m_6662_() == HitResult.Type.MISS ? Double.MAX_VALUE : wall.m_82450_().m_82557_(start);
        if (blocked) hitDistance = Math.min(hitDistance, safeMotion.m_82556_() + .001);
        LivingEntity hit = null;
        for (var e : m_9236_().m_6443_(LivingEntity.class, m_20191_().m_82369_(m_20184_()).m_82400_(.2))) {
            if (!Targeting.eligible(player, e)) continue;
            // Targets use boxes grown by 0.9, making hits generous; the closest intersection along
            // this tick's segment wins.
            var box = e.m_20191_().m_82400_(.9);
            final var at = box.m_82371_(start, end);
            if (at.isPresent() && at.get().m_82557_(start) < hitDistance) { hitDistance = at.get().m_82557_(start); hit = e; }
        }
        if (hit != null) {
            if (Targeting.eligible(player, hit)) {
                // Deals 16 damage when the owner has mastered Earth and 9 otherwise. Knockback is
                // applied only when the damage call reports success, with the negated motion as
                // its direction so the target is pushed along the boulder's travel.
                if (HitCooldowns.projectileDamage(player, HitCooldowns.projectile(player, castId), this, hit, TotemService.mastered(player, TotemType.EARTH) ? 16 : 9))
                    hit.m_147240_(2.4, -m_20184_().f_82479_, -m_20184_().f_82481_);
                // Marks the target's velocity as changed so the new motion is sent to clients.
                hit.f_19864_ = true;
            }
            shatter(player, true);
            return;
        }
        // Advances only if nothing blocked it and the next center point stays within 24 blocks of
        // the launch point. The stored position is one block below that center.
        if (!blocked && wall.m_6662_() == HitResult.Type.MISS && !(origin.m_82520_(0, 1, 0).m_82554_(end) > 24)) { m_6034_(end.f_82479_, end.f_82480_ - 1, end.f_82481_); return; }
        // Leaving the 24-block range also shatters the boulder, but the impact sound plays only
        // when a wall or a collision stopped it.
        shatter(player, blocked || wall.m_6662_() != HitResult.Type.MISS);
    }
    /**
     * Sends effect 5 to clients at the boulder's center with its current velocity, optionally
     * plays the impact cue, then removes the entity.
     */
    private void shatter(ServerPlayer player, boolean impact) { TotemNetwork.effect(player, 5, m_20182_().m_82520_(0, 1, 0), m_20184_(), 16); if (impact) AbilityAudio.play(player, AbilityCue.BOULDER_IMPACT, m_20182_().m_82520_(0, 1, 0)); m_146870_(); }

    @Override public boolean m_6469_(DamageSource source, float amount) {
        if (m_9236_().f_46443_) return true;
        // Damage from the owner is ignored and reported as not taken. Sources with no attacking
        // entity still reduce health.
        if (source.m_7639_() != null && source.m_7639_().m_20148_().equals(owner)) return false;
        health -= amount;
        if (health <= 0) m_146870_();
        return true;
    }

    @Override protected void m_7380_(CompoundTag tag) {
        tag.m_128365_("Material", NbtUtils.m_129202_(material()));
        if (castId != null) tag.m_128362_("Cast", castId);
        if (owner != null) tag.m_128362_("Owner", owner);
        tag.m_128365_("Sources", f_19804_.m_135370_(SOURCES).m_6426_());
        tag.m_128356_("Expires", expires);
        tag.m_128379_("Flying", flying());
        tag.m_128350_("Health", health);
    }
    @Override protected void m_7378_(CompoundTag tag) {
        if (tag.m_128441_("Material")) material(NbtUtils.m_247651_(m_9236_().m_246945_(Registries.f_256747_), tag.m_128469_("Material")));
        if (tag.m_128403_("Cast")) castId = tag.m_128342_("Cast");
        if (tag.m_128403_("Owner")) owner = tag.m_128342_("Owner");
        f_19804_.m_135381_(SOURCES, tag.m_128469_("Sources"));
        expires = tag.m_128454_("Expires");
        f_19804_.m_135381_(FLYING, tag.m_128471_("Flying"));
        health = tag.m_128457_("Health");
        // origin is not saved, so after a reload the 24-block range of a thrown boulder is
        // measured from where it was loaded.
        origin = m_20182_();
    }

    @Override public void m_142687_(RemovalReason reason) {
        // Reports the cast as resolved only once: skipped if the entity is already removed, on the
        // client, or when the owner is offline.
        if (!m_213877_() && !m_9236_().f_46443_ && owner != null && m_9236_().m_46003_(owner) instanceof ServerPlayer player) HitCooldowns.resolved(player, castId);
        super.m_142687_(reason);
    }

    @Override public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
