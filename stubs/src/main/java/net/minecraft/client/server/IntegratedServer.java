// Stand-in for Minecraft's IntegratedServer: only what the mod calls.
package net.minecraft.client.server;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;

import java.nio.file.Path;
import java.util.function.BooleanSupplier;

/** The server inside the client (singleplayer); it can be paused. */
public class IntegratedServer extends MinecraftServer {
    private boolean f_120016_;

    public IntegratedServer(Path worldDir) {
        super(worldDir);
    }

    /** While the game is paused (a pausing screen is open), the server stands still. */
    @Override
    public void m_5705_(BooleanSupplier hasTimeLeft) {
        f_120016_ = Minecraft.m_91087_().m_91104_();
        if (!f_120016_) super.m_5705_(hasTimeLeft);
    }
}
