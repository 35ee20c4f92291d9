/*
 * Tracks one totem's progression: deed counters against fixed goals, a timed reserve that drains
 * while equipped and refills while not, and wear time that leads to mastery. When an
 * ItemMasteryRecord view is attached, reads of mastery, wear and energy come from the item. save
 * still writes the record's own fields, while display writes the effective ones. load clamps each
 * stored value into range and calls master again when wear is full.
 */
package dev.obrorio.totems.progression;

import net.minecraft.nbt.CompoundTag;

public final class ProgressionRecord {
    /**
     * Reserve capacity in milliseconds: 600,000, which is ten minutes.
     */
    public static final long CAPACITY = 10L * 60L * 1000L;
    /**
     * Wear needed for mastery: 7,200,000 ms, which is two hours.
     */
    public static final long MASTERY = 2L * 60L * 60L * 1000L;
    private final int[] goals;
    private final int[] deeds;
    private long reserve = CAPACITY;
    private long wear;
    private boolean granted;
    private boolean mastered;
    private int masteryEnergy;
    private ItemMasteryRecord view;
    /**
     * Boxed so that null means no shared value was loaded. When it is set, it overrides every
     * other awakening rule.
     */
    private Boolean sharedAwakened;

    public ProgressionRecord(int[] goals) {
        this.goals = goals.clone();
        this.deeds = new int[goals.length];
    }

    public void deed(int index, int amount) {
        if (index < 0 || index >= deeds.length || amount <= 0) return;
        // The sum is widened to long so a huge amount cannot overflow before clamping. For
        // example, goal 5, deeds 3 and amount 4 give 5.
        deeds[index] = (int) Math.min(goals[index], (long) deeds[index] + amount);
    }

    public void observeDeed(int index, int count) {
        // Replaces the count rather than adding to it and clamps it to 0..goal. It is ignored once
        // the goal is reached, so a completed deed never drops back.
        if (index < 0 || index >= deeds.length || deeds[index] >= goals[index]) return;
        deeds[index] = Math.max(0, Math.min(goals[index], count));
    }

    public int[] deeds() {
        return deeds.clone();
    }

    public int[] goals() {
        return goals.clone();
    }

    public boolean awakened() {
        if (sharedAwakened != null) return sharedAwakened;
        if (granted || mastered) return true;
        // Otherwise the record is awakened only when every deed meets its goal, which is always
        // true when there are no goals.
        for (int i = 0; i < goals.length; i++) if (deeds[i] < goals[i]) return false;
        return true;
    }

    public void awaken() {
        granted = true;
    }

    public void master() {
        mastered = true;
        granted = true;
        this.wear = MASTERY;
    }

    public void view(ItemMasteryRecord record) {
        view = record;
    }

    public int masteryEnergy() {
        return view == null ? masteryEnergy : view.energyMaximum();
    }

    public void assignMasteryEnergy(int value) {
        // Set only once, only from zero and only to one of the four valid capacities. Later calls
        // are ignored.
        if (masteryEnergy == 0 && MasteryEnergy.valid(value)) masteryEnergy = value;
    }

    public boolean mastered() {
        return view == null ? mastered : view.mastered();
    }

    public long remainingMs() {
        return reserve;
    }

    public long wearMs() {
        return view == null ? wear : view.wearMs();
    }

    public boolean canActivate() {
        // A mastered totem can activate even with an empty reserve.
        return awakened() && (mastered() || reserve > 0L);
    }

    public void advanceReserve(long elapsed, boolean equipped, boolean carriedMastered) {
        if (elapsed <= 0) return;
        if (equipped) {
            if (!carriedMastered) reserve -= Math.min(reserve, elapsed);
        } else {
            // Recharges at twice the drain rate, capped at full capacity
            reserve += Math.min(CAPACITY - reserve, elapsed > CAPACITY ? CAPACITY : elapsed * 2L);
        }
    }

    public CompoundTag display() {
        CompoundTag tag = save();
        tag.m_128379_("SharedAwakened", awakened());
        tag.m_128356_("Wear", wearMs());
        tag.m_128379_("Mastered", mastered());
        tag.m_128405_("MasteryEnergy", masteryEnergy());
        return tag;
    }

    public void advance(long elapsed, boolean equipped, boolean attunedCorrectly) {
        if (elapsed <= 0) return;
        // Unmastered wear grows only by what the reserve covers. For example, reserve 1,000 ms and
        // elapsed 5,000 ms drain the reserve to 0 and add 1,000 ms of wear.
        long canConsume = mastered ? elapsed : Math.min(reserve, elapsed);
        if (equipped) {
            if (!mastered) reserve -= canConsume;
            if (attunedCorrectly && awakened()) {
                wear += Math.min(MASTERY - wear, canConsume);
                if (wear >= MASTERY) master();
            }
        } else {
            // Example: reserve 100,000 and elapsed 200,000 add min(500,000, 400,000) = 400,000. An
            // elapsed time above capacity adds at most one full capacity.
            reserve += Math.min(CAPACITY - reserve, elapsed > CAPACITY ? CAPACITY : elapsed * 2L);
        }
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128385_("Deeds", deeds);
        tag.m_128356_("Reserve", reserve);
        tag.m_128356_("Wear", wear);
        tag.m_128379_("Granted", granted);
        tag.m_128379_("Mastered", mastered);
        tag.m_128405_("MasteryEnergy", masteryEnergy);
        return tag;
    }

    public static ProgressionRecord load(int[] goals, CompoundTag tag) {
        ProgressionRecord record = new ProgressionRecord(goals);
        // Energy goes through the validating setter, so an invalid or missing value leaves 0.
        record.assignMasteryEnergy(tag.m_128451_("MasteryEnergy"));
        int[] saved = tag.m_128465_("Deeds");
        // Extra saved entries are dropped and missing ones stay at 0, which copes with a changed
        // goal count.
        for (int i = 0; i < Math.min(saved.length, goals.length); i++)
            record.deeds[i] = Math.max(0, Math.min(goals[i], saved[i]));
        // A missing Reserve entry means full capacity rather than empty.
        record.reserve = tag.m_128441_("Reserve") ? Math.max(0L, Math.min(CAPACITY, tag.m_128454_("Reserve"))) : CAPACITY;
        record.wear = Math.max(0L, Math.min(MASTERY, tag.m_128454_("Wear")));
        record.granted = tag.m_128471_("Granted");
        record.mastered = tag.m_128471_("Mastered");
        if (record.mastered || record.wear >= MASTERY) record.master();
        // Only display writes SharedAwakened, so loading a displayed tag fixes awakened at the
        // value shown.
        if (tag.m_128441_("SharedAwakened")) record.sharedAwakened = tag.m_128471_("SharedAwakened");
        return record;
    }
}
