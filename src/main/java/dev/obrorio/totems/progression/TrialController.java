/*
 * Runs a timed, three-wave combat trial for one player at an altar position, with active trials
 * kept in a static map keyed by player UUID. start checks a per-player reset tick stored in
 * persistent data, creates the trial and spawns wave one. On each server tick, the tick handler
 * ends the trial on death, a level change, timeout or a long absence, prunes defenders that are
 * gone, and then spawns the next wave or records a win. Each defender carries its owner's UUID and
 * an expiry in its own persistent data, so the per-entity handler can retarget it, pull it back
 * toward the altar, or remove it once its trial is over. finish despawns tracked defenders, drops
 * the map entry, restarts the reset tick and, on a win, raises the per-type completion count.
 */
package dev.obrorio.totems.progression;

import dev.obrorio.totems.registry.ModEntities;
import dev.obrorio.totems.state.TotemType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingConversionEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "zambesitotems")
public final class TrialController {
    /**
     * Holds at most one trial per player, since start refuses a second. Entries are removed by
     * finish, or by the tick handler when the player can no longer be found.
     */
    private static final Map<UUID, Trial> TRIALS = new HashMap<>();

    /**
     * level, altar, type and start are fixed from the player and altar at construction. wave
     * counts the waves spawned so far, and mobs holds the UUIDs of the current wave's defenders.
     */
    private static class Trial {
        ServerLevel level;
        BlockPos altar;
        TotemType type;
        int wave;
        long start;
        /**
         * Tick at which the player was first seen beyond the arena radius; 0 means the player is
         * currently inside.
         */
        long outside;
        final Set<UUID> mobs = new HashSet<>();

        Trial(ServerPlayer p, BlockPos pos, TotemType type) {
            this.level = p.m_284548_();
            this.altar = pos.m_7949_();
            this.type = type;
            this.start = level.m_46467_();
        }
    }

    /**
     * Begins a trial unless one is already running for this player or the stored reset tick is
     * still ahead of now.
     */
    public static void start(ServerPlayer p, BlockPos altar, TotemType type) {
        if (TRIALS.containsKey(p.m_20148_())) {
            ProgressionEvents.message(p, "Your trial is already running.");
            return;
        }
        long now = p.m_9236_().m_46467_();
        if (p.getPersistentData().m_128454_("TotemTrialReset") > now) {
            ProgressionEvents.message(p, "The altar needs time to reset (up to 60 seconds).");
            return;
        }
        // Sets 1200 ticks of reset time, which the message above calls up to 60 seconds; finish
        // later overwrites this with its own end tick plus 1200.
        p.getPersistentData().m_128356_("TotemTrialReset", now + 1200L);

        Trial trial = new Trial(p, altar, type);
        TRIALS.put(p.m_20148_(), trial);
        wave(p, trial);
    }

