/*
 * Starts the mod: the constructor registers the config first, then attaches sounds, blocks,
 * worldgen features, the worldgen attribute listener, stands, structures, items, tabs and entities
 * to the mod event bus, and initializes the audio, totem, element and death networks. It then
 * fills the shared TotemService.CONTROLLERS map with one controller for each of the six totem
 * types. Other classes later look up their controller in that map by type, as AirLifecycle does
 * for Air.
 */
package dev.obrorio.totems;

import dev.obrorio.totems.air.AirController;
import dev.obrorio.totems.audio.AudioNetwork;
import dev.obrorio.totems.audio.SoundCatalog;
import dev.obrorio.totems.config.TotemConfig;
import dev.obrorio.totems.death.DeathController;
import dev.obrorio.totems.death.DeathNetwork;
import dev.obrorio.totems.earth.EarthController;
import dev.obrorio.totems.element.ElementNetwork;
import dev.obrorio.totems.fire.FireController;
import dev.obrorio.totems.network.TotemNetwork;
import dev.obrorio.totems.registry.ModBlocks;
import dev.obrorio.totems.registry.ModEntities;
import dev.obrorio.totems.registry.ModItems;
import dev.obrorio.totems.registry.ModStructures;
import dev.obrorio.totems.registry.ModWorldgen;
import dev.obrorio.totems.spirit.SpiritController;
import dev.obrorio.totems.stand.StandRegistry;
import dev.obrorio.totems.state.TotemService;
import dev.obrorio.totems.state.TotemType;
import dev.obrorio.totems.water.WaterController;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod(ObrorioTotems.ID)
public class ObrorioTotems {
    public static final String ID = "zambesitotems";
    public ObrorioTotems() {
        TotemConfig.register();
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        SoundCatalog.SOUNDS.register(bus); AudioNetwork.init(); ModBlocks.BLOCKS.register(bus); ModWorldgen.FEATURES.register(bus); bus.addListener(ModWorldgen::attributes); StandRegistry.register(bus); ModStructures.TYPES.register(bus); ModStructures.PIECES.register(bus);
        ModItems.ITEMS.register(bus); ModItems.TABS.register(bus); ModEntities.ENTITIES.register(bus); TotemNetwork.init(); ElementNetwork.init();
        DeathNetwork.init();
        // AirLifecycle fetches the AIR entry and checks it with instanceof AirController, so
        // putting another class under that key quietly turns off its logout and dimension-change
        // handling.
        TotemService.CONTROLLERS.put(TotemType.DEATH, new DeathController());
        TotemService.CONTROLLERS.put(TotemType.WATER, new WaterController());
        TotemService.CONTROLLERS.put(TotemType.FIRE, new FireController());
        TotemService.CONTROLLERS.put(TotemType.EARTH, new EarthController());
        TotemService.CONTROLLERS.put(TotemType.SPIRIT, new SpiritController());
        TotemService.CONTROLLERS.put(TotemType.AIR, new AirController());
    }
}
