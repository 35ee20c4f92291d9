/*
 * Forge event handlers that apply the Water totem's passive and fluid-form rules to players. A
 * server player tick drives the morph, lava contact, cage flight and a speed modifier, and the
 * FluidBody weight shrinks the hitbox. While fluid form is active, attacks on and by the player,
 * item use, hurt and damage are cancelled. Join restores state saved in persistent data, and
 * travel, logout and death all go through departing.
 */
package dev.obrorio.totems.water;

import dev.obrorio.totems.events.TotemPassiveEvents;
import dev.obrorio.totems.state.TotemService;
import dev.obrorio.totems.state.TotemType;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityTravelToDimensionEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "zambesitotems")
public final class WaterEvents {
    /**
     * Height falls linearly with weight. At weight 1 the box is 1.8 - 1.62 = 0.18 tall with an eye
     * height of 0.12, and the width stays 0.6.
     */
    @SubscribeEvent public static void size(EntityEvent.Size event) { float weight = FluidBody.weight(event.getEntity()); if (weight > 0) { event.setNewSize(EntityDimensions.m_20395_(.6f, 1.8f - 1.62f * weight)); event.setNewEyeHeight(1.62f - 1.5f * weight); } }
    /**
     * The fixed UUID lets the same modifier be found and removed. It is added once while weight
     * exceeds .8 and removed otherwise, and MULTIPLY_TOTAL with .5 multiplies speed by 1.5.
     */
    @SubscribeEvent public static void morphTick(TickEvent.PlayerTickEvent event) { if (event.phase == TickEvent.Phase.END && event.player instanceof ServerPlayer player) { FluidBody.tickMorph(player); WaterLavaContact.fluid(player); CageFlight.tick(player); AttributeInstance speed = player.m_21051_(Attributes.f_22279_); if (speed != null) { UUID id = UUID.fromString("303a8530-600b-4a76-9388-b40cc584baf5"); if (FluidBody.weight(player) > .8) { if (speed.m_22111_(id) == null) speed.m_22118_(new AttributeModifier(id, "Fluid movement", .5, AttributeModifier.Operation.MULTIPLY_TOTAL)); } else speed.m_22120_(id); } } }
    /**
     * The effect lasts 10 ticks and is renewed every tick while in water, so it lapses shortly
     * after the player leaves.
     */
    @SubscribeEvent public static void tick(TickEvent.PlayerTickEvent event) { if (event.phase == TickEvent.Phase.END && event.player instanceof ServerPlayer player && TotemPassiveEvents.active(player, TotemType.WATER)) { player.m_20301_(player.m_6062_()); player.m_20095_(); if (player.m_20069_()) player.m_7292_(new MobEffectInstance(MobEffects.f_19593_, 10, 0, false, false)); } }
    /**
     * HIGHEST priority lets the fall be cancelled before other listeners. The distance is handed
     * to FluidBody.land before the fall field is zeroed.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST) public static void fall(LivingFallEvent event) { if (event.getEntity() instanceof ServerPlayer player && (FluidBody.active(player) || FluidBody.weight(player) > .95)) { FluidBody.land(player, event.getDistance()); event.setCanceled(true); player.f_19789_ = 0; } }
    /**
     * Three cases, in order. A Projectile source against a player with the Water passive flashes
     * and cancels. Any attack on a fluid-form player is cancelled. An attack caused by a
     * fluid-form player is cancelled unless its m_7640_ entity is a WaterBall.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST) public static void protection(LivingAttackEvent event) { if (event.getEntity() instanceof ServerPlayer player && (event.getSource().m_7640_() instanceof Projectile && TotemPassiveEvents.active(player, TotemType.WATER))) { WaterPassThrough.flash(player); event.setCanceled(true); return; } if (event.getEntity() instanceof ServerPlayer player && FluidBody.active(player)) { event.setCanceled(true); return; } if (event.getSource().m_7639_() instanceof ServerPlayer attacker && FluidBody.active(attacker) && !(event.getSource().m_7640_() instanceof WaterBall)) event.setCanceled(true); }
    /**
     * SKIP_ENTITY lets the projectile go past an entity that WaterPassThrough reports active
     * instead of hitting it.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST) public static void projectile(ProjectileImpactEvent event) { if (event.getRayTraceResult() instanceof EntityHitResult hit && WaterPassThrough.active(hit.m_82443_())) { if (hit.m_82443_() instanceof ServerPlayer player) WaterPassThrough.flash(player); event.setImpactResult(ProjectileImpactEvent.ImpactResult.SKIP_ENTITY); } }
    @SubscribeEvent(priority = EventPriority.HIGHEST) public static void hurt(LivingHurtEvent event) { if (event.getEntity() instanceof ServerPlayer player && FluidBody.active(player)) event.setCanceled(true); }
    /**
     * LOWEST priority means the amount checked is the one left after other listeners. Damage with
     * the tagged type that meets or exceeds current health is cancelled when FluidBody.emergency
     * accepts, so 20 damage against 20 health qualifies.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST) public static void lethalFall(LivingDamageEvent event) { if (event.getEntity() instanceof ServerPlayer player) { if (FluidBody.active(player)) { event.setCanceled(true); return; } if (event.getSource().m_269533_(DamageTypeTags.f_268549_) && event.getAmount() >= player.m_21223_() && FluidBody.emergency(player)) event.setCanceled(true); } }
    @SubscribeEvent(priority = EventPriority.HIGHEST) public static void attack(AttackEntityEvent event) { if (event.getEntity() instanceof ServerPlayer player && FluidBody.active(player)) event.setCanceled(true); }
    /**
     * The cancel is paired with FAIL so the right-click reports failure.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST) public static void instantUse(PlayerInteractEvent.RightClickItem event) { if (event.getEntity() instanceof ServerPlayer player && FluidBody.active(player)) { event.setCanceled(true); event.setCancellationResult(InteractionResult.FAIL); } }
    /**
     * Only the item use is denied, so the block's own use is left to its default.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST) public static void itemOnBlock(PlayerInteractEvent.RightClickBlock event) { if (event.getEntity() instanceof ServerPlayer player && FluidBody.active(player)) event.setUseItem(Event.Result.DENY); }
    @SubscribeEvent(priority = EventPriority.HIGHEST) public static void useItem(LivingEntityUseItemEvent.Start event) { if (event.getEntity() instanceof ServerPlayer player && FluidBody.active(player)) event.setCanceled(true); }
    /**
     * Runs only when the level's f_46443_ flag is false. Leftover FireFlight tags restore the
     * saved gravity flag and are removed. Then water holds, cage flight, fluid body and ride are
     * recovered for the joining entity.
     */
    @SubscribeEvent public static void join(EntityJoinLevelEvent event) { if (!event.getLevel().f_46443_) { CompoundTag saved = event.getEntity().getPersistentData(); if (saved.m_128471_("FireFlightOwned")) { event.getEntity().m_20242_(saved.m_128471_("FireFlightGravity")); saved.m_128473_("FireFlightOwned"); saved.m_128473_("FireFlightGravity"); } WaterEnvelop.recover(event.getEntity()); if (event.getEntity() instanceof ServerPlayer player) { CageFlight.clear(player); FluidBody.recover(player); CurrentRide.recover(player); } } }
    /**
     * FluidBody.forget runs for any player. The controller step runs only when f_46443_ is false
     * and the registered Water controller is a WaterController.
     */
    private static void departing(Entity entity) { if (entity instanceof ServerPlayer player) FluidBody.forget(player); if (!entity.m_9236_().f_46443_ && TotemService.CONTROLLERS.get(TotemType.WATER) instanceof WaterController controller) controller.departing(entity); }
    /**
     * Changing dimension, logging out and dying all release the entity through the same departing
     * path.
     */
    @SubscribeEvent public static void travel(EntityTravelToDimensionEvent event) { departing(event.getEntity()); }
    @SubscribeEvent(priority = EventPriority.HIGHEST) public static void logout(PlayerEvent.PlayerLoggedOutEvent event) { departing(event.getEntity()); }
    @SubscribeEvent public static void died(LivingDeathEvent event) { departing(event.getEntity()); }
}
