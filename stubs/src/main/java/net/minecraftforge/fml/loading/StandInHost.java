// Stand-in for Forge's loader and the game's start: loads the mod and runs an integrated server
// with one client, as singleplayer does. Only what the start, its console and the tests need.
package net.minecraftforge.fml.loading;

import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.commands.VanillaCommands;
import net.minecraft.core.Holder;
import net.minecraft.network.Connection;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.GameShuttingDownEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.server.ServerLifecycleHooks;

public final class StandInHost {
    /** Where the host prints what a player would see (chat, action bar, sounds, screens). */
    public static PrintStream out = System.out;

    public static void show(String line) {
        out.println(line);
    }

    /** The player's name, and the window size the client starts with. */
    public static final String PLAYER_NAME = "Dev";
    public static final int WINDOW_WIDTH = 854, WINDOW_HEIGHT = 480;
    /** The world's seed, and how many chunks out from the origin the flat terrain is made. */
    public static final long SEED = 20_230_601L;
    public static final int TERRAIN_RADIUS = 4;

    /** What loading did; made once per process (the registries and buses are the process's own). */
    private static Loaded loaded;

    private record Loaded(ModScanner.Found mod, Object instance, IEventBus modBus, Minecraft client, DataLoader data,
                          List<String> report) {}

    private final Path runDir;
    private MinecraftServer server;
    private ServerLevel overworld;
    private ServerPlayer player;
    private Connection connection;
    private final List<String> startReport = new ArrayList<>();
    private boolean stopped;

    private StandInHost(Path runDir) {
        this.runDir = runDir;
    }

    /** Loads the mod, starts the server with its overworld, logs one player in and starts the client. */
    public static StandInHost start(Path runDir) {
        Path dir = runDir.toAbsolutePath().normalize();
        try {
            Files.createDirectories(dir);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot make the run folder " + dir, e);
        }
        System.setProperty(FMLPaths.RUN_DIR_PROPERTY, dir.toString());
        if (loaded == null) loaded = load();
        StandInHost host = new StandInHost(dir);
        host.startServer();
        host.login();
        return host;
    }

    // ---- 1 and 2: the mod and its registrations ----

