// Stand-in for Minecraft's AbstractClientPlayer: only what the mod calls.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

/** A player as the client sees it, with its skin texture and model ("default" or "slim"). */
public abstract class AbstractClientPlayer extends Player {
    public ResourceLocation skin = new ResourceLocation("minecraft", "textures/entity/steve.png");
    public String modelName = "default";
    /** In spectator mode on the server (the client learns the game mode from it). */
    public boolean spectator;

    protected AbstractClientPlayer(ClientLevel level, String profileName) {
        super(level, profileName);
    }

    public ResourceLocation m_108560_() {
        return skin;
    }

    public String m_108564_() {
        return modelName;
    }

    @Override
    public boolean m_5833_() {
        return spectator;
    }
}
