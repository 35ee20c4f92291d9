/*
 * Stores an entity's exile as a TotemRealm compound in its persistent data, and mirrors each
 * change to the realm clock and to clients. membership decodes that compound and treats it as
 * absent once the realm clock reaches its end, so expiry needs no cleanup. banish and clear also
 * report to RealmClock, whose history later decides whether effects and fire from the entity are
 * tainted.
 */
package dev.obrorio.totems.spirit;

import dev.obrorio.totems.network.TotemNetwork;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

/** Cross-totem world marker stored on the exiled target. */
public final class SpiritRealm {

    public static final String KEY = "TotemRealm";

    /** Empty for absent or expired membership. */
    public static Optional<RealmMembership> membership(LivingEntity e) {
        CompoundTag n = e.getPersistentData().m_128469_(KEY);
        if (!n.m_128403_("Id")) return Optional.empty();
        RealmMembership m = new RealmMembership(n.m_128342_("Id"), n.m_128454_("End"),
                n.m_128471_("Used"), n.m_128454_("Revision"));
        return m.active(RealmClock.now(e.m_20194_())) ? Optional.of(m) : Optional.empty();
    }

    public static boolean exiled(LivingEntity e) {
        // The client check comes first, so client-side entities report not exiled without reading
        // the server clock.
        return !e.m_9236_().f_46443_ && membership(e).isPresent();
    }

    public static void banish(LivingEntity e, int ticks) {
        if (e.m_9236_() instanceof ServerLevel level && e.m_6084_() && !e.m_5833_()) {
            Optional<RealmMembership> old = membership(e);
            // Re-banishing keeps the existing banishment id and expel flag, but sets the end to
            // now plus ticks, which can shorten a longer remaining exile.
            RealmMembership m = new RealmMembership(
                    old.map(RealmMembership::banishment).orElseGet(UUID::randomUUID),
                    RealmClock.now(level.m_7654_()) + ticks,
                    old.map(RealmMembership::expelUsed).orElse(false), RealmClock.revision(level.m_7654_()));
            write(e, m);
            RealmClock.get(e.m_20194_()).banished(e.m_20148_(), m);
        }
    }

    public static void write(LivingEntity e, RealmMembership m) {
        CompoundTag n = new CompoundTag();
        n.m_128362_("Id", m.banishment());
        n.m_128356_("End", m.endsAt());
        n.m_128379_("Used", m.expelUsed());
        n.m_128356_("Revision", m.revision());
        e.getPersistentData().m_128365_(KEY, n);
        // The revision is also stored outside the realm compound, where it survives clear.
        e.getPersistentData().m_128356_("RealmRevision", m.revision());
        TotemNetwork.realm(e);
    }

    public static void clear(LivingEntity e) {
        // The revision is taken before the close is recorded, so history and the entity stamp
        // share one value. A compound that has expired but was never removed still counts as
        // present here.
        long revision = RealmClock.revision(e.m_20194_());
        if (e.getPersistentData().m_128441_(KEY)) {
            RealmClock.get(e.m_20194_()).closed(e.m_20148_(), revision);
        }
        e.getPersistentData().m_128473_(KEY);
        e.getPersistentData().m_128356_("RealmRevision", revision);
        TotemNetwork.realm(e);
    }

    private SpiritRealm() {
    }
}
