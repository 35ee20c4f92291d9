// Stand-in for Minecraft's ServerPlayerGameMode: only what the mod calls.
package net.minecraft.server.level;

import net.minecraft.world.level.GameType;

/** The game mode a server player is in. */
public class ServerPlayerGameMode {
    public final ServerPlayer player;
    public GameType gameType = GameType.SURVIVAL;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    public GameType m_9290_() {
        return gameType;
    }
}
