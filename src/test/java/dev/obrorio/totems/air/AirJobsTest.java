/*
 * Tests the Air totem's abilities by running console lines on the shared test host. Each test
 * first calls ready(), which gives a freshly reset, active totem with energy costs off, cooldowns
 * as the test asks, and the player placed at its own spot on the flat ground at y -48 facing +z.
 * The test then presses keys, advances ticks and reads entity state or the screen dump. Because
 * the host and its player persist across the class, separate coordinates keep one test's mobs and
 * borrowed blocks away from another's. Helpers find a summoned mob, read the shown energy, count
 * cyclone debris and snapshot the ground.
 */
package dev.obrorio.totems.air;

import static dev.obrorio.totems.TestHost.player;
import static dev.obrorio.totems.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.obrorio.totems.TestHost;
import dev.obrorio.totems.entity.CycloneDebrisEntity;
import dev.obrorio.totems.item.TotemItem;
import dev.obrorio.totems.state.EquipmentResolver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.Test;

/** The Air totem's abilities, driven from the console. Each test works at its own spot of the flat world. */
class AirJobsTest {
    private static ItemStack worn() {
        // The stack the resolver sees as worn; later tests reuse it rather than give a new one.
        return EquipmentResolver.resolve(player());
    }

    /**
     * A freshly reset, awakened (or mastered) and active Air totem in blast mode, without energy
     * costs, cooldowns as asked, the player standing at x z facing south (+z).
     */
    private static void ready(boolean mastered, boolean cooldowns, double x, double z) {
        // A totem is given and worn only when none is resolved, so the first test creates the worn
        // totem and later tests keep it.
        if (!(worn().m_41720_() instanceof TotemItem)) run("/give @s zambesitotems:air", "wear");
        // Energy and cooldown switches are set before the reset, and the awaken follows the reset,
        // so every test starts from the same awakened state.
        run("/totem energy off", "/totem cooldowns " + (cooldowns ? "on" : "off"), "/totem reset air", "/totem awaken air");
        // Mastery is granted only after awakening.
        if (mastered) run("/totem mastery air");
        // J toggles activation, and the 20 ticks let the press reach the server before anything is
        // checked.
        run("press J", "tick 20");
        // An earlier test may leave the AirSuffocation tag set. C toggles R between suffocation
        // and blast, so one press puts blast mode back.
        if (worn().m_41784_().m_128471_("AirSuffocation")) run("press C", "tick 1");
        // Standing on the ground at y -48 with look 0 0 faces +z; the two ticks let the teleport
        // settle.
        run("/tp " + x + " -48 " + z, "look 0 0", "tick 2");
        assertTrue(TotemItem.active(worn()));
    }

    /** Summons a mob at x y z and returns it. */
    private static LivingEntity summon(String type, double x, double y, double z) {
        run("/summon minecraft:" + type + " " + x + " " + y + " " + z);
        // /summon returns no handle, so the mob is found instead: of the living entities within 64
        // blocks other than the player, the one minimising m_20275_ to the summon point is taken,
        // which assumes nothing else stands closer.
        return player().m_9236_().m_6443_(LivingEntity.class, player().m_20191_().m_82400_(64), e -> e != player()).stream()
                .min(Comparator.comparingDouble(e -> e.m_20275_(x, y, z))).orElseThrow();
    }

    private static int energy() {
        // Reads the first "Energy N /" match from the screen dump and fails if no energy row is
        // shown.
        Matcher m = Pattern.compile("Energy (\\d+) /").matcher(run("screen"));
        assertTrue(m.find(), "energy shown");
        return Integer.parseInt(m.group(1));
    }

    @Test
    void blastHurtsAndPushesWhatStandsInTheLookCorridorInFourPulses() {
        // The zombie stands 4 blocks straight ahead, inside the look corridor.
        ready(false, false, -49.5, -49.5);
        LivingEntity zombie = summon("zombie", -49.5, -48, -45.5);
        float before = zombie.m_21223_();
        // Eight ticks covers the first pulse only. The 32 further ticks cover the rest.
        run("press R", "tick 8");
        float afterFirst = zombie.m_21223_();
        run("tick 32");
        assertTrue(afterFirst < before, "the first pulse hurts");
        // Equal pulses make the later loss three times the first. For example, a first pulse of 2
        // gives a later loss of 6, and 6 / 3 = 2.
        assertEquals(before - afterFirst, (afterFirst - zombie.m_21223_()) / 3, 0.01, "three more pulses of the same size");
        // It started at z -45.5, so it must be pushed more than 2.5 blocks along +z.
        assertTrue(zombie.m_20189_() > -43, "pushed along the look: " + zombie.m_20189_());
    }

