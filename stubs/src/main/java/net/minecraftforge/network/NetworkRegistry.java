// Stand-in for Forge's NetworkRegistry: only what the mod calls.
package net.minecraftforge.network;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.network.Connection;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.simple.SimpleChannel;

/** The channels, and the one local client's link: its connection and the server player it plays. */
public class NetworkRegistry {
    private static final Map<ResourceLocation, SimpleChannel> CHANNELS = new LinkedHashMap<>();
    private static ServerPlayer clientPlayer;
    private static Connection clientConnection;

    public static SimpleChannel newSimpleChannel(ResourceLocation name, Supplier<String> networkProtocolVersion,
            Predicate<String> clientAcceptedVersions, Predicate<String> serverAcceptedVersions) {
        if (CHANNELS.containsKey(name)) throw new IllegalStateException("Channel " + name + " already exists");
        SimpleChannel channel = new SimpleChannel(name, networkProtocolVersion, clientAcceptedVersions, serverAcceptedVersions);
        CHANNELS.put(name, channel);
        return channel;
    }

    public static List<SimpleChannel> channels() {
        return List.copyOf(CHANNELS.values());
    }

    /**
     * Links the local client as player over connection, when every channel's two sides accept
     * each other's version (both sides are this host); answers false, linking nothing, otherwise.
     */
    public static boolean connectClient(ServerPlayer player, Connection connection) {
        for (SimpleChannel channel : CHANNELS.values()) if (!channel.versionsMatch()) return false;
        clientPlayer = player;
        clientConnection = connection;
        return true;
    }

    public static void disconnectClient() {
        clientPlayer = null;
        clientConnection = null;
    }

    /** The server player the local client plays as, or null when no client is linked. */
    public static ServerPlayer clientPlayer() {
        return clientPlayer;
    }

    public static Connection clientConnection() {
        return clientConnection;
    }

    private NetworkRegistry() {}
}
