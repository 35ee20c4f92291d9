/*
 * Runs one orbiting stone pebble of an earth-totem cast. It circles its caster until launched,
 * then flies as a projectile until it hits something or runs out. configure must run first: it
 * ties the pebble to a player and a cast id from HitCooldowns, and each later tick checks that
 * cast. launch switches the synced FLYING flag, and tick then stops re-placing the pebble on its
 * orbit and starts sweeping its path instead. All game logic runs on the server. Clients get the
 * synced caster id, index and birth time, which orbit uses to place the pebble.
 */
package dev.obrorio.totems.entity;

import dev.obrorio.totems.audio.AbilityAudio;
import dev.obrorio.totems.audio.AbilityCue;
import dev.obrorio.totems.item.TotemItem;
import dev.obrorio.totems.state.Action;
import dev.obrorio.totems.state.EquipmentResolver;
import dev.obrorio.totems.state.HitCooldowns;
import dev.obrorio.totems.state.Targeting;
import dev.obrorio.totems.state.TotemService;
import dev.obrorio.totems.state.TotemType;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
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
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public final class PebbleEntity extends Entity {
    /**
     * Synced block state that sets how the pebble looks and which block particles impact spawns.
     */
    private static final EntityDataAccessor<BlockState> MATERIAL = SynchedEntityData.m_135353_(
            PebbleEntity.class, EntityDataSerializers.f_135034_);
    public BlockState material() { return f_19804_.m_135370_(MATERIAL); }
    public void material(final BlockState value) { f_19804_.m_135381_(MATERIAL, value); }
    private static final EntityDataAccessor<Integer> CASTER = SynchedEntityData.m_135353_(PebbleEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> INDEX = SynchedEntityData.m_135353_(PebbleEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> FLYING = SynchedEntityData.m_135353_(PebbleEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Long> BIRTH = SynchedEntityData.m_135353_(PebbleEntity.class, EntityDataSerializers.f_244073_);

    /**
     * Owner UUID used to look the player up again each tick; without an owner the pebble removes
     * itself on its next server tick.
     */
    public UUID owner;
    /**
     * castId comes from HitCooldowns.attach and is passed back on every retain, projectile and
     * resolved call; homingTarget is set only by a radial launch.
     */
    private UUID castId, homingTarget;
    private long expires;
    /**
     * Launch point, used to cap flight at 24 blocks (576 squared).
     */
    private Vec3 origin = Vec3.f_82478_;

    public PebbleEntity(final EntityType<? extends PebbleEntity> type, final Level level) { super(type, level); }
    protected void m_8097_() {
        // CASTER starts at -1 so orbit finds no caster and falls back to the pebble's own position
        // until configure sets one.
        f_19804_.m_135372_(MATERIAL, Blocks.f_50069_.m_49966_()); f_19804_.m_135372_(CASTER, -1); f_19804_.m_135372_(INDEX, 0);
        f_19804_.m_135372_(FLYING, false); f_19804_.m_135372_(BIRTH, 0L);
    }
    public void configure(final ServerPlayer player, final int index) {
        owner = player.m_20148_(); castId = HitCooldowns.attach(player, TotemType.EARTH, Action.SECONDARY);
        f_19804_.m_135381_(CASTER, player.m_19879_()); f_19804_.m_135381_(INDEX, index);
        // expires is checked only while flying, and launch replaces it with a shorter flight
        // lifetime.
        f_19804_.m_135381_(BIRTH, m_9236_().m_46467_()); expires = m_9236_().m_46467_() + 240;
        m_146884_(orbit(0));
    }
    public boolean flying() { return f_19804_.m_135370_(FLYING); }
    public int index() { return f_19804_.m_135370_(INDEX); }
    public int casterId() { return f_19804_.m_135370_(CASTER); }
    /**
     * Four size steps by index, e.g. index 5 gives 5 % 4 = 1, so 0.16 + 0.025 = 0.185.
     */
    public float size() { return 0.16F + (index() % 4) * 0.025F; }
    /**
     * Derives the position from game time and the synced caster, so client and server agree
     * without sending positions every tick.
     */
    public Vec3 orbit(final float partialTick) {
        final Entity caster = m_9236_().m_6815_(f_19804_.m_135370_(CASTER)); if (caster == null) return m_20318_(partialTick);
        final double age = m_9236_().m_46467_() + partialTick - f_19804_.m_135370_(BIRTH);
        // Twelve slots 30 degrees apart, with each further ring of 12 offset by 15 degrees; index
        // 13 starts at PI/6 + PI/12 = PI/4 and drifts 0.035 rad per tick.
        final double angle = (index() % 12) * Math.PI / 6 + age * 0.035 + (index() / 12) * Math.PI / 12;
        // rises from below into its orbit over the first 12 ticks
        final double launch = Math.min(1.0, Math.max(0.0, age / 12.0));
        // Index 13 gives 1.35 + 0.16 * 1 + 0.18 * 0 = 1.51 blocks; its height is 0.85 + 0.32 +
        // 0.38 = 1.55 once risen, but 0.45 at age 0 because of the -1.10 launch term.
        final double radius = 1.35 + 0.16 * (index() % 3) + 0.18 * (index() / 24);
        return caster.m_20318_(partialTick).m_82520_(Math.cos(angle)*radius,
                0.85 + (index()%3) * 0.32 + (index()/12)*0.38 - 1.10 * (1 - launch), Math.sin(angle)*radius);
    }
    public void launch(final ServerPlayer player, final boolean radial) {
        // If the cast cannot be retained, the pebble is removed instead of fired.
        if (!HitCooldowns.retain(player, castId, 80)) { m_146870_(); return; }
        final Vec3 held = orbit(0);
        // Raises the start to at least 0.85 above the player's feet, so a pebble still rising from
        // below fires from body height.
        final Vec3 source = new Vec3(held.f_82479_, Math.max(held.f_82480_, player.m_20186_() + 0.85), held.f_82481_);
        Vec3 direction;
        if (radial) {
            // Candidates are hostile mobs within 16 blocks (256 squared) that the player can see;
            // sorting by distance and then entity id gives each pebble the same ordering.
            final List<LivingEntity> candidates = m_9236_().m_6443_(LivingEntity.class, player.m_20191_().m_82400_(16),
                    e -> e instanceof Mob && Targeting.hostile(player, e) && e.m_20280_(player) <= 256 && player.m_142582_(e))
                    .stream().sorted(Comparator.comparingDouble((final LivingEntity e) -> e.m_20280_(player)).thenComparingInt(Entity::m_19879_)).toList();
            // floorMod spreads pebbles over targets, e.g. index 4 with 3 candidates aims at the
            // second nearest; with none, the pebble flies flat outward from the player, tilted up
            // slightly and renormalized.
            if (!candidates.isEmpty()) { final LivingEntity target = candidates.get(Math.floorMod(index(), candidates.size()));
                homingTarget = target.m_20148_(); direction = target.m_20191_().m_82399_().m_82546_(source).m_82541_();
            } else direction = source.m_82546_(player.m_20182_()).m_82542_(1, 0, 1).m_82541_().m_82520_(0, 0.09, 0).m_82541_();
        } else {
            // Casts a 24-block ray from the eye; the aim point is the first block hit or the ray's
            // end, replaced by any eligible entity box the ray crosses closer than that.
            final Vec3 eye = player.m_146892_(), end = eye.m_82549_(player.m_20154_().m_82490_(24));
            final BlockHitResult block = m_9236_().m_45547_(new ClipContext(eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
            Vec3 aim = block.m_6662_() == HitResult.Type.MISS ? end : block.m_82450_();
            double min = eye.m_82557_(aim);
            for (final LivingEntity target : m_9236_().m_6443_(LivingEntity.class, new AABB(eye, end).m_82400_(1),
                    e -> Targeting.eligible(player, e))) {
                final Optional<Vec3> hit = target.m_20191_().m_82400_(0.1).m_82371_(eye, end);
                if (hit.isPresent() && eye.m_82557_(hit.get()) < min) { aim = hit.get(); min = eye.m_82557_(aim); }
            }
            // Aims from the pebble's own position to the point the player looks at, so pebbles
            // around the player converge.
            direction = aim.m_82546_(source).m_82541_();
        }
        m_146884_(source); origin = source; f_19804_.m_135381_(FLYING, true);
        // Speed is 1.3 blocks per tick for 50 ticks radial or 20 ticks aimed.
        m_20256_(direction.m_82490_(1.3)); expires = m_9236_().m_46467_() + (radial ? 50 : 20);
        AbilityAudio.play(player, AbilityCue.PEBBLE_SHOT, source);
        // Marks the entity so the new motion is sent to clients at once.
        f_19864_ = true;
    }
    /**
     * Vanilla collision is off both ways; tick does its own hit detection.
     */
    public boolean m_5829_() { return false; } public boolean m_7337_(final Entity other) { return false; }
    public void m_8119_() {
        // Everything below is server-only.
        super.m_8119_(); if (m_9236_().f_46443_) return; final Player player = owner == null ? null : m_9236_().m_46003_(owner);
        // Removed if the owner is offline or dead, or a flying pebble has passed expires.
        if (!(player instanceof ServerPlayer serverPlayer) || !player.m_6084_() || (flying() && m_9236_().m_46467_() >= expires)) { m_146870_(); return; }
        // While orbiting, the cast must be retained every tick.
        if (!flying() && !HitCooldowns.retain(serverPlayer, castId, 40)) { m_146870_(); return; }
        // Re-syncs the caster id from the live player so clients orbit the current entity.
        if (HitCooldowns.projectile(serverPlayer, castId) == null) { m_146870_(); return; } if (!flying()) { f_19804_.m_135381_(CASTER, serverPlayer.m_19879_());
            // Orbiting stops when the equipped totem is inactive or the player's runtime type is
            // no longer earth.
            final ItemStack stack = EquipmentResolver.resolve(serverPlayer); if (!TotemItem.active(stack) || TotemService.runtime(serverPlayer).type != TotemType.EARTH) { m_146870_(); return; }
            // An orbiting pebble only snaps to its orbit point and skips the flight code.
            m_146884_(orbit(0)); return; }
        // Homing continues only while the target stays a visible hostile mob within 24 blocks;
        // otherwise homingTarget is cleared and the pebble flies straight on.
        if (homingTarget != null) { final Entity raw = ((ServerLevel) m_9236_()).m_8791_(homingTarget);
            if (raw instanceof LivingEntity target && target instanceof Mob && Targeting.hostile(serverPlayer, target) && serverPlayer.m_142582_(target) && m_20182_().m_82557_(target.m_20182_()) <= 576) {
                // Blends 28% toward the target each tick, then rescales to 1.3, so the pebble
                // turns gradually without speeding up.
                final Vec3 desired = target.m_20191_().m_82399_().m_82546_(m_20182_()).m_82541_().m_82490_(1.3); m_20256_(m_20184_().m_165921_(desired, 0.28).m_82541_().m_82490_(1.3));
                f_19864_ = true;
            } else homingTarget = null; }
        // Sweeps only this tick's movement segment.
        final Vec3 from = m_20182_(), to = from.m_82549_(m_20184_()); final BlockHitResult block = m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        // An entity counts only if its clip point is nearer than the block hit, and the nearest
        // such entity wins.
        double limit = block.m_6662_() == HitResult.Type.MISS ? Double.MAX_VALUE : from.m_82557_(block.m_82450_()); LivingEntity hit = null;
        for (final LivingEntity target : m_9236_().m_6443_(LivingEntity.class, new AABB(from, to).m_82400_(0.35), e -> Targeting.eligible(serverPlayer, e))) {
            final Optional<Vec3> clip = target.m_20191_().m_82400_(0.1).m_82371_(from, to); if (clip.isPresent() && from.m_82557_(clip.get()) < limit) { limit = from.m_82557_(clip.get()); hit = target; }
        }
        // Damage scale is 1 when earth is mastered, else 0.75; knockback pushes along the pebble's
        // travel, and impact happens even when the damage call returns false.
        if (hit != null) { if (HitCooldowns.projectileDamage(serverPlayer, HitCooldowns.projectile(serverPlayer, castId), this, hit, TotemService.mastered(serverPlayer, TotemType.EARTH) ? 1 : .75F)) { hit.m_147240_(.3, -m_20184_().f_82479_, -m_20184_().f_82481_); hit.f_19864_ = true; } impact(hit.m_20182_().m_82520_(0, .6, 0)); return; }
        if (block.m_6662_() != HitResult.Type.MISS) { impact(block.m_82450_()); return; }
        // Moves on to the segment end, or is removed past 24 blocks from origin.
        if (origin.m_82557_(to) > 576) m_146870_(); else m_146884_(to);
    }
    /**
     * Plays the impact cue for the owner, sends 7 particles of the pebble's material, then removes
     * it.
     */
    private void impact(final Vec3 point) {
        if (owner != null && m_9236_().m_46003_(owner) instanceof ServerPlayer player) AbilityAudio.play(player, AbilityCue.PEBBLE_IMPACT, point);
        if (m_9236_() instanceof ServerLevel s) s.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, material()), point.f_82479_, point.f_82480_, point.f_82481_, 7, .12, .12, .12, .02);
        m_146870_();
    }
    /**
     * Optional UUIDs are written only when set; reading leaves them null when absent.
     */
    protected void m_7380_(final CompoundTag tag) { tag.m_128365_("Material", NbtUtils.m_129202_(material())); if (homingTarget != null) tag.m_128362_("HomingTarget", homingTarget); if (castId != null) tag.m_128362_("Cast", castId);
        if (owner != null) tag.m_128362_("Owner", owner);
        tag.m_128405_("Caster", f_19804_.m_135370_(CASTER)); tag.m_128405_("Index", index()); tag.m_128356_("Birth", f_19804_.m_135370_(BIRTH));
        tag.m_128356_("Expires", expires); tag.m_128379_("Flying", flying());
        tag.m_128347_("OX", origin.f_82479_); tag.m_128347_("OY", origin.f_82480_); tag.m_128347_("OZ", origin.f_82481_); }
    /**
     * Material is resolved through the level's block registry; missing numeric keys read back as 0
     * or false.
     */
    protected void m_7378_(final CompoundTag tag) { if (tag.m_128441_("Material")) material(NbtUtils.m_247651_(m_9236_().m_246945_(Registries.f_256747_), tag.m_128469_("Material")));
        if (tag.m_128403_("HomingTarget")) homingTarget = tag.m_128342_("HomingTarget"); if (tag.m_128403_("Cast")) castId = tag.m_128342_("Cast");
        if (tag.m_128403_("Owner")) owner = tag.m_128342_("Owner");
        f_19804_.m_135381_(CASTER, tag.m_128451_("Caster")); f_19804_.m_135381_(INDEX, tag.m_128451_("Index")); f_19804_.m_135381_(BIRTH, tag.m_128454_("Birth"));
        f_19804_.m_135381_(FLYING, tag.m_128471_("Flying")); expires = tag.m_128454_("Expires"); origin = new Vec3(tag.m_128459_("OX"), tag.m_128459_("OY"), tag.m_128459_("OZ")); }
    /**
     * Reports the cast as resolved only once, on the first server-side removal while the owner is
     * online, before the superclass marks it removed.
     */
    public void m_142687_(final Entity.RemovalReason reason) { if (!m_213877_() && !m_9236_().f_46443_ && owner != null && m_9236_().m_46003_(owner) instanceof ServerPlayer player) HitCooldowns.resolved(player, castId); super.m_142687_(reason); }
    /**
     * Uses Forge's spawn packet so a modded entity type appears on clients.
     */
    public Packet<ClientGamePacketListener> m_5654_() { return NetworkHooks.getEntitySpawningPacket(this); }
}
