/*
 * Wraps setting entities on fire so that, on the server, fire from an attributable attacker
 * carries a RealmFire record. The record holds the root attacker's UUID, the realm clock tick and
 * a fresh revision. A thread-local flag tells environmental whether an ignition is currently
 * running through ignite, so unattributed fire that lengthens the burn drops the record instead of
 * inheriting the attacker. source and tainted read the record back later, for rebinding and purge
 * checks.
 */
package dev.obrorio.totems.spirit;

import dev.obrorio.totems.death.DeathDelayedEffects;

import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/** Source rebinding and retroactive purge for server-authored remaining-fire state. */
public final class RealmIgnition {

    /**
     * Saved and restored around each ignite call, so nested ignitions on the same thread leave the
     * flag as they found it.
     */
    private static final ThreadLocal<Boolean> ATTRIBUTED = ThreadLocal.withInitial(() -> false);

    public static void environmental(Entity target, int ticks) {
        // Only a burn longer than the one remaining discards the attributed record; shorter or
        // equal environmental fire leaves it in place.
        if (!target.m_9236_().f_46443_ && !ATTRIBUTED.get() && ticks > target.m_20094_()) {
            target.getPersistentData().m_128473_("RealmFire");
        }
    }

    /**
     * Ignites the target and records the resolved attacker, if any, so the fire can be rebound later.
     */
    public static void ignite(Entity target, int seconds, Entity source) {
        if (target.m_9236_().f_46443_) {
            target.m_20254_(seconds);
            return;
        }
        // A denied hit sets no fire at all, leaving any existing fire and record as they were.
        if (target instanceof LivingEntity living && RealmDelayedDamage.denied(living, source)) {
            return;
        }
        boolean old = ATTRIBUTED.get();
        ATTRIBUTED.set(true);
        try {
            target.m_20254_(seconds);
        } finally {
            ATTRIBUTED.set(old);
        }
        Optional<LivingEntity> root = RealmAttribution.source(source);
        if (root.isPresent()) {
            CompoundTag n = new CompoundTag();
            DeathDelayedEffects.stamp(n, source);
            n.m_128362_("Source", root.get().m_20148_());
            n.m_128356_("Birth", RealmClock.now(source.m_20194_()));
            n.m_128356_("BirthRevision", RealmClock.revision(source.m_20194_()));
            n.m_128379_("Tainted", RealmAttribution.spectral(source));
            target.getPersistentData().m_128365_("RealmFire", n);
        } else {
            target.getPersistentData().m_128473_("RealmFire");
        }
    }

    public static Entity source(LivingEntity target) {
        CompoundTag n = target.getPersistentData().m_128469_("RealmFire");
        return n.m_128403_("Source") ? RealmAttribution.find(target, n.m_128342_("Source")) : null;
    }

    /** Whether the recorded fire is denied or its source was exiled since; marks it tainted. */
    public static boolean tainted(LivingEntity target) {
        CompoundTag n = target.getPersistentData().m_128469_("RealmFire");
        if (DeathDelayedEffects.denied(n, target)) {
            return true;
        }
        // Fire without a recorded source is never tainted once it passes the delayed-effect check.
        if (!n.m_128403_("Source")) return false;
        RealmClock.get(target.m_20194_()).history(n.m_128342_("Source"));
        boolean taint = n.m_128471_("Tainted") || RealmClock.get(target.m_20194_())
                .tainted(n.m_128342_("Source"), n.m_128454_("Birth"), n.m_128454_("BirthRevision"));
        if (taint) n.m_128379_("Tainted", true);
        return taint;
    }
}
