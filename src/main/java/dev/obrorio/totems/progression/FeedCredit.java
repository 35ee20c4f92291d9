/*
 * Grants at most one feeding credit per player, animal and game tick. It stores the tick of each
 * credited feed per animal in a WeakHashMap keyed by player, so a player's map can go away once
 * the player object is no longer referenced elsewhere.
 */
package dev.obrorio.totems.progression;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class FeedCredit {
    private static final Map<ServerPlayer, Map<UUID, Long>> FEEDS = new WeakHashMap<>();

    /**
     * Compares the stored tick with the current game time; an unknown animal defaults to
     * Long.MIN_VALUE, which doesn't match the current tick.
     */
    public static boolean alreadyFed(ServerPlayer player, Entity animal) {
        return FEEDS.getOrDefault(player, Map.of()).getOrDefault(animal.m_20148_(), Long.MIN_VALUE)
                == player.m_284548_().m_46467_();
    }

    /**
     * Example: an animal fed at tick 500 is refused a second time at tick 500; at tick 501 the old
     * entry is pruned and the feed counts again.
     */
    public static boolean claim(ServerPlayer player, Entity animal) {
        if (alreadyFed(player, animal)) return false;
        long now = player.m_284548_().m_46467_();
        Map<UUID, Long> records = FEEDS.computeIfAbsent(player, ignored -> new HashMap<>());
        // Only feeds from the current game tick are remembered
        records.values().removeIf(tick -> tick != now);
        records.put(animal.m_20148_(), now);
        return true;
    }

    private FeedCredit() {}
}
