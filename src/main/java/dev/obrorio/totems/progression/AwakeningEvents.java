/*
 * Tracks server-side air awakening deeds. At the end of each player tick it reports how many of a
 * certain item the player holds across two inventory lists. It also awards a deed on every tick
 * spent at y 300 or above, and another when the player is still alive a short time after a fall of
 * 20 or more. Falls wait in a shared map keyed by UUID, which is cleared on logout, death or
 * dimension change.
 */
package dev.obrorio.totems.progression;

import dev.obrorio.totems.state.TotemType;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "zambesitotems")
public final class AwakeningEvents {
    /**
     * Maps a player UUID to the game time from which a survived fall counts.
     */
    private static final Map<UUID, Long> FALLS = new HashMap<>();

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void fall(LivingFallEvent event) {
        // For example, a fall of 25 landing at game time 1000 stores 1002, and the deed is checked
        // on the first tick at or after 1002.
        if (event.getEntity() instanceof ServerPlayer player && event.getDistance() >= 20)
            FALLS.put(player.m_20148_(), player.m_284548_().m_46467_() + 2);
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;
        // The total is recounted every tick, so the deed sees the current count rather than a
        // change.
        int feathers = player.m_150109_().f_35974_.stream().filter(s -> s.m_150930_(Items.f_42402_)).mapToInt(s -> s.m_41613_()).sum()
                + player.m_150109_().f_35976_.stream().filter(s -> s.m_150930_(Items.f_42402_)).mapToInt(s -> s.m_41613_()).sum();
        TotemProgress.get(player, TotemType.AIR).observeDeed(2, feathers);
        if (player.m_20186_() >= 300) TotemProgress.deed(player, TotemType.AIR, 1);
        Long fall = FALLS.get(player.m_20148_());
        if (fall != null && player.m_284548_().m_46467_() >= fall) {
            // Removed before the alive check, so each recorded fall is judged only once.
            FALLS.remove(player.m_20148_());
            if (player.m_6084_() && player.m_21223_() > 0) TotemProgress.deed(player, TotemType.AIR, 0);
        }
    }

    /**
     * Clearing the entry on logout, death or dimension change stops a later tick from awarding a
     * fall deed across those events.
     */
    @SubscribeEvent public static void logout(PlayerEvent.PlayerLoggedOutEvent event) { FALLS.remove(event.getEntity().m_20148_()); }
    @SubscribeEvent public static void died(LivingDeathEvent event) { FALLS.remove(event.getEntity().m_20148_()); }
    @SubscribeEvent public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) { FALLS.remove(event.getEntity().m_20148_()); }
}
