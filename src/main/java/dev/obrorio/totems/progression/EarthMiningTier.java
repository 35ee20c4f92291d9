/*
 * Helpers for stronger mining. One maps a tool's tier one step up; the other gives the dig speed
 * multiplier between a boosted and a base speed, with efficiency included.
 */
package dev.obrorio.totems.progression;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.TieredItem;
import net.minecraft.world.item.Tiers;

public final class EarthMiningTier {
    public static float speedRatio(float baseSpeed, float effectiveSpeed, int efficiency) {
        // Efficiency adds its square plus one, and only when base speed is above 1. For example,
        // base 4, effective 6 and efficiency 2 give 11 divided by 9; because of the max, the
        // result is never below 1.
        float efficiencyBonus = baseSpeed > 1.0F && efficiency > 0 ? efficiency * efficiency + 1 : 0.0F;
        return (Math.max(baseSpeed, effectiveSpeed) + efficiencyBonus) / (baseSpeed + efficiencyBonus);
    }

    public static Tier effective(ItemStack stack) {
        if (stack.m_41720_() instanceof TieredItem item) {
            Tier tier = item.m_43314_(); int level = tier.m_6604_();
            // Tier levels 0 to 2 step up one tier, level 3 maps to netherite, and level 4 or
            // higher keeps its own tier.
            return level >= 4 ? tier : switch (level) {
                case 0 -> Tiers.STONE;
                case 1 -> Tiers.IRON;
                case 2 -> Tiers.DIAMOND;
                default -> Tiers.NETHERITE;
            };
        }
        // Items without a tier count as wood.
        return Tiers.WOOD;
    }
}