    @Test
    void suffocationHurtsTheTargetInSightAtAgesTwentyToEighty() {
        ready(false, false, -24.5, -49.5);
        // C switches the R key from blast to suffocation, which the HUD shows.
        assertTrue(run("press C", "tick 1", "screen").contains("[R] Suffocation"));
        LivingEntity zombie = summon("zombie", -24.5, -48, -42.5);
        float full = zombie.m_21223_();
        run("press R", "tick 20");
        assertEquals(full, zombie.m_21223_(), "nothing before age 20 (the press reaches the server after the first tick)");
        run("tick 1");
        float hit = full - zombie.m_21223_();
        assertTrue(hit > 0, "hurt at age 20");
        run("tick 60");
        // Four equal hits between ages 20 and 80. With a hit of 1, the health is full - 4.
        assertEquals(full - 4 * hit, zombie.m_21223_(), 0.01, "four hits by age 80");
        run("tick 40");
        // Forty ticks past age 80 with no change proves the effect has ended.
        assertEquals(full - 4 * hit, zombie.m_21223_(), 0.01, "and no more");
    }

    @Test
    void masteredSuffocationSpendsOneChargePerTargetAndRefusesTheSameTargetAgain() {
        // Cooldowns stay on here so that the charge count is consumed and shown.
        ready(true, true, 0.5, -49.5);
        run("press C", "tick 1");
        LivingEntity zombie = summon("zombie", 0.5, -48, -42.5);
        String hud = run("press R", "tick 1", "screen");
        // One of three charges is spent on the first target.
        assertTrue(hud.contains("[R] Suffocation (2/3)"), hud);
        // Waits long enough for the first cast to run its course before trying the same target
        // again.
        run("tick 100");
        float after = zombie.m_21223_();
        hud = run("press R", "tick 1", "screen");
        // The count stays at 2 of 3, so the refused cast spent no charge.
        assertTrue(hud.contains("[R] Suffocation (2/3)"), "the same target is refused: " + hud);
        run("tick 40");
        assertEquals(after, zombie.m_21223_(), "no second cast on it");
    }

    @Test
    void windGraspHoldsTheNearestInSightInFrontAndTheAttackClickThrowsIt() {
        ready(false, false, 25.5, -49.5);
        // The nearer zombie is 5 blocks ahead and the farther one 9 blocks ahead, in the same line
        // of sight.
        LivingEntity zombie = summon("zombie", 25.5, -48, -44.5);
        LivingEntity farther = summon("zombie", 25.5, -48, -40.5);
        run("press G", "tick 5");
        assertTrue(zombie.m_20068_(), "held without gravity");
        assertFalse(farther.m_20068_(), "only the nearest is held");
        // Turning to yaw 90 faces west, so the held zombie must follow to x below 22, more than
        // 3.5 blocks west of the player at 25.5, with z within 0.5 of the player's -49.5.
        run("look 90 0", "tick 5");
        assertTrue(zombie.m_20185_() < 22 && Math.abs(zombie.m_20189_() + 49.5) < 0.5,
                "moved in front as the player turns west: " + zombie.m_20182_());
        run("attack", "tick 1");
        assertFalse(zombie.m_20068_(), "released");
        // West is -x, so a throw along the new look needs an x velocity below -1.
        assertTrue(zombie.m_20184_().f_82479_ < -1, "launched along the look: " + zombie.m_20184_());
    }

    @Test
    void aGraspedEntityIsLetGoOnceItIsOutOfRange() {
        ready(false, false, 50.5, -49.5);
        LivingEntity zombie = summon("zombie", 50.5, -48, -44.5);
        run("press G", "tick 3");
        assertTrue(zombie.m_20068_());
        // The player moves from z -49.5 to -20.5. That leaves the zombie at -44.5 some 24 blocks
        // away, past the 16-block limit.
        run("/tp 50.5 -48 -20.5", "tick 2");
        assertFalse(zombie.m_20068_(), "released past 16 blocks");
        // Release must also remove the saved restore data from the mob.
        assertFalse(zombie.getPersistentData().m_128441_("AirCaptureRestore"));
    }

