// Stand-in for Minecraft's IntegratedServer: only what the mod calls.
package net.minecraft.client.server;

import net.minecraft.server.MinecraftServer;

import java.nio.file.Path;

/** The server inside the client (singleplayer); it can be paused. */
public class IntegratedServer extends MinecraftServer {
    public boolean f_120016_;

    public IntegratedServer(Path worldDir) {
        super(worldDir);
    }
}
