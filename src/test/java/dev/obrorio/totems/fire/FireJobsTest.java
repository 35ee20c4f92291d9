/*
 * Drives the Fire totem's abilities through console commands and simulated key presses, with
 * skeletons summoned on the flat floor at y -48. Each test calls fire to reach a known active
 * state, steps ticks, then checks mob and player state or the HUD text. The heat reserve is read
 * and written directly in the player's persistent data under TotemFireReserve, while energy is
 * read back by parsing the HUD. clearUp resets the totem and removes nearby non-player living
 * entities after every test, so no test depends on what an earlier one summoned or left running.
 */
package dev.obrorio.totems.fire;

import static dev.obrorio.totems.TestHost.player;
import static dev.obrorio.totems.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.obrorio.totems.item.TotemItem;
import dev.obrorio.totems.state.EquipmentResolver;
import dev.obrorio.totems.state.TotemService;
import dev.obrorio.totems.state.TotemType;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The Fire totem, driven from the console. */
class FireJobsTest {
    /**
     * Wears a Fire totem (once), resets it, awakens (and masters) it, activates it at 0.5 -48 0.5 facing +z with
     * energy costs and cooldowns off, then empties the heat reserve and fills the energy.
     */
    private static void fire(boolean mastered) {
        // The give and wear happen only when no TotemItem of any type resolves as worn, so calling
        // fire in every test never stacks extra totems.
        if (!(EquipmentResolver.resolve(player()).m_41720_() instanceof TotemItem)) run("/give @s zambesitotems:fire", "wear");
        // An unmastered call passes an empty string in the mastery slot. Reset comes first so that
        // awakening and mastery start clean, and the final tick 20 lets the J press take effect
        // before the activity assertion below.
        run("/totem reset fire", "/totem awaken fire", mastered ? "/totem mastery fire" : "", "/totem cooldowns off",
                "/totem energy off", "/tp 0.5 -48 0.5", "look 0 0", "press J", "tick 20");
        // Zeroing the reserve after activation means every heat() reading in a test counts from 0.
        player().getPersistentData().m_128347_("TotemFireReserve", 0);
        // Refunding 300 to the FIRE ledger fills energy, so presses are not refused when a test
        // turns costs back on.
        TotemService.runtime(player()).ledger.refund(TotemType.FIRE, 300);
        assertTrue(TotemItem.active(EquipmentResolver.resolve(player())));
    }

    /** Summons a mob by console and returns it. */
    private static LivingEntity summon(String type, double x, double y, double z) {
        String shown = run("/summon " + type + " " + x + " " + y + " " + z);
        // The summon output is expected to carry the new entity's numeric id written as (#123);
        // that id is parsed and looked up in the player's level.
        Matcher id = Pattern.compile("\\(#(\\d+)\\)").matcher(shown);
        // The console output is the failure message, so a run with no id shows what was printed
        // instead.
        assertTrue(id.find(), shown);
        return (LivingEntity) player().m_9236_().m_6815_(Integer.parseInt(id.group(1)));
    }

    /** A skeleton: 20 health and no armour. */
    private static LivingEntity mob(double x, double z) {
        return summon("minecraft:skeleton", x, -48, z);
    }

    /** The energy the HUD shows. */
    private static int energy() {
        String hud = run("tick 1", "screen");
        // Only the current value before " / " is captured: a HUD reading "Energy 42 / 100" gives
        // 42.
        Matcher m = Pattern.compile("Energy (\\d+) / ").matcher(hud);
        assertTrue(m.find(), hud);
        return Integer.parseInt(m.group(1));
    }

    /**
     * Reads the same key that fire() zeroes and that tests set directly.
     */
    private static double heat() {
        return player().getPersistentData().m_128459_("TotemFireReserve");
    }

    @AfterEach
    void clearUp() {
        run("/totem reset fire", "tick 2");
        // Every living entity except players goes, including mobs that strayed or were pushed
        // during the test.
        player().m_9236_().m_6443_(LivingEntity.class, player().m_20191_().m_82400_(80), e -> !(e instanceof Player))
                .forEach(LivingEntity::m_146870_);
        player().m_20095_();
        player().m_21153_(20f);
    }

