/*
 * Pins living entities in place on behalf of one or more owners, each of whom must keep renewing a
 * short-lived hold through hold. A weak map ties every held entity to a Lock that remembers its
 * flags, any earlier f_19597_ effect and the pose to pin. The living tick and server tick handlers
 * re-apply that pose while the lock is frozen, and the server tick also drops expired owners and
 * restores entities left with none. While an entity is frozen, its attacks, interactions and item
 * use are cancelled. Flags are mirrored into persistent data so joined can undo a freeze that
 * outlived the map, and stopping restores every held entity.
 */
package dev.obrorio.totems.earth;

import dev.obrorio.totems.network.TotemNetwork;
import dev.obrorio.totems.water.WaterEnvelop;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = "zambesitotems")
public final class RootRestraints {
    /**
     * Weak keys let an entity that is no longer referenced elsewhere drop out of the map without a
     * restore; the explicit restore paths are release, the server tick and stopping.
     */
    private static final Map<LivingEntity, Lock> LOCKS =
            new WeakHashMap<>();

    /**
     * Per-entity state: owner expiry ticks plus the values needed to put the entity back as it was
     * when the lock was first created.
     */
    private static final class Lock {
        /**
         * Maps each owner to the tick at which its hold stops counting; a lock with no entries
         * left is restored and removed.
         */
        final Map<UUID, Long> owners = new HashMap<>();
        final boolean noAi;
        final boolean noGravity;
        final MobEffectInstance previous;
        final long previousEnd;
        Vec3 anchor;
        float yaw;
        float pitch;
        float head;
        float body;
        boolean frozen;

        /**
         * Flag values and the earlier f_19597_ effect are read only here, so a later unfreeze or
         * restore puts back these first-seen values, not ones set between holds. previousEnd turns
         * the effect's remaining duration into an absolute tick: 200 ticks left at time 1000 gives
         * 1200.
         */
        Lock(LivingEntity e) {
            noAi = e instanceof Mob m && m.m_21525_();
            noGravity = e.m_20068_();
            MobEffectInstance effect = e.m_21124_(MobEffects.f_19597_);
            previous = effect == null ? null
                    : new MobEffectInstance(effect);
            previousEnd = e.m_9236_().m_46467_()
                    + (previous == null
                    ? 0 : previous.m_19557_());
            capture(e);
        }

        void capture(LivingEntity e) {
            anchor = e.m_20182_();
            yaw = e.m_146908_();
            pitch = e.m_146909_();
            head = e.f_20885_;
            body = e.f_20883_;
        }
    }

    /**
     * Renews the owner's hold and switches the freeze on or off. Called at time 100, it sets
     * expiry 103; frozen needs an expiry greater than the current time and the server tick drops
     * entries at their expiry, so the hold counts through time 102 unless renewed.
     */
    public static void hold(LivingEntity e, UUID owner, boolean freeze) {
        if (WaterEnvelop.owns(e))
            return;
        Lock lock = LOCKS.computeIfAbsent(e, Lock::new);
        // Each owner's hold lapses unless renewed within a few ticks.
        lock.owners.put(owner,
                e.m_9236_().m_46467_() + 3);
        // Only on the transition into freezing: the anchor is re-captured so the entity is pinned
        // where it stands now, and the original flags go into persistent data so joined can put
        // them back if the entity reloads while still marked.
        if (freeze && !lock.frozen) {
            lock.capture(e);
            CompoundTag tag =
                    e.getPersistentData();
            tag.m_128379_("TotemRootSaved", true);
            tag.m_128379_("TotemRootAI", lock.noAi);
            tag.m_128379_("TotemRootGravity",
                    lock.noGravity);
        }
        // Leaving the frozen state restores the saved flags before frozen is cleared; restoreFlags
        // also removes the persistent marker.
        if (!freeze && lock.frozen)
            restoreFlags(e, lock);
        lock.frozen = freeze;
        // Applied on every frozen call, not only the first, so flags changed elsewhere are forced
        // back on each renewal and the entity snaps to the anchor at once instead of waiting for
        // the next tick.
        if (freeze) {
            if (e instanceof Mob m)
                m.m_21557_(true);
            e.m_20242_(true);
            clamp(e, lock);
        }
    }

