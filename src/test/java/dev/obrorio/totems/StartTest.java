/*
 * Starts the host once in a temporary run folder and checks, in a single test, what start-up
 * registered: an item and a guide item per TotemType, blocks, a sound, features, the creative
 * tab's contents and order, the network message indexes and the six controllers. It then checks
 * the client's key mappings, overlays, shaders and renderers. One tick in between confirms that
 * event subscribers run. Host output goes to a discarded buffer, and the host is stopped at the
 * end.
 */
package dev.obrorio.totems;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.obrorio.totems.air.AirController;
import dev.obrorio.totems.audio.AudioNetwork;
import dev.obrorio.totems.network.TotemNetwork;
import dev.obrorio.totems.registry.ModEntities;
import dev.obrorio.totems.registry.ModItems;
import dev.obrorio.totems.stand.StandRegistry;
import dev.obrorio.totems.state.TotemService;
import dev.obrorio.totems.state.TotemType;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.IntStream;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.loading.StandInHost;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import top.theillusivec4.curios.api.client.CuriosRendererRegistry;

/** The host's start loads the mod and fills every registry, channel and client registration. */
class StartTest {
    @TempDir Path run;

    private static boolean has(net.minecraftforge.registries.IForgeRegistry<?> registry, String path) {
        return registry.containsKey(new ResourceLocation("zambesitotems", path));
    }

    @Test
    void startFillsRegistriesChannelsControllersSubscribersAndClientRegistrations() {
        // Host output goes into an unread buffer so start-up text does not fill the test log.
        StandInHost.out = new PrintStream(new ByteArrayOutputStream());
        StandInHost host = StandInHost.start(run);
        for (TotemType type : TotemType.values()) {
            // The registry path is the enum name lower-cased, so AIR must have both "air" and
            // "air_guide".
            String id = type.name().toLowerCase();
            assertTrue(has(ForgeRegistries.ITEMS, id) && has(ForgeRegistries.ITEMS, id + "_guide"), id);
        }
        assertTrue(has(ForgeRegistries.BLOCKS, "pendant_light"));
        // The single shared block entity type must accept the default state of every stand block,
        // because StandRegistry builds that type from the STANDS map.
        StandRegistry.STANDS.values().forEach(stand -> assertTrue(StandRegistry.ENTITY.get().isValid(stand.get().m_49966_())));
        assertEquals(8, ModEntities.ENTITIES.getEntries().size());
        assertTrue(has(ForgeRegistries.SOUND_EVENTS, "ability/air_blast/0"));
        assertTrue(has(ForgeRegistries.FEATURES, "earth_shrine") && has(ForgeRegistries.FEATURES, "spirit_shrine"));
        // Positions 1 and 3 are fixed, so a change in the tab's fill order fails here.
        List<ItemStack> tab = ModItems.TAB.get().displayItems(new CreativeModeTab.ItemDisplayParameters(true));
        assertEquals(ModItems.SPIRIT.get(), tab.get(1).m_41720_());
        assertEquals(ModItems.EARTH_GUIDE.get(), tab.get(3).m_41720_());
        // One entry per stand block item plus twelve other entries.
        assertEquals(StandRegistry.ITEMS.size() + 12, tab.size());

        // The expected indexes are 0 through 24 and then 30 and 31, which is 27 messages with 25
        // to 29 unused. Both sides are sorted so that registration order does not matter.
        List<Integer> main = new java.util.ArrayList<>(IntStream.rangeClosed(0, 24).boxed().toList());
        main.addAll(List.of(30, 31));
        assertEquals(main, TotemNetwork.CHANNEL.indexes().stream().sorted().toList());
        assertEquals(List.of(0, 1, 2), AudioNetwork.CHANNEL.indexes().stream().sorted().toList());
        assertEquals(6, TotemService.CONTROLLERS.size());
        assertTrue(TotemService.CONTROLLERS.get(TotemType.AIR) instanceof AirController);

        // Forge-bus subscribers are live: the player's tick creates its runtime.
        host.tick();
        // The tick counter is positive only if a tick subscriber created this player's runtime and
        // advanced it.
        assertTrue(TotemService.runtime(host.player()).tick > 0);

        Minecraft mc = host.client();
        // Nine key mappings are expected on the client.
        assertEquals(9, mc.keyMappings.size());
        assertTrue(mc.overlays.containsKey("totem_hud"));
        assertEquals(4, mc.shaders.size());
        assertTrue(mc.m_91290_().renderers().keySet().containsAll(ModEntities.ENTITIES.getEntries().stream().map(e -> e.get()).toList()));
        assertTrue(mc.m_167982_().renderers().containsKey(StandRegistry.ENTITY.get()));
        assertTrue(CuriosRendererRegistry.getRenderer(ModItems.DEATH.get()).isPresent());
        // Stopped inside the test, so a failed assertion above leaves the host running until the
        // JVM ends.
        host.stop();
    }
}