    private static Loaded load() {
        ClassLoader loader = StandInHost.class.getClassLoader();
        List<String> report = new ArrayList<>();
        Minecraft client = new Minecraft(WINDOW_WIDTH, WINDOW_HEIGHT);
        client.setResourceManager(ResourceManager.classpath("assets"));

        ModScanner.Found mod = ModScanner.scan(loader);
        report.add("mod " + mod.modId() + ": " + mod.modClass().getName() + " (from " + mod.roots() + ")");
        ModLoadingContext.get().setActiveModId(mod.modId());
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        Object instance;
        try {
            instance = mod.modClass().getDeclaredConstructor().newInstance();
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("The @Mod constructor of " + mod.modId() + " failed", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot construct " + mod.modClass().getName(), e);
        }
        int onMod = 0, onForge = 0;
        for (Class<?> subscriber : mod.subscribers()) {
            Mod.EventBusSubscriber sub = subscriber.getAnnotation(Mod.EventBusSubscriber.class);
            if (!Arrays.asList(sub.value()).contains(DistExecutor.dist())) continue;
            boolean modSide = sub.bus() == Mod.EventBusSubscriber.Bus.MOD;
            (modSide ? modBus : MinecraftForge.EVENT_BUS).register(subscriber);
            if (modSide) onMod++; else onForge++;
        }
        report.add("subscribers: " + onMod + " classes on the mod bus, " + onForge + " on the Forge bus");

        // Registries: vanilla entries first, then one RegisterEvent per registry on the mod bus.
        VanillaEntries.fill();
        Map<IForgeRegistry<?>, Integer> before = new LinkedHashMap<>();
        for (IForgeRegistry<?> registry : ForgeRegistries.all()) before.put(registry, registry.getKeys().size());
        ForgeRegistries.postRegisterEvents(modBus);
        for (IForgeRegistry<?> registry : ForgeRegistries.all()) {
            int added = registry.getKeys().size() - before.getOrDefault(registry, 0);
            if (added > 0) report.add("RegisterEvent " + registry.getRegistryKey().m_135782_() + ": " + added + " entries");
        }

        Map<EntityType<? extends LivingEntity>, AttributeSupplier> attributes = new LinkedHashMap<>();
        modBus.post(new EntityAttributeCreationEvent(attributes));
        attributes.forEach(EntityType::attributes);
        report.add("EntityAttributeCreationEvent: " + attributes.size() + " attribute sets " + names(attributes.keySet()));

        FMLClientSetupEvent setup = new FMLClientSetupEvent();
        modBus.post(setup);
        int queued = setup.queuedWork();
        setup.runEnqueuedWork();
        report.add("FMLClientSetupEvent: " + queued + " enqueued work ran");

        modBus.post(new RegisterKeyMappingsEvent(client.keyMappings));
        report.add("RegisterKeyMappingsEvent: " + client.keyMappings.size() + " key mappings");

        Map<EntityType<?>, EntityRendererProvider<?>> entityProviders = new LinkedHashMap<>();
        Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> blockEntityProviders = new LinkedHashMap<>();
        modBus.post(new EntityRenderersEvent.RegisterRenderers(entityProviders, blockEntityProviders));
        EntityRendererProvider.Context entityContext = client.entityRendererContext();
        entityProviders.forEach((type, provider) -> client.m_91290_().renderers().put(type, provider.create(entityContext)));
        BlockEntityRendererProvider.Context blockContext = client.blockEntityRendererContext();
        blockEntityProviders.forEach((type, provider) -> client.m_167982_().renderers().put(type, provider.create(blockContext)));
        report.add("EntityRenderersEvent.RegisterRenderers: " + entityProviders.size() + " entity renderers, "
                + blockEntityProviders.size() + " block entity renderers");
        Map<String, EntityRenderer<? extends Player>> skins = new LinkedHashMap<>(client.m_91290_().playerRenderers());
        modBus.post(new EntityRenderersEvent.AddLayers(skins));
        report.add("EntityRenderersEvent.AddLayers: player renderers " + skins.keySet());

        modBus.post(new RegisterGuiOverlaysEvent(client.overlays));
        report.add("RegisterGuiOverlaysEvent: overlays " + client.overlays.keySet());
        modBus.post(new RegisterShadersEvent(client.m_91098_(), client.shaders));
        report.add("RegisterShadersEvent: " + client.shaders.size() + " shaders " + client.shaders);
        modBus.post(new RegisterClientReloadListenersEvent(client.reloadListeners));
        // The listeners run a single time, right after registration, while the game runs them
        // again on every resource reload.
        for (ResourceManagerReloadListener listener : client.reloadListeners) listener.onResourceManagerReload(client.m_91098_());
        report.add("RegisterClientReloadListenersEvent: " + client.reloadListeners.size() + " reload listeners, run once");

        ModLoadingContext.get().loadConfigs();
        report.add("configs: " + ModLoadingContext.get().getConfigs().stream().map(c -> c.getFileName()).toList()
                + " in " + FMLPaths.CONFIGDIR.get());

        // 3: data.
        DataLoader data = DataLoader.load(loader);
        data.read.forEach((kind, ids) -> report.add("data " + kind + ": " + ids.size() + " " + ids));
        for (String note : data.notes) report.add("data note: " + note);
        return new Loaded(mod, instance, modBus, client, data, List.copyOf(report));
    }

    private static String names(Iterable<? extends EntityType<?>> types) {
        List<String> names = new ArrayList<>();
        for (EntityType<?> type : types) names.add(type.id());
        return names.toString();
    }

    // ---- 4: the server ----

    private void startServer() {
        Path worldDir = runDir.resolve("world");
        server = new IntegratedServer(worldDir);
        ServerLifecycleHooks.setCurrentServer(server);
        DataLoader data = loaded.data();
        data.fill(server.m_129889_());
        data.fill(server.registries);
        MinecraftForge.EVENT_BUS.post(new ServerAboutToStartEvent(server));
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.commands.dispatcher));
        VanillaCommands.register(server.commands.dispatcher);

        overworld = new ServerLevel(server, Level.f_46428_, FlatTerrain.MIN_Y, FlatTerrain.HEIGHT, SEED);
        data.fill(overworld.m_9598_());
        Biome biome = data.biomes.get(DataLoader.HOST_BIOME).orElseThrow();
        List<Holder<StructureSet>> sets = new ArrayList<>();
        for (StructureSet set : data.structureSets) sets.add(Holder.direct(set));
        FlatTerrain terrain = new FlatTerrain(new BiomeSource(Holder.direct(biome)), sets);
        overworld.m_7726_().generator = terrain;
        // Only chunks -4 to 3 on each axis are filled, an 8 by 8 square of 128 by 128 blocks, and
        // only once at start; the game generates chunks as players come near.
        terrain.generate(overworld, TERRAIN_RADIUS);
        server.levels.put(Level.f_46428_, overworld);
        generator = terrain;

