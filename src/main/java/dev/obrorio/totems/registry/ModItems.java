/*
 * Registers six totem items and six guide items, one of each for the six TotemType values used
 * here. It also registers a creative tab that lists all twelve together with every item in
 * StandRegistry.ITEMS.
 */
package dev.obrorio.totems.registry;

import dev.obrorio.totems.item.TotemGuideItem;
import dev.obrorio.totems.item.TotemItem;
import dev.obrorio.totems.stand.StandRegistry;
import dev.obrorio.totems.state.TotemType;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModItems {
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "zambesitotems");

    /**
     * Every totem is the same TotemItem class given its type, and each registry name is that type
     * in lower case.
     */
    public static final RegistryObject<Item> EARTH =
            ITEMS.register("earth", () -> new TotemItem(TotemType.EARTH));

    public static final RegistryObject<Item> SPIRIT =
            ITEMS.register("spirit", () -> new TotemItem(TotemType.SPIRIT));
    public static final RegistryObject<Item> AIR =
            ITEMS.register("air", () -> new TotemItem(TotemType.AIR));
    public static final RegistryObject<Item> FIRE =
            ITEMS.register("fire", () -> new TotemItem(TotemType.FIRE));
    public static final RegistryObject<Item> WATER =
            ITEMS.register("water", () -> new TotemItem(TotemType.WATER));
    public static final RegistryObject<Item> DEATH =
            ITEMS.register("death", () -> new TotemItem(TotemType.DEATH));

    /**
     * Guides mirror the totems one to one, each registered as the type name plus _guide with a
     * TotemGuideItem.
     */
    public static final RegistryObject<Item> DEATH_GUIDE =
            ITEMS.register("death_guide", () -> new TotemGuideItem(TotemType.DEATH));
    public static final RegistryObject<Item> FIRE_GUIDE =
            ITEMS.register("fire_guide", () -> new TotemGuideItem(TotemType.FIRE));
    public static final RegistryObject<Item> WATER_GUIDE =
            ITEMS.register("water_guide", () -> new TotemGuideItem(TotemType.WATER));
    public static final RegistryObject<Item> EARTH_GUIDE =
            ITEMS.register("earth_guide", () -> new TotemGuideItem(TotemType.EARTH));
    public static final RegistryObject<Item> SPIRIT_GUIDE =
            ITEMS.register("spirit_guide", () -> new TotemGuideItem(TotemType.SPIRIT));
    public static final RegistryObject<Item> AIR_GUIDE =
            ITEMS.register("air_guide", () -> new TotemGuideItem(TotemType.AIR));

    /**
     * A second register, for CreativeModeTab entries, in the same namespace.
     */
    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.f_279569_, "zambesitotems");

    /**
     * The title is a fixed literal rather than a translation key. The icon supplier builds an
     * EARTH stack, so EARTH must be registered before it runs.
     */
    public static final RegistryObject<CreativeModeTab> TAB = TABS.register(
            "totems",
            () -> CreativeModeTab.builder()
                    .m_257941_(Component.m_237113_("Obrorio Totems"))
                    .m_257737_(() -> new ItemStack(EARTH.get()))
                    .m_257501_((params, output) -> {
                        // Display order puts earth, spirit and air and their guides first, then
                        // fire and water and theirs, then death, which differs from the field
                        // order.
                        output.m_246326_(EARTH.get());
                        output.m_246326_(SPIRIT.get());
                        output.m_246326_(AIR.get());
                        output.m_246326_(EARTH_GUIDE.get());
                        output.m_246326_(SPIRIT_GUIDE.get());
                        output.m_246326_(AIR_GUIDE.get());
                        output.m_246326_(FIRE.get());
                        output.m_246326_(WATER.get());
                        output.m_246326_(FIRE_GUIDE.get());
                        output.m_246326_(WATER_GUIDE.get());
                        output.m_246326_(DEATH.get());
                        output.m_246326_(DEATH_GUIDE.get());
                        // Stand items come last, in whatever order the StandRegistry map yields
                        // its values.
                        StandRegistry.ITEMS.values().forEach(item -> output.m_246326_(item.get()));
                    })
                    .m_257652_()
    );
}