    /**
     * True only for a living entity on a non-client-side level whose lock is frozen and has at
     * least one owner whose expiry is still ahead of the level time; anything else, including
     * null, gives false.
     */
    public static boolean frozen(Entity e) {
        if (e instanceof LivingEntity living
                && !e.m_9236_().f_46443_) {
            Lock lock = LOCKS.get(living);
            return lock != null && lock.frozen
                    && lock.owners.values().stream().anyMatch(
                    end -> end > e.m_9236_()
                            .m_46467_());
        }
        return false;
    }

    /**
     * Does nothing for entities without a lock. Otherwise it sends the lock's anchor, pose and
     * frozen state, along with the caster's and target's numeric ids, to the caster and to players
     * tracking the caster.
     */
    public static void sync(ServerPlayer caster, LivingEntity e) {
        Lock lock = LOCKS.get(e);
        if (lock == null) return;
        TotemNetwork.CHANNEL.send(PacketDistributor
                        .TRACKING_ENTITY_AND_SELF
                        .with(() -> caster),
                new TotemNetwork.RootControl(
                        caster.m_19879_(), e.m_19879_(),
                        lock.anchor, lock.yaw,
                        lock.pitch, lock.head,
                        lock.body, lock.frozen,
                        10));
    }

    /**
     * changed compares the current pose with the anchor before it is overwritten: a squared
     * distance above 0.0004 means more than 0.02 blocks of drift, or yaw or pitch is off by more
     * than 0.05. Both current and previous rotation fields are written so there is no difference
     * between ticks to interpolate, and velocity is zeroed so nothing carries into the next tick.
     */
    private static void clamp(LivingEntity e,
                              Lock lock) {
        boolean changed = e.m_20182_().m_82557_(
                lock.anchor) > 0.0004
                || Math.abs(e.m_146908_() - lock.yaw) > 0.05
                || Math.abs(e.m_146909_() - lock.pitch)
                > 0.05;
        e.m_6034_(lock.anchor.f_82479_, lock.anchor.f_82480_,
                lock.anchor.f_82481_);
        e.m_20256_(Vec3.f_82478_);
        e.m_146922_(lock.yaw);
        e.m_146926_(lock.pitch);
        e.f_20885_ = lock.head;
        e.f_20883_ = lock.body;
        e.f_19859_ = lock.yaw;
        e.f_19860_ = lock.pitch;
        e.f_20886_ = lock.head;
        e.f_20884_ = lock.body;
        e.f_19789_ = 0.0F;
        // Players also get a position update through f_8906_, but only when they drifted, so a
        // tick with no drift sends nothing.
        if (changed && e instanceof ServerPlayer p) {
            p.f_8906_.m_9774_(lock.anchor.f_82479_,
                    lock.anchor.f_82480_, lock.anchor.f_82481_,
                    lock.yaw, lock.pitch);
        }
    }

    /**
     * Puts back the flag values captured in the Lock and removes the persistent marker so joined
     * will not apply them again.
     */
    private static void restoreFlags(
            LivingEntity e, Lock lock) {
        if (e instanceof Mob m)
            m.m_21557_(lock.noAi);
        e.m_20242_(lock.noGravity);
        e.getPersistentData()
                .m_128473_("TotemRootSaved");
    }

    /**
     * Removes the f_19597_ effect only when it has amplifier 4 and at most 25 ticks left; other
     * instances stay. After removal, the earlier effect returns for whatever of its time is left,
     * with its original amplifier and flags. For example, previousEnd 1200 at time 1150 gives 50
     * ticks, and nothing is re-added once previousEnd has passed.
     */
    private static void restore(LivingEntity e,
                                Lock lock) {
        if (lock.frozen)
            restoreFlags(e, lock);
        MobEffectInstance current =
                e.m_21124_(MobEffects.f_19597_);
        if (current != null
                && current.m_19564_() == 4
                && current.m_19557_() <= 25) {
            e.m_21195_(
                    MobEffects.f_19597_);
            if (lock.previous != null
                    && lock.previousEnd > e.m_9236_()
                    .m_46467_())
                e.m_7292_(new MobEffectInstance(
                        MobEffects.f_19597_,
                        (int)(lock.previousEnd
                                - e.m_9236_()
                                .m_46467_()),
                        lock.previous.m_19564_(),
                        lock.previous.m_19571_(),
                        lock.previous.m_19572_(),
                        lock.previous.m_19575_()));
        }
    }

