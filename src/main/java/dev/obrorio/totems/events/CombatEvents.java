/*
 * Adjusts or cancels damage and fall damage for server players based on the totem resolved from
 * their equipment. An attack in the checked damage-type tag is cancelled when TotemPassiveEvents
 * reports FIRE active. Hurt handling first scales damage dealt by a player who has howl-marked the
 * target, then passes the amount through SPIRIT or EARTH reductions when the hurt entity is a
 * player. Falls are cancelled or halved. In CombatEvents, a totem counts only when the resolved
 * stack is an active TotemItem whose progress allows activation.
 */
package dev.obrorio.totems.events;

import dev.obrorio.totems.earth.CitadelShield;
import dev.obrorio.totems.earth.EarthController;
import dev.obrorio.totems.earth.EarthenArmorState;
import dev.obrorio.totems.element.ElementNetwork;
import dev.obrorio.totems.item.TotemItem;
import dev.obrorio.totems.progression.TotemProgress;
import dev.obrorio.totems.spirit.SpiritController;
import dev.obrorio.totems.state.Aspect;
import dev.obrorio.totems.state.EquipmentResolver;
import dev.obrorio.totems.state.TotemService;
import dev.obrorio.totems.state.TotemType;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "zambesitotems")
public class CombatEvents {
    
    @SubscribeEvent
    public static void fireproof(LivingAttackEvent e) {
        if (e.getEntity() instanceof ServerPlayer p) {
            // Both the FIRE check and the tag must hold; cancelling at the attack stage stops the
            // hit before any hurt handling runs, then a network effect with id 107 is sent at the
            // player's position.
            if (TotemPassiveEvents.active(p, TotemType.FIRE) && e.getSource().m_269533_(DamageTypeTags.f_268745_)) {
                e.setCanceled(true);
                p.m_20095_();
                ElementNetwork.send(p, 107, p.m_20182_(), Vec3.f_82478_, -1, 0, 12, 1.0f);
            }
        }
    }

    @SubscribeEvent
    public static void hurt(LivingHurtEvent event) {
        if (event.getSource().m_7639_() instanceof ServerPlayer p) {
            var marks = event.getEntity().getPersistentData().m_128469_("TotemHowlMarks");
            // A mark counts while its stored long, keyed by the attacker's UUID string, exceeds
            // the level's m_46467_ value. For example, 10 damage without mastery gives min(max(18,
            // 10), 11.5) = 11.5, while 20 damage gives min(20, 23) = 20, so hits above 18 are left
            // unchanged.
            if (marks.m_128454_(p.m_20148_().toString()) > event.getEntity().m_9236_().m_46467_()) {
                // Howl-marked targets take bonus damage from the marking player, capped at 18 unless the hit was already higher.
                event.setAmount(Math.min(Math.max(18.0f, event.getAmount()),
                    event.getAmount() * (TotemService.mastered(p, TotemType.SPIRIT) ? 1.25f : 1.15f)));
            }
        }
        // The bonus above applies to any living target; everything below runs only when the hurt
        // entity is itself a server player.
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        ItemStack s = EquipmentResolver.resolve(p);
        // Returns early for a missing, inactive or locked totem, so neither reduction below runs.
        if (!(s.m_41720_() instanceof TotemItem item) || !TotemItem.active(s)
         || !TotemProgress.get(p, item.type).canActivate()) return;
        if (item.type == TotemType.SPIRIT && TotemService.CONTROLLERS.get(item.type) instanceof SpiritController c) {
            // The 0.6 spiral multiplier comes before shieldDamage, so 10 damage reaches the shield
            // as 6; damage of type DamageTypes.f_268724_ skips the shield.
            if (c.spiraling(p)) event.setAmount(event.getAmount() * .6f);
            if (!event.getSource().m_276093_(DamageTypes.f_268724_))
                event.setAmount(c.shieldDamage(p, event.getAmount()));
        }
        if (item.type == TotemType.EARTH) {
            // CitadelShield absorbs first and the armor state takes what remains, using the
            // runtime tick; syncArmor runs even with no armor state, and the cast throws if the
            // EARTH controller is not an EarthController.
            event.setAmount(CitadelShield.absorb(p, event.getAmount()));
            EarthController earth = (EarthController) TotemService.CONTROLLERS.get(TotemType.EARTH);
            EarthenArmorState shield = earth.armor(p);
            if (shield != null) {
                event.setAmount((float) shield.absorb(event.getAmount(), TotemService.runtime(p).tick));
            }
            earth.syncArmor(p);
        }
    }
    
    @SubscribeEvent
    public static void fall(LivingFallEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) {
            TotemService.Runtime r = TotemService.runtime(p);
            ItemStack air = EquipmentResolver.resolve(p);
            // An active AIR totem cancels every fall before the safe-landing flag is looked at, so
            // that one-shot flag stays set while AIR is active.
            if (air.m_41720_() instanceof TotemItem item && item.type == TotemType.AIR && TotemItem.active(air)
             && TotemProgress.get(p, item.type).canActivate()) { event.setCanceled(true); return; }
            // The flag and the "TotemSafeLanding" persistent key are cleared together so it cannot
            // be reapplied; safeFallUntil cancels falls until the runtime tick reaches it.
            if (r.safeLanding) {
                r.safeLanding = false;
                p.getPersistentData().m_128473_("TotemSafeLanding");
                event.setCanceled(true);
            } else if (r.tick < r.safeFallUntil) {
                event.setCanceled(true);
            } else {
                // Only when nothing cancelled the fall does a WOLF aspect on an active SPIRIT
                // totem halve the multiplier, e.g. 1.0 to 0.5.
                ItemStack stack = EquipmentResolver.resolve(p);
                if (stack.m_41720_() instanceof TotemItem spiritItem
                    && spiritItem.type == TotemType.SPIRIT
                    && TotemItem.active(stack)
                    && TotemProgress.get(p, spiritItem.type).canActivate()
                    && TotemService.CONTROLLERS.get(spiritItem.type) instanceof SpiritController c
                    && c.passive(p, stack) == Aspect.WOLF) {
                    event.setDamageMultiplier(event.getDamageMultiplier() * .5f);
                }
            }
        }
    }

}
