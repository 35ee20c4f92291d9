/*
 * Turns local key input into air-control actions while ClientState.state has type 2 and is active.
 * The END-phase handler sends an AirSteer packet every second tick with two axes and three flags
 * read from key mappings. The START-phase handler instead blends the same two axes into the local
 * entity's motion through AirMotion.passive, with no packet, while the entity is not in rootViews,
 * is not riding or grounded and AirVisuals does not report it flying. The attack-click handler
 * swaps the normal attack for an AirThrow packet while AirVisuals reports grasping.
 */
package dev.obrorio.totems.client;

import dev.obrorio.totems.air.AirMotion;
import dev.obrorio.totems.client.render.AirVisuals;
import dev.obrorio.totems.network.TotemNetwork;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "zambesitotems", value = Dist.CLIENT)
public final class AirClientControls {
	@SubscribeEvent
	public static void tick(TickEvent.ClientTickEvent e) {
		Minecraft mc = Minecraft.m_91087_();
		// The ticks % 2 test halves the send rate, so only even client ticks produce a packet.
		if (e.phase != TickEvent.Phase.END || mc.m_91104_() || mc.f_91074_ == null || ClientState.state.type() != 2
				|| !ClientState.state.active() || ClientState.ticks % 2 != 0)
			return;
		Options o = mc.f_91066_;
		boolean inputVisible = mc.f_91080_ == null;
		// Each axis is one key minus its opposite, so it is -1, 0 or 1, and holding both cancels
		// to 0. When f_91080_ is set, a neutral packet (zero axes, false flags) is still sent
		// rather than none.
		TotemNetwork.CHANNEL.sendToServer(new TotemNetwork.AirSteer(
				inputVisible ? (o.f_92085_.m_90857_() ? 1 : 0) - (o.f_92087_.m_90857_() ? 1 : 0) : 0F,
				inputVisible ? (o.f_92086_.m_90857_() ? 1 : 0) - (o.f_92088_.m_90857_() ? 1 : 0) : 0F,
				inputVisible && o.f_92089_.m_90857_(), inputVisible && o.f_92090_.m_90857_(),
				inputVisible && o.f_92091_.m_90857_()));
	}

	@SubscribeEvent
	public static void passive(TickEvent.ClientTickEvent e) {
		Minecraft mc = Minecraft.m_91087_();
		if (e.phase != TickEvent.Phase.START || mc.m_91104_() || mc.f_91074_ == null || mc.f_91080_ != null
				|| ClientState.state.type() != 2 || !ClientState.state.active()
				|| ClientState.rootViews.containsKey(mc.f_91074_.m_19879_()) || mc.f_91074_.m_20159_()
				|| mc.f_91074_.m_20096_() || AirVisuals.flying(mc.f_91074_.m_19879_()))
			return;
		Options o = mc.f_91066_;
		mc.f_91074_.m_20256_(AirMotion.passive(mc.f_91074_.m_20184_(),
				mc.f_91074_.m_20154_(), (o.f_92085_.m_90857_() ? 1 : 0) - (o.f_92087_.m_90857_() ? 1 : 0),
				(o.f_92086_.m_90857_() ? 1 : 0) - (o.f_92088_.m_90857_() ? 1 : 0)));
	}

	@SubscribeEvent
	public static void click(InputEvent.InteractionKeyMappingTriggered e) {
		Minecraft mc = Minecraft.m_91087_();
		if (!e.isAttack() || mc.f_91080_ != null || mc.f_91074_ == null || ClientState.state.type() != 2
				|| !ClientState.state.active() || !AirVisuals.grasping(mc.f_91074_.m_19879_()))
			return;
		// Cancelling stops the attack from being handled normally, and setSwingHand(false)
		// suppresses the swing for the replaced click.
		e.setCanceled(true);
		e.setSwingHand(false);
		TotemNetwork.CHANNEL.sendToServer(new TotemNetwork.AirThrow());
	}
}
