// Stand-in for Minecraft's LocalPlayer: only what the mod calls.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;

/** The player this client controls, with its movement input. */
public class LocalPlayer extends AbstractClientPlayer {
    public final Input input = new Input();

    public LocalPlayer(ClientLevel level, String profileName) {
        super(level, profileName);
    }

    @Override
    public boolean m_7578_() {
        return true;
    }
}
