/*
 * Forge event handlers that enforce the rules for death-totem summons and anything marked as
 * belonging to a death-ally group. They filter attacks, rescale damage and cancel projectiles and
 * explosion effects by asking DeathAllies which hits are allowed. Entities are removed on joining
 * the level when they are rejected or no longer retained. The handlers also steer targeting, relay
 * sounds, and block drops, experience, griefing and player interaction for summons. Summons are
 * recognised by the TotemDeathSummon persistent tag, and spectral groups keep a per-victim hit
 * cooldown in the group's shared hits map.
 */
package dev.obrorio.totems.death;

import dev.obrorio.totems.audio.AudioNetwork;
import dev.obrorio.totems.spirit.RealmAttackContext;
import dev.obrorio.totems.spirit.RealmAttribution;
import dev.obrorio.totems.state.TotemService;
import dev.obrorio.totems.state.TotemType;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraftforge.event.PlayLevelSoundEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityMobGriefingEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingConversionEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingExperienceDropEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "zambesitotems")
public final class DeathAllyEvents {
    /**
     * Every handler resolves the credited attacker through HauntCombat.source, so all of them
     * attribute damage the same way.
     */
    private static Entity source(DamageSource source) { return HauntCombat.source(source); }
    /**
     * Runs at highest priority, on the server only, so a forbidden hit is cancelled before other
     * listeners act on it. It cancels when the victim is transitioning and the damage is the one
     * checked type, when either the resolved source or the entity the damage came directly from is
     * not allowed to hit the victim, or when HauntCombat blocks the hit.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST) public static void attack(LivingAttackEvent event) {
        if (!event.getEntity().m_9236_().f_46443_ && (DeathAllies.transitioning(event.getEntity()) && event.getSource().m_276093_(DamageTypes.f_268612_)
            || !DeathAllies.allowed(source(event.getSource()), event.getEntity())
            || !DeathAllies.allowed(event.getSource().m_7640_(), event.getEntity())
            || HauntCombat.blocked(event.getEntity(), event.getSource(), event.getAmount()))) event.setCanceled(true);
    }
    /**
     * Runs at lowest priority, so the amount set here replaces any change made by earlier
     * listeners.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST) public static void hurt(LivingHurtEvent event) {
        Entity source = source(event.getSource());
        if (event.getEntity().m_9236_().f_46443_ || !DeathAllies.marked(source)) return;
        DeathAllies.Group group = DeathAllies.group(source);
        if (!DeathAllies.allowed(source, event.getEntity())) { event.setCanceled(true); return; }
        long now = event.getEntity().m_9236_().m_46467_();
        if (group.spectral) {
            // Spectral groups give each victim a cooldown: hits stores the first tick at which
            // that victim may be hit again. A hit at tick 100 stores 110, so hits at ticks 101 to
            // 109 are cancelled.
            if (now < group.hits.getOrDefault(event.getEntity().m_20148_(), 0L)) { event.setCanceled(true); return; }
            group.hits.put(event.getEntity().m_20148_(), now + 10L);
            // Follows the owner chain up through projectiles to the real shooter. An iron golem at
            // the root deals a flat 8, anything else a flat 4, whatever the incoming amount.
            Entity root = source;
            while (root instanceof Projectile projectile && projectile.m_19749_() != null) root = projectile.m_19749_();
            event.setAmount(root instanceof IronGolem ? 8F : 4F);
        } else if (TotemService.mastered(group.owner, TotemType.DEATH)) {
            // A mastered owner adds 25% with a cap of 18, so 10 becomes 12.5 and 16 becomes 18
            // instead of 20.
            event.setAmount(Math.min(18F, event.getAmount() * 1.25F));
        }
    }
    @SubscribeEvent(priority = EventPriority.HIGHEST) public static void impact(ProjectileImpactEvent event) {
        Projectile projectile = event.getProjectile();
        if (projectile.m_9236_().f_46443_) return;
        // Inheritance from the shooter comes first, so a projectile fired by a marked entity is
        // checked as marked below.
        DeathAllies.inherit(projectile, projectile.m_19749_());
        if (!DeathAllies.marked(projectile)) return;
        // The projectile is cancelled and discarded when it is no longer a valid entity or when it
        // hits a living target its group may not hurt. Block hits and hits on non-living entities
        // pass through.
        if (!DeathAllies.validEntity(projectile) || event.getRayTraceResult() instanceof EntityHitResult hit
            && hit.m_82443_() instanceof LivingEntity target && !DeathAllies.allowed(projectile, target)) {
            event.setCanceled(true);
            projectile.m_146870_();
        }
    }
    @SubscribeEvent public static void join(EntityJoinLevelEvent event) {
        if (event.getLevel().f_46443_) return;
        Entity entity = event.getEntity();
        // Entities already carrying the rejected tag never enter the level.
        if (entity.getPersistentData().m_128471_("DeathAllyRejected")) {
            event.setCanceled(true);
            entity.m_146870_();
            return;
        }
        // A summon whose group no longer retains it is discarded instead of joining.
        if (entity instanceof Mob m && entity.getPersistentData().m_128471_("TotemDeathSummon") && !DeathAllies.retainedEntity(m)) {
            event.setCanceled(true);
            entity.m_146870_();
            return;
        }
        DeathAllies.inherit(entity, RealmAttribution.owner(entity));
        DeathAllies.inherit(entity, RealmAttackContext.current());
        // The rejected tag is checked again after inheriting from the realm owner and the current
        // attack context, so an entity that becomes rejected through inheritance is also removed.
        if (entity.getPersistentData().m_128471_("DeathAllyRejected")) {
            event.setCanceled(true);
            entity.m_146870_();
            return;
        }
        if (DeathAllies.marked(entity) && !DeathAllies.retainedEntity(entity)) { event.setCanceled(true); entity.m_146870_(); }
    }
    /**
     * The entity produced by a conversion takes over the group marking of the entity it replaced.
     */
    @SubscribeEvent public static void converted(LivingConversionEvent.Post event) { DeathAllies.inherit(event.getOutcome(), event.getEntity()); }
    @SubscribeEvent public static void target(LivingChangeTargetEvent event) {
        if (!event.getEntity().m_9236_().f_46443_) {
            // On the server, a group's defender target overrides any target change.
            LivingEntity defender = DeathAllies.defenderTarget(DeathAllies.group(event.getEntity()));
            if (defender != null) { event.setNewTarget(defender); return; }
        }
        if (event.getEntity().m_9236_().f_46443_ || !DeathAllies.marked(event.getEntity())) return;
        // When a marked mob picks a forbidden target, the change is cancelled if its current
        // target is still allowed. Otherwise its target is cleared.
        if (event.getNewTarget() != null && !DeathAllies.allowed(event.getEntity(), event.getNewTarget())) {
            if (event.getEntity() instanceof Mob mob && mob.m_5448_() != null && DeathAllies.allowed(mob, mob.m_5448_())) {
                event.setCanceled(true);
            } else {
                event.setNewTarget(null);
            }
        }
    }
    @SubscribeEvent public static void tracking(PlayerEvent.StartTracking event) {
        // A player who starts tracking a summon gets its state directly, without waiting for the
        // next broadcast.
        if (event.getEntity() instanceof ServerPlayer viewer && event.getTarget() instanceof Mob entity && entity.getPersistentData().m_128471_("TotemDeathSummon")) DeathAllyState.sendTo(entity, viewer);
    }
    @SubscribeEvent(priority = EventPriority.HIGHEST) public static void drops(LivingDropsEvent event) {
        // Cancelled at highest priority so summons drop no loot before other listeners run.
        if (event.getEntity().getPersistentData().m_128471_("TotemDeathSummon")) event.setCanceled(true);
    }
    @SubscribeEvent(priority = EventPriority.HIGHEST) public static void xp(LivingExperienceDropEvent event) {
        // Summons likewise drop no experience.
        if (event.getEntity().getPersistentData().m_128471_("TotemDeathSummon")) event.setCanceled(true);
    }
    @SubscribeEvent public static void sound(PlayLevelSoundEvent.AtEntity event) {
        // A summon's native sound is relayed instead, so only listeners on its realm side hear it,
        // under the haunt or veil mute. Cancelled only when the relay took it.
        if (event.getEntity() instanceof Mob m && m.getPersistentData().m_128471_("TotemDeathSummon") && event.getSound() != null
                && AudioNetwork.allySound(m, event.getSound().m_203334_(), event.getNewVolume(), event.getNewPitch(), m.getPersistentData().m_128471_("DeathSpirit"))) event.setCanceled(true);
    }
    @SubscribeEvent public static void grief(EntityMobGriefingEvent event) {
        // Summons are denied mob griefing.
        if (event.getEntity().getPersistentData().m_128471_("TotemDeathSummon")) event.setResult(Event.Result.DENY);
    }
    @SubscribeEvent public static void interact(PlayerInteractEvent.EntityInteract event) {
        // Players cannot interact with a summon through either of the two entity-interaction
        // events.
        if (event.getTarget().getPersistentData().m_128471_("TotemDeathSummon")) event.setCanceled(true);
    }
    @SubscribeEvent public static void interactSpecific(PlayerInteractEvent.EntityInteractSpecific event) {
        if (event.getTarget().getPersistentData().m_128471_("TotemDeathSummon")) event.setCanceled(true);
    }
    // Summons without an attack damage attribute strike their target directly at a fixed rate.
    @SubscribeEvent public static void passiveAttack(LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity() instanceof Mob m) || m.m_9236_().f_46443_
                || !m.getPersistentData().m_128471_("TotemDeathSummon")) return;
        DeathAllies.Group group = DeathAllies.group(m);
        // This runs every tick, so a summon that loses its place in the group is discarded
        // promptly.
        if (!DeathAllies.retainedEntity(m)) { m.m_146870_(); return; }
        // Invalid or transitioning summons skip combat and passive attacks, but they are not
        // removed.
        if (!DeathAllies.validEntity(m) || DeathAllies.transitioning(m)) return;
        HauntCombat.tick(m);
        if (group.spectral) { m.m_20095_(); }
        // The tick counter sets the rate: every 30 ticks for spectral groups and every 20
        // otherwise. The target must be within squared distance 4 (2 blocks), visible and eligible
        // for the group.
        if (m.m_21051_(Attributes.f_22281_) == null && m.m_5448_() != null
                && m.f_19797_ % (group.spectral ? 30 : 20) == 0 && m.m_20280_(m.m_5448_()) < 4D
                && m.m_142582_(m.m_5448_()) && DeathAllies.eligible(group, m.m_5448_())) {
            m.m_6674_(InteractionHand.MAIN_HAND);
            // The swing is shown first, then a flat 4 damage is dealt with a mob-attack source
            // credited to the summon.
            m.m_5448_().m_6469_(m.m_269291_().m_269333_(m), 4F);
        }
    }
    @SubscribeEvent(priority = EventPriority.HIGHEST) public static void detonate(ExplosionEvent.Detonate event) {
        Explosion explosion = event.getExplosion();
        // The explosion's source entity is tried first, then the other attributed entity if the
        // first is unmarked.
        Entity source = explosion.m_253049_(); if (!DeathAllies.marked(source)) source = explosion.m_252906_();
        if (!DeathAllies.marked(source)) return;
        // Marked explosions break no blocks.
        event.getAffectedBlocks().clear();
        final Entity deathSource = source;
        // They also hit only living entities that the source's group is allowed to hurt.
        event.getAffectedEntities().removeIf(target -> !(target instanceof LivingEntity living) || !DeathAllies.allowed(deathSource, living));
    }
}
