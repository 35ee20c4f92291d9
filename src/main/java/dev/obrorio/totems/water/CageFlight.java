/*
 * Gives a player temporary flight while tick's checks pass (alive, not m_5833_, a Deluge water
 * bearer inside its area, not in FluidBody form, FluidBody weight at most 0.01) and puts back
 * their earlier flags once any check fails. The first passing tick saves both ability flags and a
 * mode number under OWNED, MAY, FLYING and MODE in persistent data, then forces both flags on.
 * clear rebuilds the flags from that saved copy and deletes the keys.
 */
package dev.obrorio.totems.water;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Abilities;

public final class CageFlight {
    /**
     * OWNED marks that the other three keys hold a saved copy, so clear does nothing without it.
     */
    private static final String OWNED = "TotemCageFlight";
    private static final String MAY = "TotemCageMayfly";
    private static final String FLYING = "TotemCageFlying";
    private static final String MODE = "TotemCageGameMode";

    public static boolean active(ServerPlayer player) {
        return player.getPersistentData().m_128471_(OWNED);
    }

    public static void tick(ServerPlayer player) {
        boolean inside = player.m_6084_() && !player.m_5833_()
                && Deluge.waterBearer(player)
                && Deluge.contains(player, player.m_20182_())
                && !FluidBody.active(player)
                && FluidBody.weight(player) <= 0.01;
        if (!inside) { clear(player); return; }
        CompoundTag data = player.getPersistentData();
        Abilities a = player.m_150110_();
        // Saves only on the first tick of a stay; saving later would capture the forced-on flags
        // and clear would put those back.
        if (!active(player)) {
            data.m_128379_(OWNED, true);
            data.m_128379_(MAY, a.f_35936_);
            data.m_128379_(FLYING, a.f_35935_);
            data.m_128405_(MODE, player.f_8941_.m_9290_().m_46392_());
        }
        // Calls m_6885_ only when a flag actually changes, not on every tick.
        if (!a.f_35936_ || !a.f_35935_) {
            a.f_35936_ = true;
            a.f_35935_ = true;
            player.m_6885_();
        }
        player.f_19789_ = 0.0F;
    }

    public static void clear(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        if (!data.m_128471_(OWNED)) return;
        Abilities a = player.m_150110_();
        // sameMode is false when no mode was saved or it has changed; then the saved MAY and
        // FLYING values are ignored.
        boolean sameMode = data.m_128441_(MODE)
                && data.m_128451_(MODE) == player.f_8941_.m_9290_().m_46392_();
        // Example: saved MAY false, same mode, m_7500_ and m_5833_ both false, so this flag ends
        // up false.
        a.f_35936_ = player.m_7500_() || player.m_5833_()
                || (sameMode && data.m_128471_(MAY));
        a.f_35935_ = player.m_5833_()
                || (sameMode
                ? data.m_128471_(FLYING) && a.f_35936_
                : player.m_7500_() && a.f_35935_);
        // Also deletes "TotemCageFlySpeed", a key this class never writes.
        for (String key : new String[]{OWNED, MAY, FLYING, MODE, "TotemCageFlySpeed"}) {
            data.m_128473_(key);
        }
        player.m_6885_();
    }

    private CageFlight() {}
}
