// Stand-in for Minecraft's BlockItem: only what the mod calls.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Item.Properties properties) {
        super(properties);
        this.block = block;
    }

    /** The block this item places. */
    public Block block() {
        return block;
    }

    /** The registered item that places the block (what breaking it drops), or air when none does. */
    public static Item byBlock(Block block) {
        for (Item item : ForgeRegistries.ITEMS.getValues())
            if (item instanceof BlockItem placing && placing.block == block) return item;
        return Items.f_41852_;
    }
}
