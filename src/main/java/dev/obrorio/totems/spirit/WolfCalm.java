/*
 * Keeps calmed mobs from targeting or attacking for as long as at least one caster's hold on them
 * is unexpired. hold records a caster's end value per mob, clears the mob's target and stops its
 * navigation. Each server tick drops the expired owners, and when none remain it removes the mob's
 * entry and tries to give back the target remembered at the first hold. release drops one player's
 * holds on every mob. All of this state lives in one weak-keyed static map that is cleared when
 * the server stops.
 */
package dev.obrorio.totems.spirit;

import dev.obrorio.totems.earth.RootRestraints;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Keeps mobs from targeting or attacking while any caster's calm lasts, then restores their earlier target. */
@Mod.EventBusSubscriber(modid = "zambesitotems")
public final class WolfCalm {
    /**
     * owners maps each caster's UUID to that caster's end value, so several casters can overlap on
     * one mob. previous only weakly refers to the mob's old target, so this entry never keeps that
     * target alive.
     */
    private record Calm(Map<UUID, Long> owners, WeakReference<LivingEntity> previous) {}
    /**
     * Weak keys let entries for mobs that are no longer referenced elsewhere be collected without
     * an explicit remove.
     */
    private static final Map<Mob, Calm> CALM = new WeakHashMap<>();

    public static boolean active(Entity entity) {
        if (!(entity instanceof Mob mob)) return false;
        Calm value = CALM.get(mob);
        // True if any owner's end is still strictly greater than the level's m_46467_ reading:
        // owners {A:100, B:90} at reading 95 count as active because of A.
        return value != null && value.owners.values().stream().anyMatch(end -> end > mob.m_9236_().m_46467_());
    }

    public static void hold(Mob mob, ServerPlayer caster, long end) {
        if (RealmDelayedDamage.denied(mob, caster)) return;
        // The previous target is captured only when the entry is first created, so later casters
        // joining the hold keep the original remembered target.
        Calm value = CALM.computeIfAbsent(mob, ignored -> new Calm(new HashMap<>(), new WeakReference<>(mob.m_5448_())));
        // A caster holding again overwrites its own end value, which can shorten the hold as well
        // as lengthen it.
        value.owners.put(caster.m_20148_(), end);
        mob.m_6710_(null);
        mob.m_21573_().m_26573_();
    }

    private static void restore(Mob mob, Calm value) {
        LivingEntity previous = value.previous.get();
        // The old target is restored only if the mob is alive and untargeted, passes the m_21525_,
        // RootRestraints and AirCaptureRestore checks, and the old target still exists, is alive,
        // shares the mob's level and is close enough.
        if (mob.m_6084_() && mob.m_5448_() == null && !mob.m_21525_() && !RootRestraints.frozen(mob)
                && !mob.getPersistentData().m_128441_("AirCaptureRestore")
                && previous != null && previous.m_6084_()
                && previous.m_9236_() == mob.m_9236_() && mob.m_20280_(previous) < 256) {
            mob.m_6710_(previous);
        }
    }

    public static void release(UUID player) {
        Iterator<Map.Entry<Mob, Calm>> iterator = CALM.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Mob, Calm> entry = iterator.next();
            entry.getValue().owners.remove(player);
            // The entry is removed through the iterator before restoring, and mobs that still have
            // other owners stay calmed.
            if (entry.getValue().owners.isEmpty()) { iterator.remove(); restore(entry.getKey(), entry.getValue()); }
        }
    }

    @SubscribeEvent public static void tick(LivingEvent.LivingTickEvent event) {
        // Runs only for mobs and returns early when the level's f_46443_ flag is set.
        if (!(event.getEntity() instanceof Mob mob) || mob.m_9236_().f_46443_) return;
        Calm value = CALM.get(mob);
        if (value == null) return;
        // Uses <=, so an end of 100 expires at reading 100, matching the strict > in active.
        value.owners.values().removeIf(end -> end <= mob.m_9236_().m_46467_());
        if (value.owners.isEmpty()) { CALM.remove(mob); restore(mob, value); }
        else { mob.m_6710_(null); mob.m_21573_().m_26573_(); }
    }

    @SubscribeEvent public static void target(LivingChangeTargetEvent event) {
        if (active(event.getEntity())) event.setNewTarget(null);
    }

    @SubscribeEvent public static void attack(LivingAttackEvent event) {
        // Cancels any attack whose source entity is a calmed mob.
        if (active(event.getSource().m_7639_())) event.setCanceled(true);
    }

    @SubscribeEvent public static void stopped(ServerStoppedEvent event) { CALM.clear(); }
    private WolfCalm() {}
}
