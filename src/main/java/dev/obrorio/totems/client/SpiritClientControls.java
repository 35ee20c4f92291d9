/*
 * Turns an attack key press into a spirit throw request. It does so only when no screen is open, a
 * local player exists, the client state is active with type 1 and aspect 2, and
 * SpiritAttachmentLayer reports that the player is grasping. In that case the normal attack is
 * cancelled, the hand swing is suppressed and a SpiritThrow packet goes to the server.
 */
package dev.obrorio.totems.client;

import dev.obrorio.totems.client.render.SpiritAttachmentLayer;
import dev.obrorio.totems.network.TotemNetwork;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "zambesitotems", value = Dist.CLIENT)
public final class SpiritClientControls {
    private SpiritClientControls() {}

    @SubscribeEvent
    public static void click(InputEvent.InteractionKeyMappingTriggered event) {
        Minecraft mc = Minecraft.m_91087_();
        if (!event.isAttack() || mc.f_91080_ != null || mc.f_91074_ == null
                || !ClientState.state.active() || ClientState.state.type() != 1
                || ClientState.state.aspect() != 2
                || !SpiritAttachmentLayer.grasping(mc.f_91074_.m_19879_())) return;
        // Cancelling stops the normal attack from running, and the swing flag is cleared
        // separately so no hand swing plays for the throw.
        event.setCanceled(true);
        event.setSwingHand(false);
        TotemNetwork.CHANNEL.sendToServer(new TotemNetwork.SpiritThrow());
    }

}
