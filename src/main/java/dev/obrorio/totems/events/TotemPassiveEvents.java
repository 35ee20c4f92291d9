/*
 * Applies the passives that hang on one totem type: a fixed +3 modifier for Earth, Earth's pickaxe
 * speed and harvest rules, and extra underwater break speed for Water or Squid-aspect Spirit.
 * Every effect is gated by active, which checks that the resolved equipment is a TotemItem of the
 * asked type. On the server it asks the item and TotemProgress; elsewhere it reads the replicated
 * ClientState. tick keeps the modifier in step each tick, speed scales break speed, and harvest
 * overrides the harvest check.
 */
package dev.obrorio.totems.events;

import dev.obrorio.totems.client.ClientState;
import dev.obrorio.totems.item.TotemItem;
import dev.obrorio.totems.progression.EarthMiningTier;
import dev.obrorio.totems.progression.TotemProgress;
import dev.obrorio.totems.state.Aspect;
import dev.obrorio.totems.state.EquipmentResolver;
import dev.obrorio.totems.state.TotemType;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.TieredItem;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.TierSortingRegistry;
import net.minecraftforge.common.ToolActions;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;

/**
 * Passive systems whose effects are keyed to one totem rather than one aspect:
 * Earth strength and mining, and Water (or Squid-aspect Spirit) underwater mining speed.
 */
@Mod.EventBusSubscriber(modid = "zambesitotems")
public final class TotemPassiveEvents {
    /**
     * One fixed id lets tick find and remove the Earth modifier.
     */
    private static final UUID STRENGTH = UUID.fromString("4aef07c7-58c7-45ac-8739-af4cc22e83fb");

    /** @return true while the given totem's mechanical passive is live. */
    public static boolean active(Player p, TotemType type) {
        // Either of the two player checks failing returns false before any equipment lookup.
        if (!p.m_6084_() || p.m_5833_()) return false;
        ItemStack s = EquipmentResolver.resolve(p);
        if (!(s.m_41720_() instanceof TotemItem item) || item.type != type) return false;
        if (p instanceof ServerPlayer server)
            return TotemItem.active(s) && TotemProgress.get(server, type).canActivate();
        // The lambda runs only on the client distribution; on any other side the call yields null,
        // which Boolean.TRUE.equals turns into false.
        return Boolean.TRUE.equals(DistExecutor.unsafeCallWhenOn(Dist.CLIENT,
                () -> () -> ClientState.state.active() && ClientState.state.type() == type.ordinal()));
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent e) {
        if (e.phase != TickEvent.Phase.END || !(e.player instanceof ServerPlayer p)) return;
        AttributeInstance a = p.m_21051_(Attributes.f_22281_);
        if (a == null) return;
        if (active(p, TotemType.EARTH)) {
            // Added only when missing; the amount never changes, so no comparison is needed.
            if (a.m_22111_(STRENGTH) == null)
                a.m_22118_(new AttributeModifier(STRENGTH, "Earth strength", 3.0,
                        AttributeModifier.Operation.ADDITION));
        } else a.m_22120_(STRENGTH);
    }

    @SubscribeEvent
    public static void speed(PlayerEvent.BreakSpeed e) {
        Player p = e.getEntity();
        ItemStack stack = p.m_21205_();
        float speed = e.getNewSpeed();
        if (active(p, TotemType.EARTH) && stack.m_41720_() instanceof TieredItem tool
                && stack.canPerformAction(ToolActions.PICKAXE_DIG)
                && e.getState().m_204336_(BlockTags.f_144282_)) {
            // The ratio takes the tool's own tier speed, the effective tier's speed and the
            // enchantment level.
            Tier tier = EarthMiningTier.effective(stack);
            speed *= EarthMiningTier.speedRatio(
                    tool.m_43314_().m_6624_(), tier.m_6624_(),
                    EnchantmentHelper.m_44843_(Enchantments.f_44984_, stack));
        }
        // && binds tighter than ||, so the Squid aspect check applies only to Spirit; Water
        // qualifies alone.
        if ((active(p, TotemType.WATER) || active(p, TotemType.SPIRIT)
                && TotemItem.aspect(EquipmentResolver.resolve(p)) == Aspect.SQUID)
                && p.m_204029_(FluidTags.f_13131_)
                && !EnchantmentHelper.m_44934_(p)) speed *= 5.0F;
        // This Water-only factor stacks with the one above: a base speed of 1.0 can reach 25.0.
        if (active(p, TotemType.WATER) && p.m_204029_(FluidTags.f_13131_)
                && !p.m_20096_()) speed *= 5.0F;
        e.setNewSpeed(speed);
    }

    @SubscribeEvent
    public static void harvest(PlayerEvent.HarvestCheck e) {
        Player p = e.getEntity();
        ItemStack stack = p.m_21205_();
        if (!active(p, TotemType.EARTH) || !(stack.m_41720_() instanceof TieredItem)
                || !stack.canPerformAction(ToolActions.PICKAXE_DIG)
                || !e.getTargetBlock().m_204336_(BlockTags.f_144282_)) return;
        // The result is set either way, so an effective tier too low for the block can also deny a
        // harvest.
        e.setCanHarvest(TierSortingRegistry.isCorrectTierForDrops(
                EarthMiningTier.effective(stack), e.getTargetBlock()));
    }
}
