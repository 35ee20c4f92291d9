// Stand-in for Minecraft's Items: only what the mod calls.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class Items {
    /** Every item below by its registry id, in declaration order; the host registers them from here. */
    public static final Map<ResourceLocation, Item> VANILLA = new LinkedHashMap<>();

    /** The item of an empty stack; also what discarded legacy items are remapped to. */
    public static final Item f_41852_ = register("air", new Item(new Item.Properties()));
    public static final Item f_42402_ = register("feather", new Item(new Item.Properties()));
    public static final Item f_220224_ = register("echo_shard", new Item(new Item.Properties()));
    public static final Item f_41999_ = register("obsidian", new BlockItem(net.minecraft.world.level.block.Blocks.f_50080_, new Item.Properties()));
    /** What skeleton spirits are armed with. */
    public static final Item f_42411_ = register("bow", new BowItem(new Item.Properties().m_41487_(1)));
    public static final Item f_42613_ = register("f_42613_", new Item(new Item.Properties()));
    public static final Item f_42363_ = register("f_42363_", new Item(new Item.Properties()));
    public static final Item f_42448_ = register("f_42448_", new Item(new Item.Properties()));
    public static final Item f_42409_ = register("flint_and_steel", new Item(new Item.Properties()));
    public static final Item f_41996_ = register("f_41996_", new Item(new Item.Properties()));
    public static final Item f_42693_ = register("f_42693_", new Item(new Item.Properties()));
    /** The foods the Spirit deeds count: bones for wolves, carrots for pigs, wheat for sheep. */
    public static final Item f_42500_ = register("bone", new Item(new Item.Properties()));
    public static final Item f_42619_ = register("carrot", new Item(new Item.Properties()));
    public static final Item f_42405_ = register("wheat", new Item(new Item.Properties()));

    /** Fishing (plain names: the mod names only the fishes tag and ItemFishedEvent). */
    public static final Item FISHING_ROD = register("fishing_rod", new FishingRodItem(new Item.Properties().m_41487_(1)));
    public static final Item COD = register("cod", new Item(new Item.Properties()));

    // Block items of the host's terrain blocks (plain names: the mod does not name them).
    public static final Item STONE = register("stone", new BlockItem(net.minecraft.world.level.block.Blocks.f_50069_, new Item.Properties()));
    public static final Item DIRT = register("dirt", new BlockItem(net.minecraft.world.level.block.Blocks.DIRT, new Item.Properties()));
    public static final Item GRASS_BLOCK = register("grass_block", new BlockItem(net.minecraft.world.level.block.Blocks.GRASS_BLOCK, new Item.Properties()));

    /** An armour piece to wear (plain name: the mod does not name it). */
    public static final Item DIAMOND_CHESTPLATE = register("diamond_chestplate", new ArmorItem(net.minecraft.world.entity.EquipmentSlot.CHEST, 8, new Item.Properties().m_41487_(1)));
    /** A pickaxe of the iron tier (plain name: the mod does not name it). */
    public static final Item IRON_PICKAXE = register("iron_pickaxe", new TieredItem(Tiers.IRON, new Item.Properties().m_41487_(1)) {
        @Override
        public boolean canPerformAction(ItemStack stack, net.minecraftforge.common.ToolAction action) {
            return action == net.minecraftforge.common.ToolActions.PICKAXE_DIG;
        }
    });

    private static Item register(String path, Item item) {
        VANILLA.put(new ResourceLocation("minecraft", path), item);
        return item;
    }
}
