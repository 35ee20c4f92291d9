/*
 * Checks that registering and loading the configs in a temporary run directory moves a legacy
 * top-level file into the zambesitotems folder, leaves a legacy file in place when its new copy
 * already exists, and writes a missing server config.
 */
package dev.obrorio.totems.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TotemConfigTest {
    @TempDir Path run;

    @Test
    void legacyFilesMoveInAnExistingTargetWinsAndTheConfigsAreWrittenAndRead() throws Exception {
        // The property is set before CONFIGDIR is read, so every path below lies in the temp
        // folder.
        System.setProperty(FMLPaths.RUN_DIR_PROPERTY, run.toString());
        Path config = FMLPaths.CONFIGDIR.get();
        Files.createDirectories(config.resolve("zambesitotems"));
        Files.writeString(config.resolve("zambesitotems-hud.json"), "legacy hud");
        Files.writeString(config.resolve("zambesitotems-client.toml"), "legacy client");
        // This target already exists, so the legacy client.toml must stay and its 0.25 is what
        // loads.
        Files.writeString(config.resolve("zambesitotems/client.toml"), "[audio]\nabilityVolume = 0.25\n");

        TotemConfig.register();
        ModLoadingContext.get().loadConfigs();

        assertEquals("legacy hud", Files.readString(config.resolve("zambesitotems/hud.json")));
        assertFalse(Files.exists(config.resolve("zambesitotems-hud.json")));
        assertTrue(Files.exists(config.resolve("zambesitotems-client.toml")));
        assertEquals(0.25, TotemConfig.ABILITY_VOLUME.get());
        // No server.toml existed, so it is written with defaults.
        assertTrue(Files.readString(config.resolve("zambesitotems/server.toml")).contains("chance = 0.05"));
    }
}
