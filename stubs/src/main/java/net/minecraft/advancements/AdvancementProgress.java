// Stand-in for Minecraft's AdvancementProgress: only what the mod calls.
package net.minecraft.advancements;

import java.util.HashSet;
import java.util.Set;

/**
 * Which criteria of an advancement a player holds. It is done when every criterion is held; an
 * advancement loaded without a criteria list is done once any criterion is granted.
 */
public class AdvancementProgress {
    private final Set<String> criteria;
    private final Set<String> obtained = new HashSet<>();

    public AdvancementProgress(Set<String> criteria) {
        this.criteria = criteria;
    }

    public boolean grant(String criterion) {
        if (!criteria.isEmpty() && !criteria.contains(criterion)) return false;
        return obtained.add(criterion);
    }

    public boolean m_8193_() {
        return criteria.isEmpty() ? !obtained.isEmpty() : obtained.containsAll(criteria);
    }
}
