/*
 * While the local player has an active element of kind 100, adds a small sinusoidal sway to the
 * camera's yaw, pitch and roll on every camera-angle event for the player's own view.
 */
package dev.obrorio.totems.client;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "zambesitotems", value = Dist.CLIENT)
public final class TorrentCamera {
    private TorrentCamera() {}

    @SubscribeEvent
    public static void camera(ViewportEvent.ComputeCameraAngles event) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || event.getCamera().m_90592_() != mc.f_91074_) return;
        var view = ElementClientState.find(mc.f_91074_.m_19879_(), 100);
        if (view == null) return;
        // Tick count plus partial tick gives a time that advances smoothly between ticks.
        float age = ClientState.ticks + (float) event.getPartialTick();
        // The sway starts 6 ticks after the element began and fades in over 5 more, so 8.5 ticks
        // in gives a fade of 0.5.
        float fade = Math.max(0F, Math.min(1F, (age - view.start() - 6F) / 5F));
        // Target 2 sways harder, and pitch gets the full intensity, yaw 0.7 of it and roll 0.35.
        // Each axis has its own frequency and phase, so the axes do not move in step.
        float intensity = (view.state().target() == 2 ? 0.085F : 0.065F) * fade;
        event.setYaw(event.getYaw() + (float) Math.sin(age * 1.1D) * intensity * 0.7F);
        event.setPitch(event.getPitch() + (float) Math.sin(age * 1.35D + 0.6D) * intensity);
        event.setRoll(event.getRoll() + (float) Math.cos(age * 0.9D) * intensity * 0.35F);
    }
}
