// Stand-in for Minecraft's Enchantments: only what the mod calls.
package net.minecraft.world.item.enchantment;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class Enchantments {
    /** Every enchantment below by its registry id; stacks store enchantments under these ids. */
    public static final Map<ResourceLocation, Enchantment> VANILLA = new LinkedHashMap<>();

    /** Efficiency: faster mining. */
    public static final Enchantment f_44984_ = register("efficiency");
    /** Aqua affinity: normal mining speed under water (read by EnchantmentHelper.m_44934_). */
    public static final Enchantment AQUA_AFFINITY = register("aqua_affinity");

    private static Enchantment register(String path) {
        Enchantment enchantment = new Enchantment();
        VANILLA.put(new ResourceLocation("minecraft", path), enchantment);
        return enchantment;
    }

    /** The id an enchantment is stored under, or null for one not listed here. */
    static ResourceLocation id(Enchantment enchantment) {
        for (Map.Entry<ResourceLocation, Enchantment> e : VANILLA.entrySet())
            if (e.getValue() == enchantment) return e.getKey();
        return null;
    }
}
