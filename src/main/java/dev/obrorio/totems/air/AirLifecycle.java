/*
 * Keeps Air state in step with entity lifecycle events. On logout and on dimension travel, the
 * server-side AirController is told the entity is departing. Joining a level or logging in calls
 * AirController.recover. Travel also stops a player's cyclone before the departure call.
 */
package dev.obrorio.totems.air;

import dev.obrorio.totems.ObrorioTotems;
import dev.obrorio.totems.state.TotemService;
import dev.obrorio.totems.state.TotemType;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityTravelToDimensionEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Releases or recovers Air state when entities leave, join or change dimension. */
@Mod.EventBusSubscriber(modid = ObrorioTotems.ID)
public final class AirLifecycle {
    /**
     * Highest priority so departing runs before lower-priority logout handlers.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        // The controller is fetched from the shared map and used only if it is an AirController; a
        // missing or different entry skips the call.
        if (!event.getEntity().m_9236_().f_46443_ && TotemService.CONTROLLERS.get(TotemType.AIR) instanceof AirController controller)
            controller.departing(event.getEntity());
    }

    @SubscribeEvent
    public static void joined(EntityJoinLevelEvent event) {
        if (!event.getLevel().f_46443_) AirController.recover(event.getEntity());
    }

    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        // Unlike joined, login calls recover without the f_46443_ level check.
        AirController.recover(event.getEntity());
    }

    @SubscribeEvent
    public static void travel(EntityTravelToDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) CycloneController.stop(player);
        if (!event.getEntity().m_9236_().f_46443_ && TotemService.CONTROLLERS.get(TotemType.AIR) instanceof AirController controller)
            controller.departing(event.getEntity());
    }
}
