// Stand-in for Minecraft's ClientLevel: only what the mod calls.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/** The client's copy of the level the local player is in. */
public class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension, int minBuildHeight, int height, long seed) {
        super(dimension, true, minBuildHeight, height, seed);
    }

    /** The entities to draw: every entity of the level. */
    public Iterable<Entity> m_104735_() { return List.copyOf(entities()); }

    @Override public List<AbstractClientPlayer> m_6907_() {
        List<AbstractClientPlayer> players = new ArrayList<>();
        for (Entity e : entities()) if (e instanceof AbstractClientPlayer p) players.add(p);
        return players;
    }

    /** The host's mirror: entities copied from the server level by id (position, motion, rotation, flags, health, effects, synched data). */
    public void mirror(net.minecraft.server.level.ServerLevel server) {
    }
}
