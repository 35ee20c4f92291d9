// Stand-in for Forge's SimpleChannel: only what the mod calls.
package net.minecraftforge.network.simple;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;

/**
 * Messages by index. Sending encodes the message to bytes (index byte, then the encoder's
 * fields); the receiving side decodes those bytes with the decoder and calls the handler.
 */
public class SimpleChannel {
    private record MessageType<M>(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler,
            Optional<NetworkDirection> direction) {}

    private final ResourceLocation name;
    private final Supplier<String> version;
    private final Predicate<String> clientAccepted;
    private final Predicate<String> serverAccepted;
    private final Map<Integer, MessageType<?>> byIndex = new HashMap<>();
    private final Map<Class<?>, MessageType<?>> byType = new HashMap<>();

    public SimpleChannel(ResourceLocation name, Supplier<String> version, Predicate<String> clientAccepted,
            Predicate<String> serverAccepted) {
        this.name = name;
        this.version = version;
        this.clientAccepted = clientAccepted;
        this.serverAccepted = serverAccepted;
    }

    public ResourceLocation getName() {
        return name;
    }

    /** The channel's protocol version. */
    public String version() {
        return version.get();
    }

    /** The registered message indexes, in order. */
    public java.util.List<Integer> indexes() {
        return new java.util.TreeSet<>(byIndex.keySet()).stream().toList();
    }

    /** Whether the client accepts the server's version and the server the client's (the same here). */
    public boolean versionsMatch() {
        String v = version.get();
        return clientAccepted.test(v) && serverAccepted.test(v);
    }

    public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler,
            Optional<NetworkDirection> direction) {
        if (index < 0 || index > 255) throw new IllegalArgumentException("Message index " + index + " is outside 0 to 255");
        if (byIndex.containsKey(index))
            throw new IllegalArgumentException("Index " + index + " on " + name + " is taken by " + byIndex.get(index).type().getName());
        if (byType.containsKey(type)) throw new IllegalArgumentException(type.getName() + " is already registered on " + name);
        MessageType<M> message = new MessageType<>(index, type, encoder, decoder, handler, direction);
        byIndex.put(index, message);
        byType.put(type, message);
    }

    /** Client to server: delivered to the server as the linked player; dropped when no client is linked. */
    public <M> void sendToServer(M message) {
        byte[] bytes = encode(message, NetworkDirection.PLAY_TO_SERVER);
        ServerPlayer player = NetworkRegistry.clientPlayer();
        if (player == null) return;
        receive(bytes, new NetworkEvent.Context(NetworkDirection.PLAY_TO_SERVER, NetworkRegistry.clientConnection(), player));
    }

    /** Server to the target's players; a player with no client here gets the bytes dropped. */
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        byte[] bytes = encode(message, NetworkDirection.PLAY_TO_CLIENT);
        ServerPlayer client = NetworkRegistry.clientPlayer();
        if (client == null) return;
        for (ServerPlayer player : target.players())
            if (player == client)
                receive(bytes, new NetworkEvent.Context(NetworkDirection.PLAY_TO_CLIENT, NetworkRegistry.clientConnection(), null));
    }

    /** The message's bytes on the wire: its index, then what its encoder writes. */
    @SuppressWarnings("unchecked")
    public <M> byte[] encode(M message, NetworkDirection direction) {
        MessageType<M> type = (MessageType<M>) byType.get(message.getClass());
        if (type == null) throw new IllegalArgumentException(message.getClass().getName() + " is not registered on " + name);
        if (type.direction().isPresent() && type.direction().get() != direction)
            throw new IllegalStateException(message.getClass().getName() + " may only be sent " + type.direction().get());
        ByteBuf raw = Unpooled.buffer();
        raw.writeByte(type.index());
        type.encoder().accept(message, new FriendlyByteBuf(raw));
        byte[] bytes = new byte[raw.readableBytes()];
        raw.readBytes(bytes);
        return bytes;
    }

    /** Decodes bytes made by encode and calls the message's handler with context. */
    public void receive(byte[] bytes, NetworkEvent.Context context) {
        ByteBuf raw = Unpooled.wrappedBuffer(bytes);
        int index = raw.readUnsignedByte();
        MessageType<?> type = byIndex.get(index);
        if (type == null) throw new IllegalArgumentException("No message with index " + index + " on " + name);
        handle(type, new FriendlyByteBuf(raw), context);
    }

    private static <M> void handle(MessageType<M> type, FriendlyByteBuf buf, NetworkEvent.Context context) {
        M message = type.decoder().apply(buf);
        type.handler().accept(message, () -> context);
    }
}
