/*
 * Starts a host over a temporary run directory whose world holds a registries.json listing retired
 * altar and core ids plus one unlisted id. It then checks how each resolves in the Forge block and
 * item registries: retired block ids give Blocks.f_50016_ and retired item ids give
 * Items.f_41852_, while old_thing, which the policy does not cover, gives null.
 */
package dev.obrorio.totems.registry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.fml.loading.StandInHost;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A world saved with the retired altars and cores loads with them mapped to air. */
class LegacyRemapTest {
    /**
     * JUnit supplies a fresh directory per test, so the saved world never leaks into other runs.
     */
    @TempDir Path run;

    private static ResourceLocation id(String path) {
        return new ResourceLocation("zambesitotems", path);
    }

    @Test
    void retiredEntriesOfASavedWorldMapToAir() throws Exception {
        Files.createDirectories(run.resolve("world"));
        Files.writeString(run.resolve("world/registries.json"), """
                {"minecraft:block": ["zambesitotems:earth_altar", "zambesitotems:spirit_altar", "zambesitotems:old_thing"],
                 "minecraft:item": ["zambesitotems:earth_altar", "zambesitotems:spirit_altar", "zambesitotems:earth_core", "zambesitotems:spirit_core"]}""");
        // Host output goes to a discarded buffer, keeping the start-up text out of the test log.
        StandInHost.out = new PrintStream(new ByteArrayOutputStream());
        StandInHost host = StandInHost.start(run);
        assertEquals(Blocks.f_50016_, ForgeRegistries.BLOCKS.getValue(id("earth_altar")));
        assertEquals(Blocks.f_50016_, ForgeRegistries.BLOCKS.getValue(id("spirit_altar")));
        assertEquals(Items.f_41852_, ForgeRegistries.ITEMS.getValue(id("earth_core")));
        // spirit_altar is listed under both registries, so the item side is checked as well as the
        // block side.
        assertEquals(Items.f_41852_, ForgeRegistries.ITEMS.getValue(id("spirit_altar")));
        // Entries the policy does not retire are left to the default handling.
        assertNull(ForgeRegistries.BLOCKS.getValue(id("old_thing")));
        host.stop();
    }
}