    @Test
    void flightRisesAndSteersWithoutGravityCostsUpkeepAndEndsWithASafeFallAndACooldown() {
        ready(false, true, -49.5, 0.5);
        // Energy is switched back on, after ready() turned it off, so that flight upkeep can be
        // measured.
        run("/totem energy on");
        run("press V", "hold SPACE 20", "tick 20");
        // Holding space for 20 ticks must lift the player more than 6 blocks above the ground at
        // -48.
        assertTrue(player().m_20186_() > -42, "rose: " + player().m_20186_());
        assertTrue(player().m_20068_(), "no gravity");
        run("hold W 10", "tick 10");
        // Holding W moves the player along +z from 0.5 to beyond 2.
        assertTrue(player().m_20189_() > 2, "steered forward: " + player().m_20189_());
        int energy = energy();
        double height = player().m_20186_();
        run("tick 20");
        // Over 20 idle ticks the height may drift by at most 0.05, so the player is hovering.
        assertEquals(height, player().m_20186_(), 0.05, "hovers");
        assertTrue(energy() < energy, "upkeep drains energy");
        float health = player().m_21223_();
        // J deactivates the totem, and the 40 ticks give the player time to fall back to -48.
        run("press J", "tick 40");
        assertEquals(-48, player().m_20186_(), 0.01, "the totem went inactive and flight ended: landed");
        assertEquals(health, player().m_21223_(), "a safe fall without the Air passive");
        // Reactivating first shows that the refusal comes from the flight cooldown and not from an
        // inactive totem.
        String hud = run("press J", "tick 20", "press V", "tick 2", "screen");
        assertTrue(hud.matches("(?s).*\\[V\\] Flight \\(toggle\\)\\s+\\d+\\.\\ds.*"), "cooldown shown: " + hud);
        assertFalse(player().m_20068_(), "refused while cooling down");
    }

    @Test
    void masteredBoostShovesWhatTheFlightSweeps() {
        ready(true, false, -24.5, 0.5);
        LivingEntity zombie = summon("zombie", -24.5, -48, 8);
        // W and CTRL held together for 6 ticks sweep toward the zombie, which stands about 7.5
        // blocks ahead.
        run("press V", "tick 1", "hold W 6", "hold CTRL 6", "tick 6");
        // A shove counts whether it moved the zombie past z 9 or lifted it off the ground at -48.
        assertTrue(zombie.m_20189_() > 9 || zombie.m_20186_() > -47.9, "shoved: " + zombie.m_20182_());
        // Flight is toggled off before the test ends, because the player carries over to the next
        // test.
        run("press V", "tick 30");
    }

    @Test
    void vacuumFieldStandsWhereLookedForItsLifeAndOnlyOneAtATime() {
        ready(false, false, 0.5, 0.5);
        // Pitching down 20 degrees aims at the ground ahead, and the zombies stand 3 blocks on
        // either side of x 0.5.
        run("look 0 20", "/summon minecraft:zombie -2.5 -48 5", "/summon minecraft:zombie 3.5 -48 5");
        String placed = run("press B", "tick 10", "screen");
        assertTrue(placed.contains("ability/vacuum_field"), placed);
        assertTrue(placed.contains("air_gust.png"), "the field is drawn: " + placed);
        // Both zombies (3 blocks either side of the aimed point) are pulled in, slowed and hurt, again 10 ticks on.
        Pattern zombie = Pattern.compile("minecraft:zombie #\\d+ \\S+ at (\\S+) .* health (\\S+)/20\\.0 effect minecraft:slowness");
        Matcher first = zombie.matcher(run("status")), later = zombie.matcher(run("tick 10", "status"));
        for (int i = 0; i < 2; i++) {
            assertTrue(first.find() && later.find(), "two slowed zombies");
            // Each zombie started 3 blocks from x 0.5, so being within 2.5 means it moved toward
            // the centre.
            assertTrue(Math.abs(Double.parseDouble(first.group(1)) - 0.5) < 2.5, "pulled toward the centre: " + first.group());
            // Health is already below 20 at the first read and falls again by the read 10 ticks
            // later.
            assertTrue(Double.parseDouble(later.group(2)) < Double.parseDouble(first.group(2)) && Double.parseDouble(first.group(2)) < 20, later.group());
        }
        assertFalse(run("press B", "tick 10").contains("ability/vacuum_field"), "a second field is refused while the first lives");
        // By now 10 + 10 + 10 + 140 = 170 ticks have passed since placement, which is past the
        // 160-tick life.
        assertFalse(run("tick 140", "screen").contains("air_gust.png"), "gone after 160 ticks");
        assertTrue(run("press B", "tick 5").contains("ability/vacuum_field"), "a new one may stand");
    }

