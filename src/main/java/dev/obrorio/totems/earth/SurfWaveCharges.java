/*
 * Starts the earth surf wave for a player and reports its charge state. tryStart checks every
 * precondition before touching charges, then uses one charge, pays the cost, records the start
 * tick in the runtime times map, plays the cue and syncs. remaining and cooldown read the same
 * surfWave charges through MasteryCharges.
 */
package dev.obrorio.totems.earth;

import dev.obrorio.totems.audio.AbilityAudio;
import dev.obrorio.totems.audio.AbilityCue;
import dev.obrorio.totems.item.TotemItem;
import dev.obrorio.totems.progression.BurstCharges;
import dev.obrorio.totems.progression.MasteryCharges;
import dev.obrorio.totems.state.Action;
import dev.obrorio.totems.state.EquipmentResolver;
import dev.obrorio.totems.state.Targeting;
import dev.obrorio.totems.state.TotemService;
import dev.obrorio.totems.state.TotemType;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public final class SurfWaveCharges {
    public static boolean tryStart(ServerPlayer p) {
        ItemStack stack=EquipmentResolver.resolve(p);
        TotemService.Runtime r=TotemService.runtime(p);
        // The 40-tick gap between starts matches the 40-tick window that SurfWaveMotion treats as
        // active. The fallback Long.MIN_VALUE/2 lets the first start pass without the subtraction
        // overflowing, which Long.MIN_VALUE itself would cause.
        if (!p.m_6084_() || p.m_5833_() || RootRestraints.frozen(p) || !(stack.m_41720_() instanceof TotemItem item) || item.type!=TotemType.EARTH || !TotemItem.active(stack) || !TotemService.mastered(p,TotemType.EARTH) || !r.times.containsKey("surfStart") || r.tick-r.times.getOrDefault("surfWaveStart",Long.MIN_VALUE/2)<40 || Targeting.surfHeight(p,p.m_20182_()).isEmpty()) return false;
        long now=MasteryCharges.clock(p); BurstCharges charges=MasteryCharges.get(p,"surfWave");
        // Charge availability is checked before spend, so a player with no charge left pays
        // nothing, and a failed spend uses no charge.
        if (!charges.canUse(null,now) || !TotemService.spend(p,TotemType.EARTH,Action.MOBILITY,15.0,0)) return false;
        // The TotemCooldownsDisabled flag makes the recharge length passed to use 0 instead of 84.
        charges.use(null,now,p.getPersistentData().m_128471_("TotemCooldownsDisabled")?0:84); MasteryCharges.save(p,"surfWave",charges);
        r.times.put("surfWaveStart",r.tick); AbilityAudio.play(p,AbilityCue.EARTH_SURGE); TotemService.sync(p); return true;
    }
    public static int remaining(ServerPlayer p) { return MasteryCharges.remaining(p,"surfWave"); }
    /**
     * Returns the ticks until the saved ready time, clamped at zero; remaining is called on the
     * charges first, before save is read.
     */
    public static int cooldown(ServerPlayer p) { BurstCharges c=MasteryCharges.get(p,"surfWave"); c.remaining(MasteryCharges.clock(p)); return (int)Math.max(0,c.save().ready()-MasteryCharges.clock(p)); }
    private SurfWaveCharges() {}
}
