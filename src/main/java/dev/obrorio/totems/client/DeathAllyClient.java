/*
 * Tracks death-ally states by entity UUID for the current level and uses them to shape how those
 * entities are drawn and heard. accept stores each state with its receipt tick. The after-entities
 * pass prunes stale states and outlines allies the local player may see. The living-render hook
 * redraws spectral or outlined allies through a wrapped buffer, and name tags are denied during
 * the outline pass. shouldSuppressSound decides muting, and a change of level empties the store on
 * the next accept or render pass.
 */
package dev.obrorio.totems.client;

import dev.obrorio.totems.client.audio.AbilityMutes;
import dev.obrorio.totems.client.render.DeathOutline;
import dev.obrorio.totems.client.render.DeathSpiritTextures;
import dev.obrorio.totems.death.DeathAllyState;
import dev.obrorio.totems.item.TotemItem;
import dev.obrorio.totems.state.TotemType;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.client.event.RenderNameTagEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import top.theillusivec4.curios.api.CuriosApi;

@Mod.EventBusSubscriber(modid = "zambesitotems", value = Dist.CLIENT)
public final class DeathAllyClient {
private static final Map<UUID, DeathAllyState> ALLIES = new HashMap<>();
private static final Map<UUID, Integer> RECEIVED = new HashMap<>();
/**
 * Level the stored states belong to, compared by identity with the client's current level.
 */
private static Object level;
/**
 * Set while spectral() re-renders an entity, since that render fires RenderLivingEvent.Pre again
 * and must not be intercepted twice.
 */
private static boolean drawing;

public static void clear() {
	ALLIES.clear();
	RECEIVED.clear();
	level = null;
}

public static void accept(DeathAllyState s) {
	var mc = Minecraft.m_91087_();
	if (level != mc.f_91073_) {
		ALLIES.clear();
		level = mc.f_91073_;
	}
	ALLIES.put(s.entity(), s);
	RECEIVED.put(s.entity(), ClientState.ticks);
}

public static boolean shouldSuppressSound(Entity entity) {
	var mc = Minecraft.m_91087_();
	// Sound is not muted for an entity outside the stored level or whose id no longer maps to this
	// exact instance.
	if (mc.f_91073_ == null || mc.f_91074_ == null || level != mc.f_91073_
			|| entity.m_9236_() != mc.f_91073_ || mc.f_91073_.m_6815_(entity.m_19879_()) != entity) return false;
	DeathAllyState s = ALLIES.get(entity.m_20148_());
	// The state must still match the entity's network id and UUID, and its end game time must not
	// have passed.
	if (s == null || s.id() != entity.m_19879_() || !s.entity().equals(entity.m_20148_())
			|| mc.f_91073_.m_46467_() >= s.end()) return false;
	// A muted ability (open_the_veil for spectral allies, haunt otherwise) mutes the sound
	// outright.
	if (AbilityMutes.mutedAbility(TotemType.DEATH,
			s.spectral() ? "open_the_veil" : "haunt")) return true;
	Player owner = mc.f_91073_.m_46003_(s.owner());
	// Otherwise muting happens when the ally side and the player differ in spectral realm; a
	// non-spectral ally with a spectral owner counts as spectral, so a non-spectral player does
	// not hear it.
	boolean spectral = RealmClientState.spectral(entity)
			|| owner != null && RealmClientState.spectral(owner);
	return spectral != RealmClientState.spectral(mc.f_91074_);
}

public static boolean outlined(DeathAllyState s) {
	var mc = Minecraft.m_91087_();
	if (mc.f_91074_ == null) return false;
	if (s.owner().equals(mc.f_91074_.m_20148_())) return true;
	// Non-owners see outlines only when the first death totem found in their curios sits in the
	// necklace slot.
	return CuriosApi.getCuriosInventory(mc.f_91074_).map(handler -> handler
			.findFirstCurio(stack -> stack.m_41720_() instanceof TotemItem totem && totem.type == TotemType.DEATH)
			.filter(result -> result.slotContext().identifier().equals("necklace")).isPresent()).orElse(false);
}

@SubscribeEvent
public static void outlines(RenderLevelStageEvent e) {
	if (e.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) return;
	var mc = Minecraft.m_91087_();
	if (mc.f_91073_ != level) { clear(); return; }
	ALLIES.values().removeIf(ally -> {
		var current = mc.f_91073_.m_6815_(ally.id());
		// Stale means past its end game time, or received over 100 ticks ago while its id no
		// longer resolves to the same UUID; received at 50, an absent entity is dropped at tick
		// 151.
		boolean stale = mc.f_91073_.m_46467_() >= ally.end()
				|| ClientState.ticks - RECEIVED.getOrDefault(ally.entity(), ClientState.ticks) > 100
				&& (current == null || !current.m_20148_().equals(ally.entity()));
		if (stale) RECEIVED.remove(ally.entity());
		return stale;
	});
	for (var s : ALLIES.values()) {
		var entity = mc.f_91073_.m_6815_(s.id());
		if (entity == null || !entity.m_20148_().equals(s.entity()) || !s.outlined() || !outlined(s)) continue;
		// The outline is placed camera-relative by subtracting the camera position from the
		// entity's partial-tick position.
		DeathOutline.render(entity, entity.m_20318_(e.getPartialTick()).m_82546_(e.getCamera().m_90583_()),
				e.getPartialTick(), e.getPoseStack());
	}
}

@SubscribeEvent
public static void spectral(RenderLivingEvent.Pre<?, ?> e) {
	if (drawing || DeathOutline.drawing()) return;
	var s = ALLIES.get(e.getEntity().m_20148_());
	if (s == null || !s.spectral() && !s.outlined()) return;
	// The normal render is cancelled and redone through the spirit texture wrapper; finally clears
	// drawing even if rendering throws.
	e.setCanceled(true);
	drawing = true;
	try {
		var renderer = (LivingEntityRenderer) e.getRenderer();
		renderer.m_7392_(e.getEntity(), e.getEntity().m_146908_(), e.getPartialTick(), e.getPoseStack(),
				DeathSpiritTextures.wrap(e.getMultiBufferSource()), e.getPackedLight());
	} finally { drawing = false; }
}

@SubscribeEvent
public static void outlineName(RenderNameTagEvent e) {
	if (DeathOutline.drawing()) e.setResult(Event.Result.DENY);
}

}
