/*
 * Turns the attack input into an ElementSteer packet while the local player has an element state
 * of kind 111, cancelling the normal attack and its hand swing.
 */
package dev.obrorio.totems.client;

import dev.obrorio.totems.element.ElementNetwork;
import dev.obrorio.totems.network.TotemNetwork;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "zambesitotems", value = Dist.CLIENT)
public final class FireballInputEvents {
    @SubscribeEvent(priority = EventPriority.HIGHEST) public static void attack(InputEvent.InteractionKeyMappingTriggered event){
        var client=Minecraft.m_91087_();
        // Does nothing when there is no player, when client.f_91080_ is set, for non-attack input,
        // or unless ClientState.state is active with type 3.
        if(client.f_91074_==null||client.f_91080_!=null||!event.isAttack()||!ClientState.state.active()||ClientState.state.type()!=3)return;
        // Also needs a kind-111 state for this player whose direction has a positive x component.
        var state=ElementClientState.find(client.f_91074_.m_19879_(),111); if(state==null||state.state().direction().f_82479_<=0)return;
        event.setCanceled(true); event.setSwingHand(false);
        Options k=client.f_91066_;
        // Each axis is one key's state minus another's, so it is 1 or −1, or 0 when both or
        // neither are held; the fifth argument is always true.
        TotemNetwork.CHANNEL.sendToServer(new ElementNetwork.ElementSteer((k.f_92085_.m_90857_()?1:0)-(k.f_92087_.m_90857_()?1:0),
            (k.f_92086_.m_90857_()?1:0)-(k.f_92088_.m_90857_()?1:0),k.f_92089_.m_90857_(),k.f_92090_.m_90857_(),true,k.f_92091_.m_90857_()));
    }
    private FireballInputEvents(){}
}