        for (String line : RegistryIds.check(worldDir)) {
            startReport.add("missing mapping: " + line);
            show("[registries] " + line);
        }
        server.loadLevelData();
    }

    private FlatTerrain generator;

    /** The overworld's generator (its layers, biome and structure sets). */
    public FlatTerrain generator() {
        return generator;
    }

    // ---- 5: the player and the client ----

    private void login() {
        player = new ServerPlayer(server, overworld, PLAYER_NAME);
        player.m_20084_(UUID.nameUUIDFromBytes(("OfflinePlayer:" + PLAYER_NAME).getBytes(StandardCharsets.UTF_8)));
        player.m_7678_(0.5, FlatTerrain.SURFACE, 0.5, 0f, 0f);
        boolean known = server.playerList.place(player);
        startReport.add(known ? "player data read from " + server.playerList.file(player) : "new player");

        connection = new Connection(true);
        // A refused channel version only prints this line, and the client still joins the world,
        // whereas Forge drops the connection on a version mismatch.
        if (!NetworkRegistry.connectClient(player, connection))
            show("[network] a channel refused the other side's version; the client is not linked");
        Minecraft client = loaded.client();
        ClientLevel clientLevel = new ClientLevel(overworld.m_46472_(), FlatTerrain.MIN_Y, FlatTerrain.HEIGHT, SEED);
        loaded.data().fill(clientLevel.m_9598_());
        LocalPlayer local = new LocalPlayer(clientLevel, PLAYER_NAME);
        local.m_20234_(player.m_19879_());
        local.m_20084_(player.m_20148_());
        local.m_7678_(player.m_20185_(), player.m_20186_(), player.m_20189_(), player.m_146908_(), player.m_146909_());
        client.joinWorld(clientLevel, local, new ClientPacketListener(connection));

        server.playerList.loggedIn(player);
        // StartTracking is posted for every entity in the overworld at once, whatever its
        // distance; the game posts it only as an entity comes within the player's tracking range.
        for (Entity entity : overworld.entities())
            if (entity != player) MinecraftForge.EVENT_BUS.post(new PlayerEvent.StartTracking(player, entity));
    }

    // ---- 6: ticks and stop ----

    /** One game tick: the server's tick (a pausing screen holds it still), then the client's tick, then one frame. */
    public void tick() {
        if (stopped) throw new IllegalStateException("The host has stopped");
        Minecraft client = loaded.client();
        // The server ticks on the calling thread, in step with the client; in the game the
        // integrated server ticks on its own thread.
        server.m_5705_(() -> false);
        client.clientTick();
        // Exactly one frame is drawn per tick, with partial tick 1, while the game draws frames as
        // fast as it can between ticks.
        client.renderFrame(1f);
    }

    /** Stops the server and shuts the game down. */
    public void stop() {
        if (stopped) return;
        stopped = true;
        // The server is told it stops while its players are still on it; they leave as it saves.
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        logout();
        server.saveAll();
        // The ids go to a JSON file in the world folder, while Forge keeps its registry snapshot
        // inside level.dat.
        RegistryIds.save(server.worldDir);
        for (ServerLevel level : server.levels.values()) MinecraftForge.EVENT_BUS.post(new LevelEvent.Unload(level));
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent());
        ServerLifecycleHooks.setCurrentServer(null);
        // Stopping here also ends the game, while in the game leaving a singleplayer world posts
        // no GameShuttingDownEvent; that event comes only when the game itself closes.
        MinecraftForge.EVENT_BUS.post(new GameShuttingDownEvent());
    }

    /** The player saves and quits, then joins again: a new player entity reads the saved data. */
    public void relog() {
        // The server keeps running through the relog, unlike singleplayer, where leaving the world
        // stops the integrated server.
        logout();
        login();
    }

    /** The player leaves the server and the client leaves the world. */
    private void logout() {
        server.playerList.logout(player);
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        loaded.client().joinWorld(null, null, null);
        NetworkRegistry.disconnectClient();
    }

    public MinecraftServer server() { return server; }
    public ServerLevel overworld() { return overworld; }
    public ServerPlayer player() { return player; }
    public Minecraft client() { return loaded.client(); }
    public IEventBus modBus() { return loaded.modBus(); }
    public Path runDir() { return runDir; }

    /** The loaded data (tags, damage types, advancements, loot tables, worldgen, templates). */
    public DataLoader data() { return loaded.data(); }

    /** What loading and this start did, one line each: registration events, data read, missing mappings. */
    public List<String> report() {
        List<String> lines = new ArrayList<>(loaded.report());
        lines.addAll(startReport);
        return lines;
    }
}
