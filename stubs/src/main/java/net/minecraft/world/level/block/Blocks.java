// Stand-in for Minecraft's Blocks: only what the mod calls.
package net.minecraft.world.level.block;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.Fluids;

/**
 * The vanilla blocks the mod names, each registered under an id. Ids follow what the mod's code
 * says a block is (air, lava, chest, fire); the others are named after their field.
 */
public class Blocks {
    private static final Map<ResourceLocation, Block> BY_ID = new LinkedHashMap<>();

    /** The block the mod treats as air: no collision, replaceable, breaks at once. */
    public static final Block f_50016_ = register("air", new Block(air()));
    /** The block the mod's lava contact checks look for: lava's liquid block. */
    public static final Block f_49991_ = register("lava", new LiquidBlock(Fluids.LAVA, BlockBehaviour.Properties.m_284310_().m_60978_(100.0F)));
    /** The block whose template block entities the mod fills with site loot: a chest. */
    public static final Block f_50087_ = register("chest", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(2.5F).m_60955_()));
    /** The flame block the mod's fire control consumes and draws. */
    public static final Block f_50083_ = register("fire", new Block(BlockBehaviour.Properties.m_284310_().m_60910_()));
    public static final Block f_49992_ = register("f_49992_", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.0F)));
    public static final Block f_49993_ = register("f_49993_", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.0F)));
    public static final Block f_49994_ = register("f_49994_", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.0F)));
    public static final Block f_50062_ = register("f_50062_", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.0F)));
    public static final Block f_50069_ = register("f_50069_", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.0F)));
    public static final Block f_50080_ = register("f_50080_", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.0F)));
    public static final Block f_50084_ = register("f_50084_", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.0F)));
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
    public static final Block f_50493_ = register("f_50493_", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.0F)));
    public static final Block f_50599_ = register("f_50599_", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.0F)));
    public static final Block f_50652_ = register("f_50652_", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.0F)));
    public static final Block f_50683_ = register("f_50683_", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.0F)));
    public static final Block f_50684_ = register("f_50684_", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.0F)));
    public static final Block f_50685_ = register("f_50685_", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.0F)));
    public static final Block f_50752_ = register("f_50752_", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.0F)));
    public static final Block f_152499_ = register("f_152499_", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.0F)));
    public static final Block f_152541_ = register("f_152541_", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.0F)));
    public static final Block f_152544_ = register("f_152544_", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.0F)));
    public static final Block f_220834_ = register("f_220834_", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.0F)));
    public static final Block f_220864_ = register("f_220864_", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.0F)));

    private static BlockBehaviour.Properties air() {
        BlockBehaviour.Properties p = BlockBehaviour.Properties.m_284310_().m_60910_();
        p.air = true;
        p.replaceable = true;
        return p;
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
