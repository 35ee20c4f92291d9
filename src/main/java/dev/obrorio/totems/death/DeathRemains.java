/*
 * Records each mob death on a server level as a short-lived Remains entry, so that other code can
 * find deaths near a player and rebuild those mobs. record runs at the lowest priority on death
 * events and prunes stale entries. near prunes again and filters the entries by distance, restore
 * builds a new mob from one entry and places it through HauntPlacement, and consume removes an
 * entry that has been used. All of these share RECORDS, which is keyed weakly by level, so a
 * level's list is dropped once nothing else holds that level.
 */
package dev.obrorio.totems.death;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "zambesitotems")
public final class DeathRemains {
    /** Recent mob deaths per level, kept briefly so they can be restored. */
    private static final Map<ServerLevel, List<Remains>> RECORDS = new WeakHashMap<>();
    /**
     * Only these top-level keys are carried over from a dead mob's saved data, and every other key
     * is never stored.
     */
    private static final Set<String> APPEARANCE = Set.of(
            "variant", "powered", "Pumpkin", "Age", "IsBaby", "Baby", "Variant", "Color",
            "CollarColor", "CatType", "RabbitType", "Type", "Size", "Sheared", "Strength",
            "MainGene", "HiddenGene", "Saddle", "Tame", "Markings", "Pattern", "PatternColor",
            "BodyColor", "Profession", "VillagerData", "MooshroomType", "PuffState",
            "HandItems", "ArmorItems", "Attributes", "CustomName", "CustomNameVisible");

    public record Remains(EntityType<?> type, Vec3 position, long time, CompoundTag appearance) { }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void record(LivingDeathEvent event) {
        // Cancelled deaths, non-mob entities, levels that are not server levels and mobs tagged
        // TotemDeathSummon leave no remains. Running at LOWEST priority lets other handlers cancel
        // the event first.
        if (event.isCanceled() || !(event.getEntity() instanceof Mob mob)
                || !(mob.m_9236_() instanceof ServerLevel level)
                || mob.getPersistentData().m_128471_("TotemDeathSummon")) return;
        CompoundTag full = new CompoundTag();
        mob.m_20240_(full);
        CompoundTag safe = new CompoundTag();
        // A listed key that is absent from full is simply left out rather than given a default
        // value.
        for (String key : APPEARANCE) if (full.m_128441_(key)) safe.m_128365_(key, full.m_128423_(key).m_6426_());
        sanitize(safe);
        List<Remains> list = RECORDS.computeIfAbsent(level, ignored -> new ArrayList<>());
        long now = level.m_46467_();
        // Pruning on every death bounds the list to the deaths inside a 600-tick window. For
        // example, a death at time 1000 is dropped by the first record or near call at time 1601
        // or later.
        list.removeIf(remains -> now - remains.time > 600L);
        list.add(new Remains(mob.m_6095_(), mob.m_20182_(), now, safe));
    }

    private static void sanitize(Tag tag) {
        // A snapshot of the keys is iterated because matching keys are removed from the compound
        // during the loop. Locale.ROOT lower-casing makes the match case-insensitive, so "Items"
        // and "ITEMS" both match, and "inventory" matches anywhere inside a key.
        if (tag instanceof CompoundTag compound) for (String key : new HashSet<>(compound.m_128431_())) {
            String normal = key.toLowerCase(Locale.ROOT);
            // Keys that do not match are walked recursively, as are list elements, so banned keys
            // nested inside entries such as HandItems or Attributes are stripped too.
            if (normal.contains("inventory") || normal.equals("items") || normal.equals("blockentitytag")
                    || normal.equals("entitytag") || normal.equals("chargedprojectiles")
                    || normal.equals("offers") || normal.equals("owner") || normal.equals("uuid")) {
                compound.m_128473_(key); // drop contents and ownership so restoring cannot duplicate items
            } else sanitize(compound.m_128423_(key));
        } else if (tag instanceof ListTag list) for (Tag child : list) sanitize(child);
    }

    /**
     * Uses the player's current level and returns an empty list when that level has no records.
     * Pruning here keeps stale entries out even when no death has happened lately. Distances are
     * compared against range*range, so for a range of 8 an entry counts when its value is at most
     * 64.
     */
    public static List<Remains> near(ServerPlayer player, double range) {
        List<Remains> list = RECORDS.get(player.m_284548_());
        if (list == null) return List.of();
        long now = player.m_9236_().m_46467_();
        list.removeIf(remains -> now - remains.time > 600L);
        return list.stream().filter(remains -> remains.position.m_82557_(player.m_20182_()) <= range * range).toList();
    }

    public static Mob restore(ServerPlayer player, Remains remains) { return restore(player, remains, List.of()); }

    /**
     * Loads the stored appearance into a new mob of the recorded type and gives it a random UUID,
     * so it never shares the identity of the dead mob. It then positions the mob at the death
     * spot, turned to the player's yaw, before HauntPlacement looks for a spot that avoids the
     * reserved boxes. Returns null when the type does not produce a Mob, when no spot is found or
     * when any step throws. The entry stays recorded until consume is called.
     */
    public static Mob restore(ServerPlayer player, Remains remains, List<AABB> reserved) {
        Entity entity = remains.type.m_20615_(player.m_9236_());
        if (!(entity instanceof Mob mob)) return null;
        try {
            mob.m_20258_(remains.appearance.m_6426_());
            mob.m_20084_(UUID.randomUUID());
            mob.m_7678_(remains.position.f_82479_, remains.position.f_82480_, remains.position.f_82481_,
                    player.m_146908_(), 0.0f);
            mob.m_21153_(mob.m_21233_());
            mob.m_21557_(false);
            mob.m_20331_(false);
            mob.m_20095_();
            Optional<Vec3> safe = HauntPlacement.find(player, mob, remains.position, reserved);
            if (safe.isEmpty()) return null;
            mob.m_146884_(safe.get());
            return mob;
        } catch (RuntimeException ignored) { return null; }
    }

    /**
     * Removes the entry by record equality, so a restored death cannot be offered again; a missing
     * level list or a missing entry changes nothing.
     */
    public static void consume(ServerPlayer player, Remains remains) {
        List<Remains> list = RECORDS.get(player.m_284548_());
        if (list != null) list.remove(remains);
    }

    /**
     * Drops the records of all levels at once.
     */
    public static void clear() { RECORDS.clear(); }

    private DeathRemains() { }
}
