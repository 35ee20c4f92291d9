/*
 * Applies the per-player free-energy flag and the mastery discount to ability energy costs.
 */
package dev.obrorio.totems.state;

import dev.obrorio.totems.progression.TotemProgress;

import net.minecraft.server.level.ServerPlayer;

public final class EnergyPolicy{
 public static boolean free(ServerPlayer player){return player.getPersistentData().m_128471_("TotemEnergyCostsDisabled");}
 /**
  * Only finite, non-negative amounts are zeroed, so invalid amounts reach the spender unchanged.
  */
 public static double cost(ServerPlayer player,double amount){return free(player)&&Double.isFinite(amount)&&amount>=0?0:amount;}
 /**
  * Invalid input yields NaN even when free; mastery removes 0.5 per second of interval, so 3 over
  * 40 ticks becomes 2.
  */
 public static double adjustSustained(double amount,int intervalTicks,boolean mastered,boolean free){if(!Double.isFinite(amount)||amount<0||intervalTicks<=0)return Double.NaN;return free?0:Math.max(0,amount-(mastered?0.5*intervalTicks/20:0));}
 public static double sustainedCost(ServerPlayer player,TotemType type,double amount,int intervalTicks){return adjustSustained(amount,intervalTicks,TotemProgress.mastered(player,type),free(player));}
 private EnergyPolicy(){}
}
