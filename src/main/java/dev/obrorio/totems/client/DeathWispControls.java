/*
 * Drives the local player while DeathWispClient reports it active. At each client tick end it
 * turns movement keys into forward, strafe, up and down inputs, sets the player's velocity locally
 * through DeathWispMotion, and sends the same inputs to the server every other tick. The other
 * handlers run at HIGHEST priority and cancel interaction keys, first-person hands and the render
 * of any player with an active entry. Forge by default skips cancelled events for later handlers,
 * such as those in DeathPoseEvents.
 */
package dev.obrorio.totems.client;

import dev.obrorio.totems.death.DeathWispMotion;
import dev.obrorio.totems.death.DeathWispNetwork;
import dev.obrorio.totems.network.TotemNetwork;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "zambesitotems", value = Dist.CLIENT)
public final class DeathWispControls {
    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        // Run before the check so that a changed level or connection clears stale entries first.
        DeathWispClient.context();
        Minecraft mc = Minecraft.m_91087_();
        // Also covers a missing player, since active(null) is false.
        if (mc.m_91104_() || !DeathWispClient.active(mc.f_91074_)) {
            return;
        }
        Options options = mc.f_91066_;
        // With a screen open every input is zero, so the desired motion is built from no input.
        boolean input = mc.f_91080_ == null;
        // Each axis is +1, -1, or 0 when both or neither of its two keys are held; strafe below
        // works the same way.
        float forward = input ? (options.f_92085_.m_90857_() ? 1 : 0) - (options.f_92087_.m_90857_() ? 1 : 0) : 0f;
        float strafe = input ? (options.f_92086_.m_90857_() ? 1 : 0) - (options.f_92088_.m_90857_() ? 1 : 0) : 0f;
        boolean up = input && options.f_92089_.m_90857_();
        boolean down = input && options.f_92090_.m_90857_();
        // The local velocity is stepped toward DeathWispMotion.desired, which is built from the
        // player's m_20154_ vector and the four inputs.
        mc.f_91074_.m_20256_(DeathWispMotion.step(mc.f_91074_.m_20184_(),
                DeathWispMotion.desired(mc.f_91074_.m_20154_(), forward, strafe, up, down)));
        // f_19789_ is zeroed on every tick while the wisp is active.
        mc.f_91074_.f_19789_ = 0f;
        // Inputs go out on even ticks only, at half the tick rate.
        if (ClientState.ticks % 2 == 0) {
            TotemNetwork.CHANNEL.sendToServer(new DeathWispNetwork.Input(forward, strafe, up, down));
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void input(InputEvent.InteractionKeyMappingTriggered event) {
        if (DeathWispClient.active(Minecraft.m_91087_().f_91074_)) {
            event.setCanceled(true);
            event.setSwingHand(false);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void hand(RenderHandEvent event) {
        if (DeathWispClient.active(Minecraft.m_91087_().f_91074_)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void player(RenderPlayerEvent.Pre event) {
        if (DeathWispClient.active(event.getEntity())) {
            event.setCanceled(true);
        }
    }
}
