/*
 * Decides when hits and harmful effects involving exiled entities are refused. At application time
 * it tags each harmful effect instance with its root attacker, the realm clock tick and a fresh
 * revision. On each due tick, suppressTick checks that tag against delayed-effect denial, the
 * source's banishment history in RealmClock and the target's current exile, so an effect applied
 * legitimately can still be blocked later. Attackers are kept as UUIDs and looked up again through
 * RealmAttribution.
 */
package dev.obrorio.totems.spirit;

import dev.obrorio.totems.death.DeathDelayedEffects;
import dev.obrorio.totems.death.DeathWisp;
import dev.obrorio.totems.events.RealmCombatEvents;

import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/** Realm-specific denial plus delayed attacker rebinding and post-release purge. */
public final class RealmDelayedDamage {

    public static boolean harmful(MobEffect effect) {
        return effect.m_19483_() == MobEffectCategory.HARMFUL;
    }

    /** Full server-side gate: wisp offense block, delayed-effect denial, then the realm-only rule. */
    public static boolean denied(LivingEntity target, Entity source) {
        // Every check is skipped on the client. The three gates are tried in order and the first
        // refusal wins.
        return !target.m_9236_().f_46443_ && (DeathWisp.offenseBlocked(source)
                || DeathDelayedEffects.denied(target, source) || realmOnlyDenied(target, source));
    }

    /**
     * Realm-only gate; only active-actor realm attribution may be permitted here.
     */
    public static boolean realmOnlyDenied(LivingEntity target, Entity source) {
        if (target.m_9236_().f_46443_ || source == null) return false;
        // The attacker counts as an active spirit only when the attributed root is a server player
        // for whom activeSpirit holds. Anything else, including no root, counts as false.
        boolean attacker = RealmAttribution.source(source)
                .filter(ServerPlayer.class::isInstance).map(ServerPlayer.class::cast)
                .map(RealmCombatEvents::activeSpirit).orElse(false);
        // The exiled-attacker flag is passed as false, so only spectral sources and exiled targets
        // can lead to a refusal here.
        return !RealmCombatPolicy.allows(RealmAttribution.spectral(source), false, SpiritRealm.exiled(target),
                attacker);
    }

    public static void markEffect(LivingEntity target, Entity source, MobEffectInstance effect) {
        // Only harmful effects on the server are tagged; other effects keep whatever source tag
        // they already carry.
        if (target.m_9236_().f_46443_ || !harmful(effect.m_19544_())) return;
        CompoundTag n = new CompoundTag();
        DeathDelayedEffects.stamp(n, source);
        // Without an attributable root the tag holds only the delayed-effect stamp, and
        // suppressTick then falls back to the target's exile alone.
        Optional<LivingEntity> root = RealmAttribution.source(source);
        if (root.isPresent()) {
            n.m_128362_("Source", root.get().m_20148_());
            n.m_128356_("Birth", RealmClock.now(target.m_20194_()));
            // The revision orders this effect against a banishment close in the same tick;
            // RealmClock.tainted compares the two.
            n.m_128356_("BirthRevision", RealmClock.revision(target.m_20194_()));
            n.m_128379_("Tainted", RealmAttribution.spectral(source));
        }
        ((RealmEffectSource) (Object) effect).realmSource(n);
    }

    /** Rebind one hidden attacker without remembering mutable player references in NBT. */
    public static Entity source(LivingEntity target, MobEffectInstance effect) {
        // Returns null when no source was recorded or the lookup finds nothing.
        CompoundTag n = ((RealmEffectSource) (Object) effect).realmSource();
        return n.m_128403_("Source") ? RealmAttribution.find(target, n.m_128342_("Source")) : null;
    }

    /** Suppress one due tick without clearing independent source/duration timing until release. */
    public static boolean suppressTick(LivingEntity target, MobEffectInstance effect) {
        if (target.m_9236_().f_46443_ || !harmful(effect.m_19544_())) return false;
        CompoundTag n = ((RealmEffectSource) (Object) effect).realmSource();
        if (DeathDelayedEffects.denied(n, target)) {
            return true;
        }
        // Effects with no traced source are suppressed only while the target is exiled.
        if (!n.m_128403_("Source")) return SpiritRealm.exiled(target);
        boolean taint = n.m_128471_("Tainted") || RealmClock.get(target.m_20194_())
                .tainted(n.m_128342_("Source"), n.m_128454_("Birth"), n.m_128454_("BirthRevision"));
        if (taint) {
            // Taint is written back into the tag, so it persists even after the source's history
            // changes.
            n.m_128379_("Tainted", true);
            return true;
        }
        Entity source = source(target, effect);
        // A source that cannot be found counts as not active, so an exiled target then has the
        // tick suppressed.
        boolean attacker = source instanceof ServerPlayer p && RealmCombatEvents.activeSpirit(p);
        return SpiritRealm.exiled(target) && !attacker;
    }

    public static void remove(LivingEntity target, net.minecraft.world.effect.MobEffect effect) {
        // Drops this effect's registry-id entry from the target's persistent RealmEffects
        // compound; a missing entry is left as is.
        CompoundTag buckets = target.getPersistentData().m_128469_("RealmEffects");
        buckets.m_128473_(BuiltInRegistries.f_256974_.m_7981_(effect).toString());
    }
}
