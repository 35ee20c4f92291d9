// Stand-in for Minecraft's MinecraftServer: only what the mod calls.
package net.minecraft.server;

import net.minecraft.commands.Commands;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

/** The server: its levels by dimension, players, commands, advancements and tick count. */
public class MinecraftServer {
    public final Path worldDir;
    public final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    public final PlayerList playerList = new PlayerList(this);
    public final Commands commands = new Commands();
    public final ServerAdvancementManager advancements = new ServerAdvancementManager();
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
}
