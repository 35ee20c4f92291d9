/*
 * Keeps spectral activity and normal combat apart on the server. denied() works out whether a
 * damage source is spectral and whether a player with an active SPIRIT totem stands behind it,
 * then asks RealmCombatPolicy. Attack, hurt and damage events, projectile hits and player melee
 * are cancelled when denied. Spectral explosions and placements of certain items by spectral
 * players are also blocked. Entities joining while a tainted attack context is current inherit
 * attribution before being registered, and effect expiry or removal clears delayed damage.
 */
package dev.obrorio.totems.events;

import dev.obrorio.totems.item.TotemItem;
import dev.obrorio.totems.progression.TotemProgress;
import dev.obrorio.totems.spirit.RealmAttackContext;
import dev.obrorio.totems.spirit.RealmAttribution;
import dev.obrorio.totems.spirit.RealmCombatPolicy;
import dev.obrorio.totems.spirit.RealmDelayedDamage;
import dev.obrorio.totems.spirit.RealmIgnition;
import dev.obrorio.totems.spirit.SpiritRealm;
import dev.obrorio.totems.state.EquipmentResolver;
import dev.obrorio.totems.state.TotemType;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "zambesitotems")
public final class RealmCombatEvents {
    /**
     * The same gate as CombatEvents' totem checks, used here as the permitted input to the policy.
     */
    public static boolean activeSpirit(ServerPlayer p) {
        ItemStack s = EquipmentResolver.resolve(p);
        return s.m_41720_() instanceof TotemItem item && item.type == TotemType.SPIRIT
            && TotemItem.active(s) && TotemProgress.get(p, TotemType.SPIRIT).canActivate();
    }

    public static boolean denied(LivingEntity target, DamageSource source) {
        // Returns false whenever the level's f_46443_ flag is set; each handler below tests the
        // same flag.
        if (target.m_9236_().f_46443_) return false;
        Entity direct = source.m_7640_(), cause = source.m_7639_();
        boolean spectral = RealmAttribution.spectral(direct) || RealmAttribution.spectral(cause);
        Entity scope = RealmAttackContext.current();
        // Taint of the current attack context counts only when the context entity is not the
        // target itself; a non-living context entity is checked for spectral attribution directly.
        if (scope != target) spectral |= RealmAttackContext.tainted();
        if (scope != null && !(scope instanceof LivingEntity)) spectral |= RealmAttribution.spectral(scope);
        // For DamageTypes.f_268468_, ignition taint on the target also makes the hit spectral.
        boolean fire = source.m_276093_(DamageTypes.f_268468_);
        if (fire) spectral |= RealmIgnition.tainted(target);
        // permitted starts as whether the attributed player has an active SPIRIT totem, and is
        // false when none is attributed. With no causing entity, it is replaced by the check for
        // the igniting player (f_268468_ damage) or for the player in the attack context (other
        // types, target excluded).
        boolean permitted = RealmAttribution.player(source).map(RealmCombatEvents::activeSpirit).orElse(false);
        if (cause == null && fire && RealmIgnition.source(target) instanceof ServerPlayer p)
            permitted = activeSpirit(p);
        if (cause == null && !fire && scope instanceof ServerPlayer p && scope != target)
            permitted = activeSpirit(p);
        // The second policy argument is always false here; the result is negated, so a disallowed
        // hit means denied.
        return !RealmCombatPolicy.allows(spectral, false, SpiritRealm.exiled(target), permitted);
    }

    /**
     * All three damage stages run at HIGHEST priority, so default-priority listeners such as
     * CombatEvents.hurt do not receive denied hits.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST) public static void attack(LivingAttackEvent e) { if (denied(e.getEntity(), e.getSource())) e.setCanceled(true); }
    @SubscribeEvent(priority = EventPriority.HIGHEST) public static void hurt(LivingHurtEvent e) { if (denied(e.getEntity(), e.getSource())) e.setCanceled(true); }
    @SubscribeEvent(priority = EventPriority.HIGHEST) public static void damage(LivingDamageEvent e) { if (denied(e.getEntity(), e.getSource())) e.setCanceled(true); }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void impact(ProjectileImpactEvent e) {
        Projectile p = e.getProjectile();
        // A spectral projectile is always stopped. Otherwise, a hit on a living entity is checked
        // with a source built from the projectile and its m_19749_ entity, and a stopped
        // projectile is also removed.
        if (!p.m_9236_().f_46443_ && (RealmAttribution.spectral(p) || e.getRayTraceResult() instanceof EntityHitResult hit &&
            hit.m_82443_() instanceof LivingEntity l && denied(l, p.m_269291_().m_269390_(p, p.m_19749_())))) {
            e.setCanceled(true); p.m_146870_();
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void explosion(ExplosionEvent.Start e) {
        // An explosion is cancelled if either of the two entities taken from it is spectral.
        if (!e.getLevel().f_46443_ && (RealmAttribution.spectral(e.getExplosion().m_253049_())
            || RealmAttribution.spectral(e.getExplosion().m_252906_()))) e.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void playerAttack(net.minecraftforge.event.entity.player.AttackEntityEvent e) {
        // A spectral attacker cannot melee at all; other attackers are checked through denied with
        // a source built from themselves.
        if (!e.getEntity().m_9236_().f_46443_ && (RealmAttribution.spectral(e.getEntity()) ||
            e.getTarget() instanceof LivingEntity target && denied(target, e.getEntity().m_269291_().m_269075_(e.getEntity()))))
            e.setCanceled(true);
    }

    /**
     * Expiry and removal both clear the entry, so RealmDelayedDamage drops it however the effect
     * ends.
     */
    @SubscribeEvent public static void effectExpired(MobEffectEvent.Expired e) {
        RealmDelayedDamage.remove(e.getEntity(), e.getEffectInstance().m_19544_()); }
    @SubscribeEvent public static void effectRemoved(MobEffectEvent.Remove e) {
        RealmDelayedDamage.remove(e.getEntity(), e.getEffect()); }
    @SubscribeEvent public static void join(net.minecraftforge.event.entity.EntityJoinLevelEvent e) {
        if (e.getLevel().f_46443_) return;
        // inherit runs before register and only for entities joining while a tainted context is
        // current; the context entity itself is excluded.
        Entity parent = RealmAttackContext.current();
        if (parent != null && parent != e.getEntity() && RealmAttackContext.tainted())
            RealmAttribution.inherit(e.getEntity(), parent);
        RealmAttribution.register(e.getEntity());
    }

    /**
     * True only on the server for a spectral player holding one of the five listed items; both the
     * block and item right-click handlers use it, so neither path goes through.
     */
    private static boolean offensivePlacement(net.minecraftforge.event.entity.player.PlayerInteractEvent e) {
        Item item = e.getItemStack().m_41720_();
        return !e.getEntity().m_9236_().f_46443_ && RealmAttribution.spectral(e.getEntity()) &&
            (item == Items.f_42448_ || item == Items.f_42409_ || item == Items.f_42613_ ||
             item == Items.f_41996_ || item == Items.f_42693_);
    }
    @SubscribeEvent(priority = EventPriority.HIGHEST) public static void combatBlock(PlayerInteractEvent.RightClickBlock e) { if (offensivePlacement(e)) e.setCanceled(true); }
    @SubscribeEvent(priority = EventPriority.HIGHEST) public static void combatItem(PlayerInteractEvent.RightClickItem e) { if (offensivePlacement(e)) e.setCanceled(true); }
}
