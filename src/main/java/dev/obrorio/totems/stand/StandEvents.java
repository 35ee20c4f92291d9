/*
 * When a player passing m_6144_ right-clicks a TotemStandBlock with the main hand, the block's use
 * is forced to run and item use is denied. This way the stand's own handler receives the click,
 * which it turns into a transfer, rather than the held item acting.
 */
package dev.obrorio.totems.stand;

import net.minecraft.world.InteractionHand;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "zambesitotems")
public final class StandEvents {
    @SubscribeEvent public static void shift(PlayerInteractEvent.RightClickBlock event) {
        if (event.getHand() == InteractionHand.MAIN_HAND && event.getEntity().m_6144_()
                && event.getLevel().m_8055_(event.getPos()).m_60734_() instanceof TotemStandBlock) {
            event.setUseBlock(Event.Result.ALLOW); event.setUseItem(Event.Result.DENY);
        }
    }
    private StandEvents() {}
}