    /**
     * Spawns the next wave around the altar and returns whether it was fully spawned; a shortfall
     * ends the trial as a loss. Both callers ignore the returned value.
     */
    private static boolean wave(ServerPlayer p, Trial t) {
        t.wave++;
        // Wave n needs n + 1 defenders, so waves 1 to 3 need 2, 3 and 4.
        int count = t.wave + 1;
        int spawned = 0;

        // Candidate spots spiral around the altar by the golden angle
        for (int tries = 0; tries < 40 && spawned < count; tries++) {
            double angle = tries * 2.399963D;
            // The distance cycles through 2, 3 and 4 with tries. For example, try 4 uses an angle
            // of about 9.6 radians and a distance of 3. The int cast truncates toward zero, so
            // nearby tries can land on the same column.
            int x = t.altar.m_123341_() + (int) (Math.cos(angle) * (2 + tries % 3));
            int z = t.altar.m_123343_() + (int) (Math.sin(angle) * (2 + tries % 3));
            BlockPos pos = new BlockPos(x, t.altar.m_123342_() + 1, z);

            if (!t.level.m_46805_(pos)) {
                continue;
            }

            // Scans from six below to six above the candidate and uses the first height where the
            // block beneath and the two blocks at and above pass the level checks. The break after
            // a spawn stops the scan, while a rejected mob moves the scan on to the next height.
            for (int dy = -6; dy <= 6; dy++) {
                BlockPos at = pos.m_7918_(0, dy, 0);
                if (t.level.m_8055_(at.m_7495_()).m_280296_()
                        && t.level.m_46859_(at)
                        && t.level.m_46859_(at.m_7494_())) {

                    Zombie mob = t.type == TotemType.EARTH
                            ? ModEntities.GUARDIAN.get().m_20615_(t.level)
                            : EntityType.f_20501_.m_20615_(t.level);

                    if (mob == null) {
                        continue;
                    }

                    mob.m_7678_(at.m_123341_() + 0.5D, at.m_123342_(), at.m_123343_() + 0.5D, 0.0F, 0.0F);
                    // If this check fails, the next height is tried; that mob is never added to
                    // the level or tracked.
                    if (!t.level.m_45786_(mob)) {
                        continue;
                    }

                    mob.m_6863_(false);
                    mob.m_21530_();
                    mob.m_6710_(p);
                    mob.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 6000, 0, false, false));
                    // Tags read by ownedMob and by TrialSafety.preventConversion. The owner UUID
                    // links the entity back to TRIALS, and the expiry equals the trial's 6000-tick
                    // limit from start, matching the effect duration above.
                    mob.getPersistentData().m_128362_("TotemTrialOwner", p.m_20148_());
                    mob.getPersistentData().m_128356_("TotemTrialExpiry", t.start + 6000L);
                    t.level.m_7967_(mob);
                    // Only tracked UUIDs are despawned by finish and counted by the tick handler.
                    t.mobs.add(mob.m_20148_());
                    spawned++;
                    break;
                }
            }
        }

        // If fewer than count defenders spawn within 40 tries, the trial ends as a loss, and
        // finish also removes the defenders already spawned this wave.
        if (spawned < count) {
            finish(p, t, false);
            return false;
        }

        ProgressionEvents.message(p, "Trial wave " + t.wave + " / 3: " + count + " defenders.");
        return true;
    }

    /**
     * Despawns any tracked defender still found in the level, removes the map entry and sets the
     * reset tick to the current tick plus 1200. Only a win raises the per-type completion count.
     */
    private static void finish(ServerPlayer p, Trial t, boolean won) {
        for (UUID id : t.mobs) {
            Entity mob = t.level.m_8791_(id);
            if (mob != null) {
                mob.m_146870_();
            }
        }

        TRIALS.remove(p.m_20148_());
        p.getPersistentData().m_128356_("TotemTrialReset", t.level.m_46467_() + 1200L);

        if (!won) {
            ProgressionEvents.message(p, "Trial ended. Return after the altar resets.");
            return;
        }

        String key = "TotemTrials" + t.type.name();
        // The key is per totem type; for example, the first EARTH win stores 1 under
        // TotemTrialsEARTH and the second stores 2.
        int count = p.getPersistentData().m_128451_(key) + 1;
        p.getPersistentData().m_128405_(key, count);

        // Mastery is set from the second EARTH win onward, and the flag and message repeat on
        // every later EARTH win.
        if (t.type == TotemType.EARTH && count >= 2) {
            p.getPersistentData().m_128379_("TotemMasteryEARTH", true);
            ProgressionEvents.message(p, "Citadel is unlocked.");
        }

        ProgressionEvents.message(p, "Trial complete. Open your totem guide to see your progress.");
    }

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        // Acts once per server tick, in the END phase only.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        // Iterates a copy because finish and the offline branch remove entries from TRIALS during
        // the loop.
        for (Map.Entry<UUID, Trial> entry : new ArrayList<>(TRIALS.entrySet())) {
            Trial t = entry.getValue();
            ServerPlayer p = t.level.m_7654_().m_6846_().m_11259_(entry.getKey());

            // When the player is not found, the defenders are despawned and the entry is dropped
            // directly rather than through finish, so no message is sent and the reset tick is not
            // rewritten.
            if (p == null) {
                for (UUID id : t.mobs) {
                    Entity mob = t.level.m_8791_(id);
                    if (mob != null) {
                        mob.m_146870_();
                    }
                }
                TRIALS.remove(entry.getKey());
                continue;
            }

            long now = t.level.m_46467_();
            // The trial is lost when the player is dead, is in another level, or 6000 ticks have
            // passed since start.
            if (!p.m_6084_() || p.m_284548_() != t.level || now - t.start >= 6000L) {
                finish(p, t, false);
                continue;
            }

            // The player may stay outside the arena for a short grace period
            if (p.m_20275_(t.altar.m_123341_(), t.altar.m_123342_(), t.altar.m_123343_()) > 1024.0D) {
                // 1024 is 32 squared. The first tick outside stamps outside, and 200 ticks counted
                // from that stamp end the trial; being back inside clears the stamp below.
                if (t.outside == 0L) {
                    t.outside = now;
                }
                if (now - t.outside >= 200L) {
                    finish(p, t, false);
                }
                continue;
            }
            t.outside = 0L;

            // Drops UUIDs whose entity is missing, no longer alive or flagged by the last check,
            // so the wave counts as cleared however each defender left.
            t.mobs.removeIf(id -> {
                Entity entity = t.level.m_8791_(id);
                return entity == null || !entity.m_6084_() || entity.m_213877_();
            });

            // An empty set after wave 3 is a win. After waves 1 and 2 it starts the next wave,
            // which may itself end the trial if too few defenders spawn.
            if (t.mobs.isEmpty()) {
                if (t.wave == 3) {
                    finish(p, t, true);
                } else {
                    wave(p, t);
                }
            }
        }
    }

    /**
     * Delegates to TrialSafety, which cancels conversion for entities tagged with a trial owner.
     */
    @SubscribeEvent
    public static void conversion(LivingConversionEvent.Pre event) {
        TrialSafety.preventConversion(event);
    }

    /**
     * Called for every living entity tick; it returns early when the level's flag is set or the
     * owner tag is absent.
     */
    @SubscribeEvent
    public static void ownedMob(LivingEvent.LivingTickEvent event) {
        LivingEntity mob = event.getEntity();
        if (mob.m_9236_().f_46443_ || !mob.getPersistentData().m_128403_("TotemTrialOwner")) {
            return;
        }

        UUID owner = mob.getPersistentData().m_128342_("TotemTrialOwner");
        Trial t = TRIALS.get(owner);
        // A defender removes itself once its trial is gone or its expiry tick has passed. This
        // also clears tagged entities that finish could not look up when it ran.
        if (t == null || mob.m_9236_().m_46467_() > mob.getPersistentData().m_128454_("TotemTrialExpiry")) {
            mob.m_146870_();
            return;
        }

        ServerPlayer p = t.level.m_7654_().m_6846_().m_11259_(owner);
        // Retargets the owner on every tick while the owner is online.
        if (mob instanceof Mob ai && p != null) {
            ai.m_6710_(p);
        }

        // Mobs that stray too far are pulled back next to the altar
        if (mob.m_20275_(t.altar.m_123341_(), t.altar.m_123342_(), t.altar.m_123343_()) > 576.0D
                && mob instanceof Mob ai) {
            // 576 is 24 squared. If no return spot is found, the whole trial ends as a loss when
            // the owner is online; otherwise only this mob is removed.
            Optional<Vec3> safe = TrialSafety.returnPosition(t.level, ai, t.altar);
            if (safe.isPresent()) {
                Vec3 pos = safe.get();
                mob.m_6021_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
            } else if (p != null) {
                finish(p, t, false);
            } else {
                mob.m_146870_();
            }
        }
    }
}
