// Stand-in for Minecraft's RemotePlayer: only what the host's client needs.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;

/** Another player, as this client sees it: a copy kept up to date from the server. */
public class RemotePlayer extends AbstractClientPlayer {
    public RemotePlayer(ClientLevel level, String profileName) {
        super(level, profileName);
    }
}
