package dev.obrorio.totems.stand;

import dev.obrorio.totems.worldgen.TotemSites;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * One totem stand per site kind, "<kind>_totem_stand", built from the material that kind's site
 * uses for its foundation (as TotemSitePiece fills it), with its block item, and the one
 * "totem_stand" block entity type shared by every stand block.
 */
public final class StandRegistry {
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "zambesitotems");
    public static final DeferredRegister<Item> BLOCK_ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "zambesitotems");
    public static final DeferredRegister<BlockEntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "zambesitotems");

    /** Keyed by site kind id, in TotemSites.Kind order. */
    public static final Map<String, RegistryObject<Block>> STANDS = new LinkedHashMap<>();
    /** The stands' block items, in the same order. */
    public static final Map<String, RegistryObject<Item>> ITEMS = new LinkedHashMap<>();

    static {
        for (TotemSites.Kind kind : TotemSites.Kind.values()) {
            Block material = kind == TotemSites.Kind.WATER ? Blocks.f_50377_
                    : kind == TotemSites.Kind.FIRE ? Blocks.f_50197_
                    : kind == TotemSites.Kind.DEATH ? Blocks.f_50259_ : Blocks.f_50222_;
            String id = kind.id() + "_totem_stand";
            RegistryObject<Block> stand = BLOCKS.register(id, () -> new TotemStandBlock(material));
            STANDS.put(kind.id(), stand);
            ITEMS.put(kind.id(), BLOCK_ITEMS.register(id, () -> new BlockItem(stand.get(), new Item.Properties())));
        }
    }

    public static final RegistryObject<BlockEntityType<TotemStandEntity>> ENTITY = ENTITIES.register("totem_stand",
            () -> BlockEntityType.Builder.m_155273_(TotemStandEntity::new,
                    STANDS.values().stream().map(RegistryObject::get).toArray(Block[]::new)).m_58966_(null));

    public static void register(IEventBus bus) {
        BLOCKS.register(bus);
        BLOCK_ITEMS.register(bus);
        ENTITIES.register(bus);
    }

    private StandRegistry() {}
}