    @Test
    void torrentHitsAndIgnitesInItsConeAndEndsOnRelease() {
        fire(false);
        LivingEntity hit = mob(0.5, 6.5);
        LivingEntity aside = mob(6.5, 6.5);
        run("hold R 30", "tick 30");
        assertTrue(hit.m_21223_() < 20f && hit.m_6060_(), "hurt and burning");
        assertEquals(20f, aside.m_21223_(), "outside the cone");
        // Three extra ticks after the 30-tick hold let the release register before a fresh
        // skeleton is summoned on the same spot, and that skeleton must stay untouched for 20
        // ticks.
        run("tick 3");
        LivingEntity after = mob(0.5, 6.5);
        run("tick 20");
        assertEquals(20f, after.m_21223_(), "nothing hurts once R is let go");
    }

    @Test
    void volleyLoadsAtMostThreeAndTheAttackClickFiresOne() {
        fire(true);
        LivingEntity target = mob(0.5, 10.5);
        run("press C", "tick 20");
        // Four presses, 3 ticks apart, try to load a fourth fireball; the HUD below must still cap
        // at 3.
        for (int i = 0; i < 4; i++) run("press R", "tick 3");
        String hud = run("tick 12", "screen");
        assertTrue(hud.contains("Loaded 3 / 3"), hud);
        // One attack fires a single loaded fireball at the skeleton 10 blocks ahead, dropping the
        // count to 2. The bound of 4 is 20 less the 16 the message names.
        hud = run("attack", "tick 15", "screen");
        assertTrue(hud.contains("Loaded 2 / 3"), hud);
        assertTrue(target.m_21223_() <= 4f && target.m_6060_(), "a direct fireball hit: 16 and burning");
    }

    @Test
    void igniteBurnsTheAreaAndSpreadsTwoHops() {
        fire(false);
        LivingEntity aimed = mob(0.5, 8.5);
        LivingEntity near = mob(3.5, 8.5);
        LivingEntity far = mob(6.5, 8.5);
        run("press G", "tick 45");
        assertTrue(aimed.m_21223_() < 20f && aimed.m_6060_(), "the aimed target burns");
        assertTrue(near.m_21223_() < 20f, "inside the area");
        assertTrue(far.m_21223_() < 20f && far.m_6060_(), "reached by spreading from the one beside it");
    }

    @Test
    void heatWaveHurtsOnceIgnitesAndPushes() {
        fire(true);
        LivingEntity target = mob(0.5, 6.5);
        run("press G", "tick 8");
        assertTrue(target.m_21223_() <= 6f && target.m_6060_(), "14 and burning");
        assertTrue(target.m_20189_() > 6.6, "pushed along the wave");
        run("tick 40");
        assertTrue(target.m_6084_(), "hurt once only");
    }

    @Test
    void blastLaunchesHurtsNearbyFliesSteeredAndEndsOnTimeout() {
        fire(false);
        run("/tp 0.5 -48 -50.5");
        LivingEntity beside = mob(2.5, -50.5);
        run("look 0 -20", "press V", "tick 10");
        assertTrue(beside.m_21223_() <= 11f, "the launch burst hurts within 4 blocks");
        assertTrue(player().m_20186_() > -46 && player().m_20068_(), "airborne without gravity");
        // Yaw -90 faces +x, so an x past 4 shows the flight bending towards the new look.
        run("look -90 -5", "tick 30");
        assertTrue(player().m_20185_() > 4, "steered towards the look");
        // 10 + 30 + 45 = 85 ticks have passed since the press, beyond the 80-tick flight limit.
        run("tick 45");
        assertFalse(player().m_20068_(), "flight timed out after 80 ticks");
        run("tick 60");
        assertTrue(player().m_20096_() && player().m_21223_() == 20f, "landed without fall damage");
    }

    @Test
    void blastEndsOnLanding() {
        fire(false);
        run("look 0 -30", "press V", "tick 8");
        // The view may turn only 35 degrees past the flight path each tick, so the dive is held as a mouse would be.
        for (int i = 0; i < 30; i++) run("look 0 80", "tick 1");
        assertTrue(player().m_20096_(), "dived back down");
        assertFalse(player().m_20068_(), "landing ended the flight before its timeout");
    }

