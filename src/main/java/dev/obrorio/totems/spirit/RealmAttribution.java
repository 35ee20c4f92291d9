/*
 * Traces entities back to the living entity that ultimately caused them and tags persistent data
 * so spirit realm attacks stay attributable. register stamps a birth time and revision once,
 * records the root source under ROOT and, for non-living entities, adds a MARK when RealmClock
 * reports that root tainted at birth. spectral combines these tags with SpiritRealm exile status,
 * and inherit copies them from parent to child.
 */
package dev.obrorio.totems.spirit;

import dev.obrorio.totems.entity.BoulderEntity;
import dev.obrorio.totems.entity.PebbleEntity;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.TraceableEntity;

public final class RealmAttribution {
    /**
     * MARK holds a compound with Source and, when known, Id; ROOT holds the root source UUID;
     * BIRTH holds the RealmClock time at first registration.
     */
    public static final String MARK = "RealmAttack";
    public static final String ROOT = "RealmSource";
    public static final String BIRTH = "RealmBirth";

    /**
     * Owner precedence is a DeathAllyOwner UUID tag, then a traceable or tamed owner, then the
     * owner field of boulders and pebbles.
     */
    public static Entity owner(Entity entity) {
        if (entity.getPersistentData().m_128403_("DeathAllyOwner"))
            return find(entity, entity.getPersistentData().m_128342_("DeathAllyOwner"));
        if (entity instanceof TraceableEntity traceable) return traceable.m_19749_();
        if (entity instanceof TamableAnimal tamed) return tamed.m_269323_();
        UUID owner = entity instanceof BoulderEntity boulder
                ? boulder.owner
                : entity instanceof PebbleEntity pebble ? pebble.owner : null;
        return owner == null ? null : find(entity, owner);
    }

    /**
     * Searches every server level, then online players; without a server, as on the client, it
     * returns null.
     */
    public static Entity find(Entity entity, UUID id) {
        if (entity.m_20194_() == null) return null;
        for (ServerLevel level : entity.m_20194_().m_129785_()) {
            Entity found = level.m_8791_(id);
            if (found != null) return found;
        }
        return entity.m_20194_().m_6846_().m_11259_(id);
    }

    /**
     * Walks the owner chain, falling back to a stored ROOT other than the entity itself, and
     * returns the last living entity reached, while the seen set stops cycles; a chain with no
     * living entity gives empty.
     */
    public static Optional<LivingEntity> source(Entity entity) {
        Set<UUID> seen = new HashSet<>();
        LivingEntity last = null;
        while (entity != null && seen.add(entity.m_20148_())) {
            if (entity instanceof LivingEntity living) last = living;
            Entity next = owner(entity);
            if (next == null && entity.getPersistentData().m_128403_(ROOT)
                    && !entity.getPersistentData().m_128342_(ROOT).equals(entity.m_20148_()))
                next = find(entity, entity.getPersistentData().m_128342_(ROOT));
            entity = next;
        }
        return Optional.ofNullable(last);
    }

    /**
     * Credits the causing entity, or the direct one when absent, and keeps the root only if it is
     * a server player.
     */
    public static Optional<ServerPlayer> player(DamageSource source) {
        return source(source.m_7639_() != null ? source.m_7639_() : source.m_7640_())
                .filter(ServerPlayer.class::isInstance).map(ServerPlayer.class::cast);
    }

    /**
     * register runs before the MARK check so an unmarked entity can gain its mark now; a living
     * entity also counts while its foreign root's history End is still ahead of the realm clock.
     */
    public static boolean spectral(Entity entity) {
        if (entity == null || entity.m_9236_().f_46443_) return false;
        if (entity instanceof LivingEntity living && SpiritRealm.exiled(living)) return true;
        register(entity);
        if (entity.getPersistentData().m_128441_(MARK)) return true;
        Optional<LivingEntity> root = source(entity);
        if (root.isPresent() && SpiritRealm.exiled(root.get())) return true;
        CompoundTag data = entity.getPersistentData();
        return entity instanceof LivingEntity && data.m_128403_(ROOT)
                && !data.m_128342_(ROOT).equals(entity.m_20148_())
                && RealmClock.get(entity.m_20194_()).history(data.m_128342_(ROOT))
                .m_128454_("End") > RealmClock.now(entity.m_20194_());
    }

    public static void register(Entity entity) {
        if (!(entity.m_9236_() instanceof ServerLevel) || entity.m_20194_() == null) return;
        CompoundTag data = entity.getPersistentData();
        // Birth time and revision are stamped once and never refreshed.
        if (!data.m_128441_(BIRTH)) {
            data.m_128356_(BIRTH, RealmClock.now(entity.m_20194_()));
            data.m_128356_("RealmBirthRevision", RealmClock.revision(entity.m_20194_()));
        }
        Optional<LivingEntity> root = source(entity);
        // A root other than the entity replaces ROOT, but a root equal to the entity is written
        // only when ROOT is missing or already self, so a recorded foreign root survives.
        if (root.isPresent() && (!root.get().m_20148_().equals(entity.m_20148_()) || !data.m_128403_(ROOT)
                || data.m_128342_(ROOT).equals(entity.m_20148_())))
            data.m_128362_(ROOT, root.get().m_20148_());
        // A tamed pet's owner UUID wins even when that owner isn't loaded.
        if (entity instanceof TamableAnimal pet && pet.m_21805_() != null)
            data.m_128362_(ROOT, pet.m_21805_());
        // Living entities never receive a MARK here.
        if (entity instanceof LivingEntity) return;
        if (data.m_128403_(ROOT)) {
            CompoundTag history = RealmClock.get(entity.m_20194_()).history(data.m_128342_(ROOT));
            if (RealmClock.get(entity.m_20194_()).tainted(data.m_128342_(ROOT), data.m_128454_(BIRTH),
                    data.m_128454_("RealmBirthRevision"))) {
                CompoundTag mark = new CompoundTag();
                mark.m_128362_("Source", data.m_128342_(ROOT));
                mark.m_128362_("Id", history.m_128342_("Id"));
                data.m_128365_(MARK, mark);
            }
        }
        // A parent's mark overwrites any mark just written.
        Entity parent = owner(entity);
        if (parent != null && parent.getPersistentData().m_128441_(MARK))
            data.m_128365_(MARK, parent.getPersistentData().m_128469_(MARK).m_6426_());
    }

    /**
     * The parent is registered first so its tags are current before copying; register(child) runs
     * last and may replace the copied ROOT or MARK from the child's own owner chain.
     */
    public static void inherit(Entity child, Entity parent) {
        register(parent);
        if (parent.getPersistentData().m_128403_(ROOT))
            child.getPersistentData().m_128362_(ROOT, parent.getPersistentData().m_128342_(ROOT));
        if (parent.getPersistentData().m_128441_(MARK))
            child.getPersistentData().m_128365_(MARK, parent.getPersistentData().m_128469_(MARK).m_6426_());
        else if (!(child instanceof LivingEntity) && (spectral(parent) || RealmAttackContext.tainted())) {
            CompoundTag mark = new CompoundTag();
            UUID root = parent.getPersistentData().m_128403_(ROOT)
                    ? parent.getPersistentData().m_128342_(ROOT) : parent.m_20148_();
            mark.m_128362_("Source", root);
            CompoundTag history = RealmClock.get(parent.m_20194_()).history(root);
            if (history.m_128403_("Id"))
                mark.m_128362_("Id", history.m_128342_("Id"));
            child.getPersistentData().m_128365_(MARK, mark);
        }
        register(child);
    }

    private RealmAttribution() {}
}
