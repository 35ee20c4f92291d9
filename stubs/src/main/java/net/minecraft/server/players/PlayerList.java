// Stand-in for Minecraft's PlayerList: only what the mod calls.
package net.minecraft.server.players;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** The players logged in to a server, and its view distance in chunks. */
public class PlayerList {
    public final MinecraftServer server;
    public final List<ServerPlayer> players = new ArrayList<>();
    public int viewDistance = 10;

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public ServerPlayer m_11259_(UUID id) {
        for (ServerPlayer player : players) if (player.m_20148_().equals(id)) return player;
        return null;
    }

    public List<ServerPlayer> m_11314_() {
        return players;
    }

    public int m_11312_() {
        return viewDistance;
    }
}
