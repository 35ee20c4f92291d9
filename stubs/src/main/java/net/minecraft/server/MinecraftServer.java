// Stand-in for Minecraft's MinecraftServer: only what the mod calls, plus the host's tick and save.
package net.minecraft.server;

import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The server: its levels by dimension, players, commands, advancements and tick count. */
public class MinecraftServer {
    public final Path worldDir;
    public final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    public final PlayerList playerList = new PlayerList(this);
    public final Commands commands = new Commands();
    public final ServerAdvancementManager advancements = new ServerAdvancementManager();
    /** The data-driven registries (damage types, biomes, structures, ...) its levels reach. */
    public final RegistryAccess registries = new RegistryAccess();
    public int tickCount;
    public boolean pvp = true;

    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
    }

    public ServerLevel m_129783_() {
        return levels.get(Level.f_46428_);
    }

    public ServerLevel m_129880_(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public Iterable<ServerLevel> m_129785_() {
        return levels.values();
    }

    public int m_129921_() {
        return tickCount;
    }

    public PlayerList m_6846_() {
        return playerList;
    }

    public boolean m_129799_() {
        return pvp;
    }

    public ServerAdvancementManager m_129889_() {
        return advancements;
    }

    /** The resource's place inside the world folder (the folder itself for the root). */
    public Path m_129843_(LevelResource resource) {
        return worldDir.resolve(resource.id()).normalize();
    }

    /** One server tick: ServerTickEvent START, each level's tick, the tick count, ServerTickEvent END. */
    public void m_5705_(BooleanSupplier hasTimeLeft) {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
        for (ServerLevel level : List.copyOf(levels.values())) level.tick();
        tickCount++;
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
    }

    /** The world's level.dat: the overworld's game time. */
    private File levelDat() {
        return worldDir.resolve("level.dat").toFile();
    }

    /** Reads level.dat, when the world has one, into the overworld. */
    public void loadLevelData() {
        File file = levelDat();
        if (!file.isFile() || m_129783_() == null) return;
        try {
            CompoundTag data = NbtIo.read(file).m_128469_("Data");
            m_129783_().setGameTime(data.m_128454_("Time"));
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read " + file, e);
        }
    }

    /** Saves the levels (chunks and saved data), the players and level.dat. */
    public void saveAll() {
        try {
            Files.createDirectories(worldDir);
            for (ServerLevel level : levels.values()) {
                level.m_7726_().m_8419_(true);
                Files.createDirectories(DimensionType.m_196975_(level.m_46472_(), worldDir).resolve("data"));
                level.m_8895_().save();
            }
            playerList.saveAll();
            CompoundTag data = new CompoundTag();
            if (m_129783_() != null) data.m_128356_("Time", m_129783_().m_46467_());
            CompoundTag root = new CompoundTag();
            root.m_128365_("Data", data);
            NbtIo.m_128944_(root, levelDat());
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot save the world in " + worldDir, e);
        }
    }
}
