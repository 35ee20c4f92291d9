/*
 * Defines offerings as item-path-to-count maps and consumes one from an inventory count map.
 */
package dev.obrorio.totems.progression;

import java.util.Map;

public final class OfferingPlan {
    public static final Map<String, Integer> EARTH = Map.of("emerald_block", 4, "diamond", 2, "rooted_dirt", 4, "moss_block", 4);
    public static final Map<String, Integer> SPIRIT = Map.of("diamond", 2, "gold_ingot", 4, "feather", 1, "rabbit_foot", 1, "honeycomb", 1);
    public static final Map<String, Integer> SPIRIT_MASTERY = Map.of("gold_block", 8, "diamond", 2, "ghast_tear", 1);

    public static boolean consume(Map<String, Integer> inventory, Map<String, Integer> offering) {
        // The check is all-or-nothing: if any item is short, nothing is subtracted. For example, 3
        // diamonds against a need of 2 leave 1.
        if (offering.entrySet().stream().anyMatch(entry -> inventory.getOrDefault(entry.getKey(), 0) < entry.getValue())) {
            return false;
        }
        offering.forEach((item, count) -> inventory.compute(item, (name, current) -> current - count));
        return true;
    }
}
