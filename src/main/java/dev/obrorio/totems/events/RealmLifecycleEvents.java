/*
 * Keeps realm state on entities in step between the server and clients, and removes it once its
 * cause has ended. A server tick handler advances the shared RealmClock and, on one tick in ten,
 * sends a realm update through TotemNetwork for each entity that is spectral now or still holds a
 * positive RealmSignature. Login and start-tracking handlers send the same data to players who
 * newly need it. Per-entity handlers drop RealmFire, call SpiritRealm.clear when TotemRealm
 * outlives its exile or on death, and strip TotemRealm from cloned players.
 */
package dev.obrorio.totems.events;

import dev.obrorio.totems.network.TotemNetwork;
import dev.obrorio.totems.spirit.RealmAttribution;
import dev.obrorio.totems.spirit.RealmClock;
import dev.obrorio.totems.spirit.SpiritRealm;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

/** Clocks, realm cleanup, and data-to-client replication lifecycle. */
@Mod.EventBusSubscriber(modid = "zambesitotems")
public final class RealmLifecycleEvents {
    @SubscribeEvent
    public static void clock(TickEvent.ServerTickEvent e) {
        // Only the END phase counts, so the clock advances exactly once per server tick.
        if (e.phase != TickEvent.Phase.END) return;
        MinecraftServer s = ServerLifecycleHooks.getCurrentServer();
        if (s != null) {
            RealmClock.get(s).advance();
            // The test runs after advance, so the scan fires on the tick whose new reading is a
            // multiple of ten, such as 10 or 20.
            if (RealmClock.now(s) % 10L == 0L) {
                for (ServerLevel l : s.m_129785_()) for (Entity en : l.m_8583_()) {
                    boolean now = RealmAttribution.spectral(en);
                    // Including entities whose stored signature is positive but which are no
                    // longer spectral gives them one more update, so clients see the state end.
                    boolean was = en.getPersistentData().m_128451_("RealmSignature") > 0;
                    if (now || was) TotemNetwork.realm(en);
                }
            }
        }
    }

    /** Realm fire and exile are dropped once their cause has ended. */
    @SubscribeEvent
    public static void expire(LivingEvent.LivingTickEvent e) {
        LivingEntity en = e.getEntity();
        if (en.m_9236_().f_46443_) return;
        if (!en.m_6060_()) en.getPersistentData().m_128473_("RealmFire");
        // TotemRealm is cleared as soon as SpiritRealm no longer reports the entity as exiled.
        if (en.getPersistentData().m_128441_("TotemRealm") && !SpiritRealm.exiled(en))
            SpiritRealm.clear(en);
    }

    @SubscribeEvent
    public static void tracking(PlayerEvent.StartTracking e) {
        // The packet goes only to the tracking player and describes the entity being tracked, not
        // the player.
        if (e.getEntity() instanceof ServerPlayer p)
            TotemNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p),
                    TotemNetwork.realmSnapshot(e.getTarget()));
    }

    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent e) {
        if (!e.getEntity().m_9236_().f_46443_) TotemNetwork.realm(e.getEntity());
    }

    /** The cloned player never carries the exile over. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void respawn(PlayerEvent.Clone e) {
        // LOWEST priority runs this after the other Clone listeners, so the removal holds whatever
        // they copy onto the new player.
        e.getEntity().getPersistentData().m_128473_("TotemRealm");
    }

    @SubscribeEvent
    public static void death(LivingDeathEvent e) {
        // Death clears the realm state through SpiritRealm rather than only removing the tag.
        if (!e.getEntity().m_9236_().f_46443_ && e.getEntity().getPersistentData().m_128441_("TotemRealm"))
            SpiritRealm.clear(e.getEntity());
    }
}
