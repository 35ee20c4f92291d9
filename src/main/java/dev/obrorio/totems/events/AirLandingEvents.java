package dev.obrorio.totems.events;

import dev.obrorio.totems.air.AirDeflection;
import dev.obrorio.totems.air.AirLandingTracker;
import dev.obrorio.totems.network.TotemNetwork;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "zambesitotems")
public final class AirLandingEvents {
    public static int bursts;

    /**
     * Landing state per player, keyed by UUID. Entries are dropped on logout, on dimension change,
     * and whenever tick bails out below, so the next qualifying tick always starts from a fresh
     * tracker.
     */
    private static final Map<UUID, AirLandingTracker> TRACKERS = new HashMap<>();

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer p)) {
            return; // Only the end phase for server players
        }
        // Dropping the tracker here means any fall height recorded before the player stopped
        // qualifying is never compared against later ticks.
        if (!AirDeflection.active(p) || !p.m_6084_() || p.m_5833_()) {
            TRACKERS.remove(p.m_20148_());
            return;
        }

        AirLandingTracker tracker = TRACKERS.computeIfAbsent(p.m_20148_(), id -> new AirLandingTracker());

        // Anticipate collision by testing for falling impact below the entity's bounding box
        boolean impact = Entity.m_198894_(
            p,
            new Vec3(0.0, -0.1, 0.0), // small offset to anticipate falling impact
            p.m_20191_(), // current bounding box
            p.m_9236_(), // current level
            p.m_9236_().m_183134_(
                p, // current player
                p.m_20191_().m_82363_(0.0, -0.1, 0.0) // bounding box stretched downward to gather the collision shapes below
            )
        ).f_82480_ > -.099; // grounded if the downward move was blocked

        // Update tracker with impact test and current height
        if (tracker.update(impact, p.m_20186_())) {
            // Counts every landing the tracker reports, summed over all players, and it is never
            // reset here.
            bursts++;
            TotemNetwork.effect(p, 82, p.m_20182_(), Vec3.f_82478_, 1);
        }
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent e) {
        TRACKERS.remove(e.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void dimension(PlayerEvent.PlayerChangedDimensionEvent e) {
        // Discards height recorded in the old level so it is not compared with heights in the new
        // one.
        TRACKERS.remove(e.getEntity().m_20148_());
    }
}
