// Stand-in for Minecraft's ClientPacketListener: only what the mod calls.
package net.minecraft.client.multiplayer;

import net.minecraft.network.Connection;

/** The client's side of its connection to the server while in a world. */
public class ClientPacketListener {
    private final Connection connection;

    public ClientPacketListener(Connection connection) {
        this.connection = connection;
    }

    public Connection m_104910_() {
        return connection;
    }
}