    /**
     * Removes the owner from every lock in one pass; locks left with no owners are restored and
     * dropped, while locks still held by others keep their state.
     */
    public static void release(UUID owner) {
        LOCKS.entrySet().removeIf(entry -> {
            entry.getValue().owners.remove(owner);
            if (!entry.getValue().owners.isEmpty())
                return false;
            restore(entry.getKey(), entry.getValue());
            return true;
        });
    }

    /**
     * Re-applies the anchor during the entity's own tick, as well as at the end of the server
     * tick.
     */
    @SubscribeEvent
    public static void living(
            LivingEvent.LivingTickEvent event) {
        LivingEntity e = event.getEntity();
        if (!e.m_9236_().f_46443_ && frozen(e))
            clamp(e, LOCKS.get(e));
    }

    /**
     * At the end of each server tick, drops owners whose expiry has been reached, restores and
     * removes locks whose entity is m_213877_ or has no owners left, and re-clamps the rest while
     * frozen.
     */
    @SubscribeEvent
    public static void tick(
            TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END)
            return;
        LOCKS.entrySet().removeIf(entry -> {
            LivingEntity e = entry.getKey();
            Lock lock = entry.getValue();
            lock.owners.values().removeIf(
                    end -> end <= e.m_9236_()
                            .m_46467_());
            if (e.m_213877_()
                    || lock.owners.isEmpty()) {
                restore(e, lock);
                return true;
            }
            if (lock.frozen)
                clamp(e, lock);
            return false;
        });
    }

    /**
     * Cancels damage whose source entity is frozen; a source without an entity passes null to
     * frozen and is let through.
     */
    @SubscribeEvent
    public static void attack(
            LivingAttackEvent event) {
        if (frozen(event.getSource().m_7639_()))
            event.setCanceled(true);
    }

    @SubscribeEvent
    public static void playerAttack(
            AttackEntityEvent event) {
        if (frozen(event.getEntity()))
            event.setCanceled(true);
    }

    /**
     * Only cancelable interaction subtypes are cancelled, since Forge throws when setCanceled is
     * called on a non-cancelable event.
     */
    @SubscribeEvent
    public static void interact(
            PlayerInteractEvent event) {
        if (event.isCancelable()
                && frozen(event.getEntity()))
            event.setCanceled(true);
    }

    @SubscribeEvent
    public static void use(
            LivingEntityUseItemEvent.Start event) {
        if (frozen(event.getEntity()))
            event.setCanceled(true);
    }

    /**
     * When a living entity enters a non-client-side level with the marker still set, a freeze was
     * never undone through restoreFlags, so the stored flags are applied and the marker cleared.
     */
    @SubscribeEvent
    public static void joined(
            EntityJoinLevelEvent event) {
        if (!event.getLevel().f_46443_
                && event.getEntity()
                instanceof LivingEntity e) {
            CompoundTag tag =
                    e.getPersistentData();
            if (tag.m_128471_("TotemRootSaved")) {
                if (e instanceof Mob m)
                    m.m_21557_(tag.m_128471_(
                            "TotemRootAI"));
                e.m_20242_(tag.m_128471_(
                        "TotemRootGravity"));
                tag.m_128473_("TotemRootSaved");
            }
        }
    }

    /**
     * Restores every held entity before the map is cleared, so flags and effects are not left in
     * their held state once the server stops.
     */
    @SubscribeEvent
    public static void stopping(
            ServerStoppingEvent event) {
        LOCKS.forEach(RootRestraints::restore);
        LOCKS.clear();
    }
}
