// Stand-in for Forge's NetworkEvent: only what the mod calls.
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;

import net.minecraft.network.Connection;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.Event;

public class NetworkEvent extends Event {
    /** What a message handler knows about the message it handles: direction, connection, sender. */
    public static class Context {
        private final NetworkDirection direction;
        private final Connection connection;
        private final ServerPlayer sender;
        private boolean packetHandled;

        public Context(NetworkDirection direction, Connection connection, ServerPlayer sender) {
            this.direction = direction;
            this.connection = connection;
            this.sender = sender;
        }

        public NetworkDirection getDirection() {
            return direction;
        }

        /** The connection the message came over. */
        public Connection getNetworkManager() {
            return connection;
        }

        /** The player who sent a client-to-server message; null for a message to the client. */
        public ServerPlayer getSender() {
            return sender;
        }

        /** Runs the work on the main thread; messages are delivered on it here, so it runs now. */
        public CompletableFuture<Void> enqueueWork(Runnable work) {
            work.run();
            return CompletableFuture.completedFuture(null);
        }

        public void setPacketHandled(boolean handled) {
            packetHandled = handled;
        }

        public boolean getPacketHandled() {
            return packetHandled;
        }
    }
}
