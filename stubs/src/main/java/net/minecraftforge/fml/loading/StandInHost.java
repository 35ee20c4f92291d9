// Stand-in for Forge's loader and the game's start: loads the mod and runs an integrated server
// with one client, as singleplayer does. Only what the start, its console and the tests need.
package net.minecraftforge.fml.loading;

import java.io.PrintStream;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.IEventBus;

public final class StandInHost {
    /** Where the host prints what a player would see (chat, action bar, sounds, screens). */
    public static PrintStream out = System.out;

    public static void show(String line) {
        out.println(line);
    }

    /** Loads the mod, starts the server with its overworld, logs one player in and starts the client. */
    public static StandInHost start(Path runDir) {
        throw new IllegalStateException("not yet");
    }

    /** One game tick: the server's tick, then the client's tick, then one frame. */
    public void tick() {
    }

    /** Stops the server and shuts the game down. */
    public void stop() {
    }

    public MinecraftServer server() { return null; }
    public ServerLevel overworld() { return null; }
    public ServerPlayer player() { return null; }
    public Minecraft client() { return null; }
    public IEventBus modBus() { return null; }
}
