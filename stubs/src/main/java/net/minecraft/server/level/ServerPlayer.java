// Stand-in for Minecraft's ServerPlayer: only what the mod calls.
package net.minecraft.server.level;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.stats.ServerStatsCounter;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;

/** A player on the server, with its connection, game mode, stats and advancements. */
public class ServerPlayer extends Player {
    public final MinecraftServer f_8924_;
    public final ServerGamePacketListenerImpl f_8906_ = new ServerGamePacketListenerImpl(this);
    public final ServerPlayerGameMode f_8941_ = new ServerPlayerGameMode(this);
    private final ServerStatsCounter stats = new ServerStatsCounter();
    private final PlayerAdvancements advancements;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String profileName) {
        super(level, profileName);
        this.f_8924_ = server;
        this.advancements = new PlayerAdvancements(server.m_129889_());
    }

    public ServerLevel m_284548_() {
        return (ServerLevel) m_9236_();
    }

    public ServerStatsCounter m_8951_() {
        return stats;
    }

    public PlayerAdvancements m_8960_() {
        return advancements;
    }

    public boolean m_7500_() {
        return f_8941_.m_9290_() == GameType.CREATIVE;
    }

    @Override
    public boolean m_5833_() {
        return f_8941_.m_9290_() == GameType.SPECTATOR;
    }

    /** A system message goes to chat. */
    public void m_213846_(Component text) {
        m_5661_(text, false);
    }

    /** Stops using the item in hand. */
    public void m_5810_() {
        useItem(ItemStack.f_41583_);
    }

    // The host's player actions, reached from the client's clicks.

    /** Attacks the entity looked at, or breaks the block looked at. */
    public void attackLooked() {
    }

    /** Uses the item in hand on the entity or block looked at, or in the air. */
    public void useLooked(net.minecraft.world.InteractionHand hand) {
    }
}
