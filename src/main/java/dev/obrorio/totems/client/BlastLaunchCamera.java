/*
 * Adds BlastCameraMotion offsets to the local player's camera angles while ElementClientState
 * reports state 108 active for that entity. It samples the motion at the client tick plus the
 * partial tick, also passing whether state 110 is active.
 */
package dev.obrorio.totems.client;

import dev.obrorio.totems.fire.BlastCameraMotion;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Applies {@link BlastCameraMotion} to the local player's camera only while the
 * blast launch state is active.
 */
@Mod.EventBusSubscriber(modid = "zambesitotems", value = Dist.CLIENT)
public final class BlastLaunchCamera {
	/**
	 * Holds only the static event handler, so it is never instantiated.
	 */
	private BlastLaunchCamera() {
	}

	@SubscribeEvent
	public static void camera(ViewportEvent.ComputeCameraAngles event) {
		Minecraft mc = Minecraft.m_91087_();
		// Other camera entities and inactive states leave the angles untouched.
		if (mc.f_91074_ == null || event.getCamera().m_90592_() != mc.f_91074_
				|| !ElementClientState.active(mc.f_91074_.m_19879_(), 108))
			return;
		BlastCameraMotion.Offset o = BlastCameraMotion.sample(ClientState.ticks + event.getPartialTick(),
				ElementClientState.active(mc.f_91074_.m_19879_(), 110));
		event.setYaw(event.getYaw() + o.yaw());
		event.setPitch(event.getPitch() + o.pitch());
		event.setRoll(event.getRoll() + o.roll());
	}
}
