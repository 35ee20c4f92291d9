/*
 * Hooks DeathWisp into damage, death, interaction and player lifecycle events. Any entity with an
 * active wisp cannot attack, interact, start using items or take fall damage. Damage is also
 * cancelled when blocked() finds an offense-blocked source, cause, ignition source or realm attack
 * context. Player death is cancelled when the wisp is active or a rescue succeeds. Login ticks and
 * then sends wisp state, logout forgets input, a dimension change finishes the wisp, and tracking
 * passes both players to DeathWispNetwork.sendTo.
 */
package dev.obrorio.totems.events;

import dev.obrorio.totems.death.DeathWisp;
import dev.obrorio.totems.death.DeathWispNetwork;
import dev.obrorio.totems.item.TotemItem;
import dev.obrorio.totems.spirit.RealmAttackContext;
import dev.obrorio.totems.spirit.RealmIgnition;
import dev.obrorio.totems.state.BearerEquipment;
import dev.obrorio.totems.state.TotemType;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "zambesitotems")
public final class DeathWispEvents {
    /**
     * Because && binds tighter than ||, the tag test gates only the RealmIgnition clause: tagged
     * damage is blocked when the entity's ignition source is offense-blocked. Every other clause
     * blocks any damage type, including when the hurt entity itself has an active wisp.
     */
    private static boolean blocked(LivingEvent event, DamageSource source) {
        return source.m_269533_(DamageTypeTags.f_268745_)
            && DeathWisp.offenseBlocked(RealmIgnition.source(event.getEntity()))
            || DeathWisp.active(event.getEntity()) || DeathWisp.offenseBlocked(source.m_7640_())
            || DeathWisp.offenseBlocked(source.m_7639_())
            || DeathWisp.offenseBlocked(RealmAttackContext.current());
    }

    /**
     * The attack stage is checked first at HIGHEST priority, while hurt and damage are checked at
     * LOWEST, after other listeners have had their turn with the event.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void attack(LivingAttackEvent event) {
        if (blocked(event, event.getSource())) event.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void hurt(LivingHurtEvent event) {
        if (blocked(event, event.getSource())) event.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void damage(LivingDamageEvent event) {
        if (blocked(event, event.getSource())) {
            event.setCanceled(true);
            return;
        }
        // Reached only when not blocked: a player whose necklace is a DEATH TotemItem takes half
        // damage, e.g. 8 becomes 4. Unlike CombatEvents, this does not check whether the totem is
        // active or its progress.
        if (event.getEntity() instanceof ServerPlayer p) {
            ItemStack s = BearerEquipment.necklace(p);
            if (s.m_41720_() instanceof TotemItem i && i.type == TotemType.DEATH) {
                event.setAmount(event.getAmount() * .5f);
            }
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void death(LivingDeathEvent event) {
        // The short-circuit || tries a rescue only when no wisp is active. After cancelling,
        // Math.max keeps the value passed to m_21153_ at 1 or more.
        if (event.getEntity() instanceof ServerPlayer p &&
            (DeathWisp.active(p) || DeathWisp.tryRescue(p, event.getSource()))) {
            event.setCanceled(true);
            p.m_21153_(Math.max(1, p.m_21223_()));
        }
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        // Limited to the END phase and server players, so DeathWisp.tick runs once per server
        // player tick.
        if (event.phase == TickEvent.Phase.END && event.player instanceof ServerPlayer p)
            DeathWisp.tick(p);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void attackPlayer(AttackEntityEvent event) {
        // This handler and the ones below cancel at HIGHEST priority for any entity with an active
        // wisp. Together they cover melee attacks, right-clicks on items, blocks and entities, and
        // starting item use.
        if (DeathWisp.active(event.getEntity())) event.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void item(PlayerInteractEvent.RightClickItem event) {
        if (DeathWisp.active(event.getEntity())) event.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void block(PlayerInteractEvent.RightClickBlock event) {
        if (DeathWisp.active(event.getEntity())) event.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void entity(PlayerInteractEvent.EntityInteract event) {
        if (DeathWisp.active(event.getEntity())) event.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void entitySpecific(PlayerInteractEvent.EntityInteractSpecific event) {
        if (DeathWisp.active(event.getEntity())) event.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void use(LivingEntityUseItemEvent.Start event) {
        if (DeathWisp.active(event.getEntity())) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void fall(LivingFallEvent event) {
        // Fall damage is cancelled at default priority.
        if (DeathWisp.active(event.getEntity())) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) {
            // The tick runs before the send, so the state sent at login has already been updated
            // by that tick.
            DeathWisp.tick(p);
            DeathWispNetwork.send(p);
        }
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Logout only forgets input, while a dimension change finishes the wisp outright.
        if (event.getEntity() instanceof ServerPlayer p)
            DeathWisp.forgetInput(p);
    }

    @SubscribeEvent
    public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) DeathWisp.finish(p);
    }

    @SubscribeEvent
    public static void tracking(PlayerEvent.StartTracking event) {
        // Nothing is sent unless both the tracking entity and the tracked target are server
        // players.
        if (event.getEntity() instanceof ServerPlayer p &&
            event.getTarget() instanceof ServerPlayer target)
            DeathWispNetwork.sendTo(target, p);
    }
}
