/*
 * Builds two Forge config specs, one for gameplay options and one for client audio, and moves
 * older config files into config/zambesitotems before registering the specs. register also records
 * whether server.toml was still absent after migration. If it was, the first
 * ServerAboutToStartEvent reads that world's old serverconfig file, copies any valid values into
 * the server spec and saves them. The flag is then cleared, so the import is tried at most once
 * per run. register must run before that event, or nothing is imported.
 */
package dev.obrorio.totems.config;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.loading.FMLPaths;

@Mod.EventBusSubscriber(modid = "zambesitotems")
public final class TotemConfig {
    public static final ForgeConfigSpec SERVER;
    public static final ForgeConfigSpec CLIENT;
    public static final ForgeConfigSpec.DoubleValue CHOSEN_CHANCE;
    public static final ForgeConfigSpec.DoubleValue ABILITY_VOLUME;
    public static final ForgeConfigSpec.BooleanValue CHOSEN_GUIDE;
    public static final ForgeConfigSpec.BooleanValue MUTE_UNFOCUSED;
    /**
     * Set by register and cleared by the first importLegacyWorld call; it stays false if register
     * never ran, which turns the import into a no-op.
     */
    private static boolean importWorldSettings;

    static {
        // The push and pop calls give the keys chosenBearer.chance and chosenBearer.giveGuidebook,
        // the same dotted keys importLegacyWorld reads from the legacy file.
        ForgeConfigSpec.Builder server = new ForgeConfigSpec.Builder();
        server.comment("Gameplay settings for this installation/server. Restart after editing. Clients cannot override the server's values.");
        server.push("chosenBearer");
        CHOSEN_CHANCE = server.comment("One roll on a brand-new player's first join per world/server. 0 disables; 0.05 means 5%. Death is excluded.")
                .defineInRange("chance", 0.05, 0, 1);
        CHOSEN_GUIDE = server.comment("Include the matching guidebook with a chosen bearer's totem.").define("giveGuidebook", true);
        server.pop();
        SERVER = server.build();

        ForgeConfigSpec.Builder client = new ForgeConfigSpec.Builder();
        client.push("audio");
        ABILITY_VOLUME = client.comment("Volume multiplier for totem ability sounds; 0 mutes them.")
                .defineInRange("abilityVolume", 1.0, 0, 1);
        MUTE_UNFOCUSED = client.comment("Silence totem ability sounds while Minecraft is unfocused. Paused games and disconnected worlds are always silent.")
                .define("muteWhenUnfocused", true);
        client.pop();
        CLIENT = client.build();
    }

    public static void register() {
        try {
            Path root = FMLPaths.CONFIGDIR.get();
            // Legacy per-world settings are only imported when no server config exists yet
            importWorldSettings = !Files.exists(ConfigFiles.migrate(root, "zambesitotems-server.toml", "server.toml"));
            // If any migrate call throws, registration stops, so Forge never writes defaults over
            // files that could not be moved.
            ConfigFiles.migrate(root, "zambesitotems-client.toml", "client.toml");
            ConfigFiles.migrate(root, "zambesitotems-hud.json", "hud.json");
            ConfigFiles.migrate(root, "zambesitotems-guide-pages.json", "guide-pages.json");
        } catch (IOException ex) {
            throw new IllegalStateException("Cannot prepare config/zambesitotems; existing settings were not overwritten", ex);
        }
        // The file names match the targets that migrate produced, so migrated settings are the
        // ones loaded.
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, SERVER, "zambesitotems/server.toml");
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, CLIENT, "zambesitotems/client.toml");
    }

    @SubscribeEvent
    public static void importLegacyWorld(ServerAboutToStartEvent event) {
        if (!importWorldSettings) return;
        // Cleared before any file checks, so a missing or broken legacy file is not retried on
        // later server starts in the same run.
        importWorldSettings = false;
        Path legacy = event.getServer().m_129843_(LevelResource.f_78182_).resolve("serverconfig/zambesitotems-server.toml");
        if (!Files.isRegularFile(legacy)) return;
        try (CommentedFileConfig config = CommentedFileConfig.builder(legacy).build()) {
            config.load();
            Object chance = config.get("chosenBearer.chance");
            Object guide = config.get("chosenBearer.giveGuidebook");
            // Chance is applied only when it is numeric, finite and within 0 to 1: 0.1 is taken,
            // while 1.5 or NaN keeps the current value. The guidebook flag must be an actual
            // Boolean.
            if (chance instanceof Number n && Double.isFinite(n.doubleValue()) && n.doubleValue() >= 0 && n.doubleValue() <= 1) CHOSEN_CHANCE.set(n.doubleValue());
            if (guide instanceof Boolean b) CHOSEN_GUIDE.set(b);
            // Writes the imported values to server.toml, so the next launch finds that file and
            // skips the import.
            SERVER.save();
            LogUtils.getLogger().info("Imported legacy world gameplay settings into config/zambesitotems/server.toml");
        } catch (Exception ex) {
            LogUtils.getLogger().warn("Legacy world settings could not be imported; original file is unchanged", ex);
        }
    }

    private TotemConfig() {}
}
