/*
 * At the end of each server player tick, detects a collidable formation whose top lies from 0.2
 * below to 0.15 above the player's feet. When one is found, keeps the safe-fall window at least
 * 120 ticks ahead. The floating flags are cleared while the player is supported or frozen by
 * roots. Each living entity tick also refreshes the formations in that entity's level.
 */
package dev.obrorio.totems.earth;

import dev.obrorio.totems.entity.EarthFormationEntity;
import dev.obrorio.totems.state.TotemService;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid="zambesitotems")
public final class EarthSupportEvents {
    @SubscribeEvent
    public static void living(LivingEvent.LivingTickEvent event) { EarthFormationEntity.refreshLevel(event.getEntity().m_9236_()); }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        // Only the END phase runs, so support is judged after the tick's movement, and only for
        // server-side players.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer p)) return;
        // Standing on top of a collidable formation counts as support
        boolean supported = !p.m_9236_().m_6443_(EarthFormationEntity.class, p.m_20191_().m_82386_(0, -0.2, 0),
                e -> e.m_5829_() && e.m_20191_().f_82292_ >= p.m_20186_() - 0.2 && e.m_20191_().f_82292_ <= p.m_20186_() + 0.15).isEmpty();
        // Math.max keeps a longer existing safe-fall window from being shortened.
        if (supported) { var r=TotemService.runtime(p); r.safeFallUntil=Math.max(r.safeFallUntil, r.tick+120); }
        // Keep the server from treating the player as floating
        if (supported || RootRestraints.frozen(p)) {p.f_8906_.f_9736_ = false; p.f_8906_.f_9737_ = 0;}
    }
}
