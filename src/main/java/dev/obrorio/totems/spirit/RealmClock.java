/*
 * Keeps one server-wide record, stored with the overworld's saved data, of a logical tick, a
 * revision counter and, per source UUID, the most recent banishment window. SpiritRealm reports
 * each banishment and each close here. Delayed fire and effects later ask tainted whether they
 * were created before their source's recorded exile ended. Every mutator marks the data dirty, so
 * the tag written by the save method persists.
 */
package dev.obrorio.totems.spirit;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/** Per-server logical clock, capture history and invalidation revision. */
public final class RealmClock extends SavedData {
    private long tick, revision;
    private CompoundTag history = new CompoundTag();

    /**
     * Loads the instance from the overworld's data storage, or creates an empty one, so every
     * dimension shares the same clock.
     */
    public static RealmClock get(MinecraftServer server) {
        return server.m_129783_().m_8895_()
                .m_164861_(RealmClock::load, RealmClock::new, "totems_realm_clock");
    }

    private static RealmClock load(CompoundTag n) {
        RealmClock c = new RealmClock();
        c.tick = n.m_128454_("Tick");
        c.revision = n.m_128454_("Revision");
        c.history = n.m_128469_("History");
        return c;
    }

    public static long now(MinecraftServer s) {
        return get(s).tick;
    }

    public static long revision(MinecraftServer s) {
        RealmClock c = get(s);
        // Each call hands out a new, strictly increasing number, which lets callers order events
        // that fall within a single tick.
        c.m_77762_();
        return ++c.revision;
    }

    public CompoundTag history(UUID source) {
        return history.m_128469_(source.toString());
    }

    public void banished(UUID source, RealmMembership m) {
        CompoundTag n = new CompoundTag();
        n.m_128362_("Id", m.banishment());
        n.m_128356_("End", m.endsAt());
        history.m_128365_(source.toString(), n);
        m_77762_();
    }

    /**
     * Does nothing unless a banishment was recorded for this source. Otherwise it cuts the window
     * to the current tick, notes whether the close came before the scheduled end, and keeps the
     * close revision.
     */
    public void closed(UUID source, long stamp) {
        CompoundTag n = history(source);
        if (n.m_128403_("Id")) {
            n.m_128379_("Early", tick < n.m_128454_("End"));
            n.m_128356_("End", Math.min(tick, n.m_128454_("End")));
            n.m_128356_("EndRevision", stamp);
            history.m_128365_(source.toString(), n);
            m_77762_();
        }
    }

    /**
     * A birth strictly before End taints. A birth exactly at End taints only after an early close,
     * and only when its revision precedes the close revision. Example: End 1280, closed early at
     * tick 1100 with revision 57, leaves End 1100. Then birth 1099 taints, birth 1100 with
     * revision 55 taints, and birth 1100 with revision 60 does not.
     */
    public boolean tainted(UUID source, long birth, long stamp) {
        CompoundTag n = history(source);
        return n.m_128403_("Id") && (birth < n.m_128454_("End")
                || (n.m_128471_("Early") && birth == n.m_128454_("End") && stamp < n.m_128454_("EndRevision")));
    }

    public void advance() {
        tick++;
        m_77762_();
    }

    @Override
    public CompoundTag m_7176_(CompoundTag n) {
        n.m_128356_("Tick", tick);
        n.m_128356_("Revision", revision);
        n.m_128365_("History", history);
        return n;
    }
}
