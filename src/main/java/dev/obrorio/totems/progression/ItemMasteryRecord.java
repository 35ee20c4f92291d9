/*
 * Holds one totem's wear time toward mastery, its mastered flag and its stored energy and armor
 * bonuses. energyMaximum and armor report 100 and 6 unless the record is mastered and the stored
 * value is valid. advance caps wear at ProgressionRecord.MASTERY and marks mastery when the cap is
 * reached. restore clamps loaded values and zeroes invalid bonuses so that roll can fill them
 * later.
 */
package dev.obrorio.totems.progression;

public final class ItemMasteryRecord {
    private long wear;
    private boolean mastered;
    private int energy;
    private int armor;

    public long wearMs() { return wear; }
    public boolean mastered() { return mastered; }
    public int energyMaximum() { return mastered && MasteryEnergy.valid(energy) ? energy : 100; }
    public int armor() { return mastered && armor >= 8 && armor <= 15 ? armor : 6; }

    public void advance(long multipliedMillis) {
        if (multipliedMillis <= 0L) return;
        // Adds only up to the remaining distance to the cap, so wear reaches MASTERY exactly and
        // the equality check below can mark mastery.
        wear += Math.min(ProgressionRecord.MASTERY - wear, multipliedMillis);
        if (wear == ProgressionRecord.MASTERY) mastered = true;
    }

    public int storedEnergy() { return energy; }
    public int storedArmor() { return armor; }

    public void clearMastery() {
        wear = 0L;
        mastered = false;
    }

    public void master() {
        wear = ProgressionRecord.MASTERY;
        mastered = true;
    }

    public void roll(int energyPercentile, int armorIndex) {
        if (!mastered) return;
        if (!MasteryEnergy.valid(energy)) energy = MasteryEnergy.roll(energyPercentile);
        // floorMod maps any index into 8 to 15, negatives included: -3 becomes 5, giving armor 13.
        if (armor < 8 || armor > 15) armor = 8 + Math.floorMod(armorIndex, 8);
    }

    public static ItemMasteryRecord restore(long wear, boolean mastered, int energy, int armor) {
        ItemMasteryRecord record = new ItemMasteryRecord();
        record.wear = Math.max(0L, Math.min(ProgressionRecord.MASTERY, wear));
        // A full wear total also restores the mastered flag, and a mastered flag forces wear to
        // the full total.
        record.mastered = mastered || record.wear == ProgressionRecord.MASTERY;
        if (record.mastered) record.wear = ProgressionRecord.MASTERY;
        record.energy = MasteryEnergy.valid(energy) ? energy : 0;
        record.armor = armor >= 8 && armor <= 15 ? armor : 0;
        return record;
    }
}
