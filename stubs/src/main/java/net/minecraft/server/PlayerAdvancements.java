// Stand-in for Minecraft's PlayerAdvancements: only what the mod calls.
package net.minecraft.server;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/** One player's progress on each advancement. */
public class PlayerAdvancements {
    private final ServerAdvancementManager manager;
    private final Map<Advancement, AdvancementProgress> progress = new HashMap<>();

    public PlayerAdvancements(ServerAdvancementManager manager) {
        this.manager = manager;
    }

    public AdvancementProgress m_135996_(Advancement advancement) {
        return progress.computeIfAbsent(advancement, a -> new AdvancementProgress(manager.criteria.getOrDefault(a, Set.of())));
    }

    /** Grants one criterion; true when it was not held before. */
    public boolean m_135988_(Advancement advancement, String criterion) {
        return m_135996_(advancement).grant(criterion);
    }
}
