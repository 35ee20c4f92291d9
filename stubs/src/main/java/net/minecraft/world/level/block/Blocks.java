// Stand-in for Minecraft's Blocks: only what the mod calls.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.fml.loading.DataLoader;
import net.minecraftforge.fml.loading.StandInHost;
import net.minecraft.world.level.material.Fluids;

/**
 * The vanilla blocks the mod names, each registered under an id. Ids follow what the mod's code
 * says a block is (air, lava, chest, fire, soul fire, stone); the others are named after their
 * field. The host adds its terrain blocks (bedrock, dirt, grass_block) under plain names.
 */
public class Blocks {
    private static final Map<ResourceLocation, Block> BY_ID = new LinkedHashMap<>();

    /** The block the mod treats as air: no collision, replaceable, breaks at once. */
    public static final Block f_50016_ = register("air", new Block(air()));
    /** The block the mod's lava contact checks look for: lava's liquid block. */
    public static final Block f_49991_ = register("lava", new LiquidBlock(Fluids.LAVA, BlockBehaviour.Properties.m_284310_().m_60978_(100.0F)));
    /** The block whose template block entities the mod fills with site loot: a chest. */
    public static final Block f_50087_ = register("chest", new ChestBlock(BlockBehaviour.Properties.m_284310_().m_60978_(2.5F).m_60955_()));
    /** The flame block the mod's fire control consumes and draws. */
    public static final Block f_50083_ = tagged(register("fire", new FireBlock(1.0F)), BlockTags.f_13076_);
    public static final Block f_49992_ = register("f_49992_", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.0F)));
    public static final Block f_49993_ = register("f_49993_", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.0F)));
    public static final Block f_49994_ = register("f_49994_", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.0F)));
    public static final Block f_50062_ = register("f_50062_", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.0F)));
    /** Stone: what the mod's earth forms, boulders, pebbles and debris are made of. */
    public static final Block f_50069_ = tagged(register("stone", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F))), BlockTags.f_144282_);
    /** Obsidian: dug with a pickaxe, and drops only for a diamond one or better. */
    public static final Block f_50080_ = tagged(register("obsidian", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(50.0F))), BlockTags.f_144282_,
            TagKey.m_203882_(net.minecraft.core.registries.Registries.f_256747_, new ResourceLocation("minecraft", "needs_diamond_tool")));
    /** The other flame block the mod's fire control consumes: soul fire. */
    public static final Block f_50084_ = tagged(register("soul_fire", new FireBlock(2.0F)), BlockTags.f_13076_);
    public static final Block f_50128_ = register("f_50128_", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.0F)));
    public static final Block f_50129_ = register("f_50129_", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.0F)));
    public static final Block f_50135_ = register("f_50135_", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.0F)));
    public static final Block f_50136_ = register("f_50136_", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.0F)));
    public static final Block f_50137_ = register("f_50137_", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.0F)));
    public static final Block f_50191_ = register("f_50191_", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.0F)));
    public static final Block f_50195_ = register("f_50195_", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.0F)));
    public static final Block f_50197_ = register("f_50197_", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.0F)));
    public static final Block f_50222_ = register("f_50222_", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.0F)));
    public static final Block f_50223_ = register("f_50223_", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.0F)));
    public static final Block f_50225_ = register("f_50225_", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.0F)));
    public static final Block f_50259_ = register("f_50259_", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.0F)));
    public static final Block f_50377_ = register("f_50377_", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.0F)));
    public static final Block f_50394_ = register("f_50394_", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.0F)));
    public static final Block f_50440_ = register("f_50440_", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.0F)));
    public static final Block f_50450_ = register("f_50450_", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.0F)));
    /** Dirt: what the mod turns surface blocks into and counts as dirt mined; the host's terrain dirt. */
    public static final Block f_50493_ = tagged(register("dirt", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(0.5F))), BlockTags.f_144274_);
    public static final Block f_50599_ = register("f_50599_", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.0F)));
    public static final Block f_50652_ = register("f_50652_", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.0F)));
    public static final Block f_50683_ = register("f_50683_", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.0F)));
    public static final Block f_50684_ = register("f_50684_", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.0F)));
    public static final Block f_50685_ = register("f_50685_", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.0F)));
    public static final Block f_50752_ = register("f_50752_", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.0F)));
    public static final Block f_152499_ = register("f_152499_", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.0F)));
    public static final Block f_152541_ = register("f_152541_", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.0F)));
    public static final Block f_152544_ = register("f_152544_", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.0F)));
    /** What the mod counts as deepslate mined. */
    public static final Block f_152550_ = tagged(register("deepslate", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(3.0F))), BlockTags.f_144282_);
    public static final Block f_220834_ = register("f_220834_", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.0F)));
    public static final Block f_220864_ = register("f_220864_", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.0F)));

    // The host's terrain blocks (plain names: the mod does not name them).
    /** The unbreakable floor of the world. */
    public static final Block BEDROCK = register("bedrock", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(-1.0F)));
    public static final Block DIRT = f_50493_;
    public static final Block GRASS_BLOCK = tagged(register("grass_block", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(0.6F))), BlockTags.f_144274_);
    /** Water's liquid block, for water where a test puts it into a level. */
    public static final Block WATER = register("water", new LiquidBlock(Fluids.WATER, BlockBehaviour.Properties.m_284310_().m_60978_(100.0F)));

    /** The chest's block entity type, registered as minecraft:chest. */
    public static final BlockEntityType<ChestContents> CHEST_ENTITY =
            new BlockEntityType<>(ChestContents::new, Set.of(f_50087_));

    /**
     * A chest: its block entity keeps the items, or the loot table (with its seed) that fills it
     * when it is first opened.
     */
    public static final class ChestBlock extends Block implements EntityBlock {
        ChestBlock(BlockBehaviour.Properties properties) {
            super(properties);
        }

        @Override
        public BlockEntity m_142194_(BlockPos pos, BlockState state) {
            return new ChestContents(pos, state);
        }

        /** Opening the chest (server side) fills it from its loot table and shows what it holds. */
        @Override
        public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                         InteractionHand hand, BlockHitResult hit) {
            if (level.f_46443_) return InteractionResult.SUCCESS;
            if (level.m_7702_(pos) instanceof ChestContents chest) {
                chest.unpackLoot();
                StandInHost.show("[chest] " + chest.items);
            }
            return InteractionResult.CONSUME;
        }
    }

    /** A flame: no collision; an entity inside is set alight for 8 seconds and hurt by the fire. */
    public static final class FireBlock extends Block {
        private final float damage;

        FireBlock(float damage) {
            super(BlockBehaviour.Properties.m_284310_().m_60910_());
            this.damage = damage;
        }

        @Override
        public void entityInside(BlockState state, Level level, BlockPos pos, net.minecraft.world.entity.Entity entity) {
            entity.m_20254_(8);
            entity.m_6469_(entity.m_269291_().inFire(), damage);
        }
    }

    public static final class ChestContents extends BlockEntity {
        public final List<ItemStack> items = new ArrayList<>();
        public ResourceLocation lootTable;
        public long lootTableSeed;

        ChestContents(BlockPos pos, BlockState state) {
            super(CHEST_ENTITY, pos, state);
        }

        /** Rolls the loot table (once) into the items. */
        public void unpackLoot() {
            if (lootTable == null) return;
            items.addAll(DataLoader.get().rollLoot(lootTable, lootTableSeed));
            lootTable = null;
            m_6596_();
        }

        @Override
        public void m_142466_(CompoundTag tag) {
            items.clear();
            lootTable = null;
            if (tag.m_128441_("LootTable")) {
                lootTable = ResourceLocation.m_135820_(tag.m_128461_("LootTable"));
                lootTableSeed = tag.m_128454_("LootTableSeed");
            } else {
                for (Tag entry : tag.m_128437_("Items", 10)) {
                    ItemStack stack = ItemStack.m_41712_((CompoundTag) entry);
                    if (!stack.m_41619_()) items.add(stack);
                }
            }
        }

        @Override
        protected void m_183515_(CompoundTag tag) {
            tag.m_128359_("id", "minecraft:chest");
            if (lootTable != null) {
                tag.m_128359_("LootTable", lootTable.toString());
                tag.m_128356_("LootTableSeed", lootTableSeed);
                return;
            }
            ListTag list = new ListTag();
            for (ItemStack stack : items) list.add(stack.m_41739_(new CompoundTag()));
            tag.m_128365_("Items", list);
        }
    }

    private static BlockBehaviour.Properties air() {
        BlockBehaviour.Properties p = BlockBehaviour.Properties.m_284310_().m_60910_();
        p.air = true;
        p.replaceable = true;
        return p;
    }

    /** Puts a block into the vanilla block tags it belongs to (the tags the mod names). */
    @SafeVarargs
    private static Block tagged(Block block, TagKey<Block>... tags) {
        for (TagKey<Block> tag : tags) block.tags().add(tag);
        return block;
    }

    private static Block register(String path, Block block) {
        BY_ID.put(new ResourceLocation("minecraft", path), block);
        return block;
    }

    /** Every block here by id, in registration order. */
    public static Map<ResourceLocation, Block> all() { return Collections.unmodifiableMap(BY_ID); }

    /** The id of a block registered here, or null. */
    public static ResourceLocation key(Block block) {
        for (Map.Entry<ResourceLocation, Block> e : BY_ID.entrySet()) if (e.getValue() == block) return e.getKey();
        return null;
    }
}
