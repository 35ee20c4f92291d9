/*
 * Carries wisp state to clients and steering input to the server over the shared totem channel, as
 * messages 30 and 31. A State holds the player's UUID, entity id, dimension name, a revision and
 * the remaining ticks. Each send bumps a per-player revision counter in persistent data, so every
 * packet for a player carries a larger revision than the one before. Input packets hold raw
 * movement values that DeathWisp.steer validates before storing.
 */
package dev.obrorio.totems.death;

import dev.obrorio.totems.client.DeathWispClient;
import dev.obrorio.totems.network.TotemNetwork;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public final class DeathWispNetwork {
    public record State(UUID player, int id, String dimension, long revision, int remaining) {
        /**
         * The field order here must match decode exactly; the dimension string is limited to 128
         * characters on both sides.
         */
        public void encode(FriendlyByteBuf buffer) { buffer.m_130077_(player); buffer.m_130130_(id);
            buffer.m_130072_(dimension, 128); buffer.m_130103_(revision); buffer.m_130130_(remaining); }
        public static State decode(FriendlyByteBuf buffer) { State state = new State(buffer.m_130259_(),
                buffer.m_130242_(), buffer.m_130136_(128), buffer.m_130258_(), buffer.m_130242_());
            // A negative revision or an unparsable dimension also rejects the packet.
            if (state.remaining < 0 || state.remaining > DeathWispState.MAX_DURATION || state.revision < 0
                    || ResourceLocation.m_135820_(state.dimension) == null) throw new IllegalArgumentException("Wisp state");
            return state; }
    }
    public record Input(float forward, float strafe, boolean up, boolean down) {
        public void encode(FriendlyByteBuf buffer) { buffer.writeFloat(forward); buffer.writeFloat(strafe);
            buffer.writeBoolean(up); buffer.writeBoolean(down); }
        public static Input decode(FriendlyByteBuf buffer) { return new Input(buffer.readFloat(), buffer.readFloat(),
                buffer.readBoolean(), buffer.readBoolean()); }
    }
    public static void init() {
        // Client handling runs as queued work and applies only when the packet arrived on the
        // connection the client is currently using.
        TotemNetwork.CHANNEL.registerMessage(30, State.class, State::encode, State::decode, (s,c) -> { NetworkEvent.Context ctx = c.get();
            ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> { Minecraft mc = Minecraft.m_91087_();
                if (mc.m_91403_() != null && mc.m_91403_().m_104910_() == ctx.getNetworkManager()) DeathWispClient.accept(s); }));
            ctx.setPacketHandled(true); }, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        TotemNetwork.CHANNEL.registerMessage(31, Input.class, Input::encode, Input::decode, (s,c) -> { NetworkEvent.Context ctx = c.get();
            // Packets with no sending player are ignored; all range checks happen in steer.
            ctx.enqueueWork(() -> { ServerPlayer player = ctx.getSender();
                if (player != null) DeathWisp.steer(player, s.forward, s.strafe, s.up, s.down); });
            ctx.setPacketHandled(true); }, Optional.of(NetworkDirection.PLAY_TO_SERVER));
    }
    /**
     * A missing counter reads as 0, so the first packet has revision 1; sendTo bumps the same
     * counter.
     */
    private static State state(ServerPlayer player) { long revision = player.getPersistentData().m_128454_("TotemWispRevision") + 1;
        player.getPersistentData().m_128356_("TotemWispRevision", revision);
        return new State(player.m_20148_(), player.m_19879_(), player.m_9236_().m_46472_().m_135782_().toString(), revision, DeathWisp.remaining(player)); }
    /**
     * Goes to every player tracking this player and to the player themselves.
     */
    public static void send(ServerPlayer player) { TotemNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player), state(player)); }
    /**
     * Sends target's wisp state to the single player given as the second argument.
     */
    public static void sendTo(ServerPlayer target, ServerPlayer player) { TotemNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), state(target)); }
    private DeathWispNetwork() {}
}
