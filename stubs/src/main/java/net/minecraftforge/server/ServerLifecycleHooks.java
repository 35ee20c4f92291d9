// Stand-in for Forge's ServerLifecycleHooks: only what the mod calls.
package net.minecraftforge.server;

import net.minecraft.server.MinecraftServer;

public class ServerLifecycleHooks {
    private static MinecraftServer currentServer;

    /** The running server, or null when none runs. */
    public static MinecraftServer getCurrentServer() {
        return currentServer;
    }

    /** The host sets the server as it starts and null once it has stopped. */
    public static void setCurrentServer(MinecraftServer server) {
        currentServer = server;
    }

    private ServerLifecycleHooks() {}
}
