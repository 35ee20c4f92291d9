/*
 * Adds armour-assembly shake to the local player's camera. The sample method turns
 * ArmorAnimation.shake at a fractional tick into yaw, pitch and roll offsets from three sinusoids
 * of different frequencies. The angles handler applies them only for the camera entity that is
 * f_91074_, looking up its animation in ClientState.armors by entity id.
 */
package dev.obrorio.totems.client;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "zambesitotems", value = Dist.CLIENT)
public final class ArmorCameraMotion {
	public record Offset(float yaw, float pitch, float roll) {
	}

	public static Offset sample(ArmorAnimation animation, float tick) {
		// A missing animation yields amplitude 0, so every offset is zero.
		float s = animation == null ? 0F : animation.shake(tick);
		return new Offset((float) Math.sin(tick * 1.33D) * s, (float) Math.sin(tick * 1.7D + .8D) * s,
				(float) Math.cos(tick * 1.1D) * s * .65F);
	}

	@SubscribeEvent
	public static void angles(ViewportEvent.ComputeCameraAngles event) {
		Minecraft mc = Minecraft.m_91087_();
		if (mc.f_91074_ == null || event.getCamera().m_90592_() != mc.f_91074_)
			return;
		// Adding the partial tick to the integer tick keeps the sinusoids smooth between client
		// ticks.
		Offset o = sample(ClientState.armors.get(mc.f_91074_.m_19879_()), ClientState.ticks + (float) event.getPartialTick());
		event.setYaw(event.getYaw() + o.yaw());
		event.setPitch(event.getPitch() + o.pitch());
		event.setRoll(event.getRoll() + o.roll());
	}
}