    @Test
    void cycloneLiftsCasterAndEntitiesBorrowsBlocksAsDebrisAndRestoresThemAtTheEnd() {
        ready(true, false, 25.5, 0.5);
        // Snapshot taken before the cast so that the restore can be compared state by state.
        List<BlockState> before = ground();
        LivingEntity zombie = summon("zombie", 25.5, -48, 4.5);
        // Pitching down 30 degrees and pressing H casts the cyclone at the ground ahead.
        run("look 0 30", "press H", "tick 40");
        // The caster rises 5 blocks above the ground at -48, within 0.2.
        assertEquals(-43, player().m_20186_(), 0.2, "the caster rose");
        run("tick 40");
        // A killed zombie also passes, since the lift may kill it.
        assertTrue(zombie.m_20186_() > -46 || !zombie.m_6084_(), "lifted: " + zombie.m_20182_());
        assertTrue(debris() > 0, "debris flies");
        assertNotEquals(before, ground(), "blocks were borrowed");
        // With 40 + 40 + 280 = 360 ticks since the cast, the cyclone must have ended.
        run("tick 280");
        assertEquals(0, debris(), "debris gone");
        assertEquals(before, ground(), "every block restored");
        assertFalse(player().m_20068_());
    }

    @Test
    void projectilesOnCourseAreTurnedAwayAndKnockbackIsResistedWhileActive() {
        ready(false, false, 0.5, 40.5);
        // While the totem is active the attribute reads 0.4. After deactivation it reads 0.
        assertEquals(0.4, player().m_21133_(Attributes.f_22278_), 1e-9);
        // The snowball starts 8 blocks above the player's feet, directly overhead.
        run("/summon minecraft:snowball 0.5 -40 40.5", "tick 24");
        Projectile ball = player().m_9236_().m_6443_(Projectile.class, player().m_20191_().m_82400_(16), e -> true).get(0);
        // Turned away means moving upward and still above y -46 after 24 ticks.
        assertTrue(ball.m_20184_().f_82480_ > 0 && ball.m_20186_() > -46, "turned back up: " + ball.m_20182_() + " " + ball.m_20184_());
        run("press J", "tick 20");
        assertEquals(0, player().m_21133_(Attributes.f_22278_), 1e-9, "resistance goes with the totem's activity");
    }

    @Test
    void landingFromAFallBurstsAir() {
        ready(false, false, 25.5, 40.5);
        // The player starts 4 blocks above the ground, so the landing follows a short fall.
        run("/tp 25.5 -44 40.5");
        boolean burst = false;
        // Ticks one at a time, for at most 20 ticks, until the dump shows exactly 32 live
        // particles.
        for (int i = 0; i < 20 && !burst; i++) burst = run("tick 1", "screen").contains("particles: 32 live");
        assertTrue(burst);
        assertEquals(-48, player().m_20186_(), 0.01);
    }

    private static int debris() {
        // Counts debris entities within 60 blocks of the player.
        return player().m_9236_().m_6443_(CycloneDebrisEntity.class, player().m_20191_().m_82400_(60), e -> true).size();
    }

    /** The top six layers of ground around the cyclone's base (25, 3). */
    private static List<BlockState> ground() {
        // Covers x 14 to 36, z -8 to 14 and y -53 to -48, which is 23 × 23 × 6 = 3174 states. They
        // are added in a fixed order, so list equality compares position by position.
        List<BlockState> states = new ArrayList<>();
        for (int x = 14; x <= 36; x++)
            for (int z = -8; z <= 14; z++)
                for (int y = -53; y <= -48; y++) states.add(player().m_9236_().m_8055_(new BlockPos(x, y, z)));
        return states;
    }
}