    @Test
    void boostInFlightSpendsOneChargePerSprintPressSpeedsUpAndFlaresIgnite() {
        fire(true);
        run("/tp 0.5 -48 -50.5", "press V", "tick 10");
        LivingEntity behind = mob(0.5, player().m_20189_() - 2);
        double speed = player().m_20184_().m_82553_();
        run("hold CONTROL 10", "tick 2");
        assertTrue(player().m_20184_().m_82553_() > speed + 0.5, "boost speed");
        String hud = run("tick 8", "screen");
        assertTrue(hud.contains("Boost | 2 / 3"), "a held sprint boosts once: " + hud);
        assertTrue(behind.m_6060_(), "the exhaust flare ignites what it sweeps");
        // The 10-tick sprint hold has ended by now, so this is a fresh press and spends a second
        // charge, leaving 1.
        hud = run("tick 2", "press CONTROL", "tick 2", "screen");
        assertTrue(hud.contains("Boost | 1 / 3"), "let go and pressed again: " + hud);
    }

    @Test
    void consumeTakesNearbyFireOutRefundsEnergyAndAddsHeat() {
        fire(false);
        run("/totem energy on");
        String[] fires = {"3 -48 0", "-3 -48 2", "0 -48 5", "2 -48 -4"};
        for (String pos : fires) run("/setblock " + pos + " minecraft:fire");
        LivingEntity burning = mob(3.5, 0.5);
        run("tick 1");
        assertTrue(burning.m_6060_(), "set alight by the fire it stands in");
        int energy = energy();
        run("press B", "tick 2");
        // Setting air fails with "Could not set the block" when the block is already air, which
        // proves each fire is gone.
        for (String pos : fires)
            assertTrue(run("/setblock " + pos + " minecraft:air").contains("Could not set the block"), "fire at " + pos + " became air");
        assertFalse(burning.m_6060_(), "put out");
        // Four blocks and one entity refund 12 against a cost of 10, and give heat 4 × 5 + 10 =
        // 30.
        assertTrue(energy() >= energy, "4 blocks and 1 entity refund 12, more than the 10 spent");
        assertEquals(30, heat(), 1e-6, "5 per block and 10 per entity");
    }

    @Test
    void infernoRingHurtsEachTargetOnceAndIgnites() {
        fire(true);
        LivingEntity wet = mob(0.5, 4.5);
        player().m_9236_().m_7731_(wet.m_20183_(), Blocks.WATER.m_49966_(), 3);
        LivingEntity far = mob(10.5, 0.5);
        run("press H", "tick 70");
        assertEquals(2f, wet.m_21223_(), 1e-3, "18, once, though the ring grows for 60 ticks");
        assertTrue(far.m_21223_() < 20f && far.m_6060_(), "reached by the ring and burning");
    }

    @Test
    void infernoIsRefusedUnmastered() {
        fire(false);
        LivingEntity near = mob(0.5, 4.5);
        run("press H", "tick 30");
        assertEquals(20f, near.m_21223_());
    }

    @Test
    void heatReserveCoversWhatEnergyCannot() {
        fire(false);
        run("/totem energy on");
        player().getPersistentData().m_128347_("TotemFireReserve", 30);
        for (int i = 0; i < 20 && energy() >= 10; i++) run("press B", "tick 1");
        assertEquals(30, heat(), 1e-6, "energy pays alone while it can");
        double energyLeft = energy();
        run("press B", "tick 1");
        assertEquals(30 - (10 - energyLeft), heat(), 1.0, "the reserve paid the part energy could not");
        // A reserve of 1 plus under 10 energy cannot cover 10, so the press is refused whole.
        player().getPersistentData().m_128347_("TotemFireReserve", 1);
        run("press B", "tick 1");
        assertEquals(1, heat(), 1e-6, "refused, nothing taken, when both together fall short");
        assertTrue(TotemItem.active(EquipmentResolver.resolve(player())), "heat keeps the exhausted totem active");
    }

    @Test
    void fireproofWhileActive() {
        fire(false);
        run("/setblock 0 -48 0 minecraft:fire", "tick 40");
        assertEquals(20f, player().m_21223_());
        assertFalse(player().m_6060_(), "the flames are put out");
        run("press J", "tick 20", "/setblock 0 -48 0 minecraft:air");
        assertTrue(player().m_21223_() < 20f && player().m_6060_(), "deactivated, the bearer burns");
    }
}
