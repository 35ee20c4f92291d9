// Stand-in for Forge's NetworkDirection: only what the mod calls.
package net.minecraftforge.network;

public enum NetworkDirection {
    /** Sent by the server, handled by the client. */
    PLAY_TO_CLIENT,
    /** Sent by the client, handled by the server. */
    PLAY_TO_SERVER
}
