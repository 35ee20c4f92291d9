/*
 * Checks the Water totem's abilities and passives by running key presses and ticks through the
 * test host, then reading entity health, position, motion and tags on the server level. bearer
 * sets up each test: it discards every non-player entity and makes sure a Water totem is worn and
 * awakened. It then sets mastery on or off, turns energy costs off, switches cooldowns off and on,
 * places the player at the origin facing +z and reactivates. Zombies are summoned at exact
 * coordinates and found again by them, and ElementBolt entities are counted across the level.
 * Tests that change blocks near the origin restore them in finally blocks.
 */
package dev.obrorio.totems.water;

import static dev.obrorio.totems.TestHost.player;
import static dev.obrorio.totems.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.obrorio.totems.element.ElementBolt;
import dev.obrorio.totems.item.TotemItem;
import dev.obrorio.totems.state.EquipmentResolver;
import dev.obrorio.totems.state.TotemType;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrownEgg;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** The Water totem's jobs, driven from the console. */
class WaterJobsTest {
    private static ServerLevel level() {
        return player().m_284548_();
    }

    private static ItemStack worn() {
        return EquipmentResolver.resolve(player());
    }

    /**
     * An awakened Water bearer at the origin facing +z, mastered or not, freshly activated (which
     * stops whatever an earlier test left running), at full health, no cooldowns, nothing else
     * around.
     */
    private static void bearer(boolean master) {
        // The entity list is copied first, so discarding entities does not act on the collection
        // being looped over.
        for (Entity e : List.copyOf(level().entities())) if (!(e instanceof Player)) e.m_146870_();
        // A Water totem is given only when the worn item is not one already. A totem kept from the
        // previous test is reused along with its tags.
        if (!(worn().m_41720_() instanceof TotemItem t && t.type == TotemType.WATER)) {
            player().m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_); // a chosen bearer's gift may lie there
            run("/give @s zambesitotems:water", "wear", "/totem awaken water");
        }
        // An active totem is switched off first, so the press J at the end always activates, as
        // the final assertion requires.
        if (TotemItem.active(worn())) run("press J", "tick 20");
        // Energy stays off for every test that does not turn it back on, as the fluid-body test
        // does.
        run(master ? "/totem mastery water" : "/totem reset mastery water", "/totem energy off",
                "/totem cooldowns off", "/totem cooldowns on", "/tp 0.5 -48 0.5", "look 0 0", "press J", "tick 20");
        // Health is set after activation, so the checks against 20 do not depend on earlier
        // damage.
        player().m_21153_(20);
        assertTrue(TotemItem.active(worn()));
    }

    private static Zombie zombie(double x, double z) {
        run(String.format("/summon minecraft:zombie %s -48 %s", x, z));
        // Matches exact x and z within 40 of the player's box, so the summon coordinates must be
        // ones the zombie still has after spawning.
        return level().m_6443_(Zombie.class, player().m_20191_().m_82400_(40), e -> e.m_20185_() == x && e.m_20189_() == z).get(0);
    }

    private static long bolts() {
        // Counts bolts across the whole level, which works because bearer discards leftover
        // entities first.
        return level().entities().stream().filter(e -> e instanceof ElementBolt).count();
    }

    @Test
    void waterBlastHurtsOnlyTheFirstHit() {
        bearer(false);
        // Both zombies stand on the player's line of sight, at z 6 and z 9.
        Zombie first = zombie(0.5, 6), behind = zombie(0.5, 9);
        String shown = run("press R", "tick 15", "attack", "tick 8");
        assertTrue(shown.contains("water_blast_shot") && shown.contains("water_blast_impact"), shown);
        // The first zombie must be hurt and pushed past z 6, while the one behind keeps full
        // health.
        assertTrue(first.m_21223_() < 20 && first.m_20189_() > 6, "hurt and pushed: " + first.m_21223_());
        assertEquals(20, behind.m_21223_());
    }

    @Test
    void iceShardsFireThreeBoltsThatHit() {
        bearer(true);
        // C is pressed only when the alternate is off, because it toggles, and a kept mastered
        // totem may already have it on.
        if (!worn().m_41784_().m_128471_("ElementAlternate")) run("press C", "tick 2");
        Zombie target = zombie(0.5, 8);
        String shown = run("press R", "tick 1");
        assertTrue(shown.contains("ice_shards"), shown);
        // One press must have three bolts in flight after a single tick.
        assertEquals(3, bolts());
        run("tick 12");
        assertTrue(target.m_21223_() < 20);
    }

    @Test
    void iceShardsAreNotRefiredWhileABoltFlies() {
        bearer(true);
        if (!worn().m_41784_().m_128471_("ElementAlternate")) run("press C", "tick 2");
        // With cooldowns off, only the bolts still flying can stop the second press. A count still
        // at 3 shows that it did not fire again.
        run("/totem cooldowns off", "press R", "tick 1", "press R", "tick 1");
        assertEquals(3, bolts());
    }

    @Test
    void geyserHurtsOnceAndLaunchesUp() {
        bearer(false);
        Zombie target = zombie(0.5, 6);
        assertTrue(run("press G", "tick 10").contains("ability/geyser/"));
        float hurt = target.m_21223_();
        // Above -47.5 means more than half a block over the -48 ground, with upward motion.
        assertTrue(hurt < 20 && target.m_20186_() > -47.5 && target.m_20184_().f_82480_ > 0, "at " + target.m_20186_());
        run("tick 8");
        // Eight more ticks without further loss show that the geyser hit only once.
        assertEquals(hurt, target.m_21223_());
    }

    @Test
    void currentRideCarriesOverTheSurfaceTurnsLavaToObsidianAndAJumpEndsIt() {
        bearer(false);
        // The lava sits in the ground 8 blocks ahead, on the path of the ride.
        run("/setblock 0 -49 8 minecraft:lava");
        try {
            run("press V", "tick 12");
            ServerPlayer p = player();
            assertTrue(p.m_20189_() > 7 && p.m_20186_() > -47.7, "riding at " + p.m_20182_());
            // Setting obsidian reports failure when the block already is obsidian, which shows
            // that the lava was converted.
            assertTrue(run("/setblock 0 -49 8 minecraft:obsidian").contains("Could not set the block"), "the lava became obsidian");
            assertTrue(run("hold SPACE 3", "tick 3").contains("current_jump"));
            assertTrue(p.m_20184_().f_82480_ > 0);
            run("tick 30");
            double z = p.m_20189_();
            run("tick 10");
            // Movement of no more than 0.05 over 10 ticks, after the jump and 30 ticks of
            // settling, means the ride no longer carries the player.
            assertEquals(z, p.m_20189_(), 0.05, "the ride no longer carries the player");
        } finally {
            // The grass is restored even when an assertion fails, so later tests have the same
            // ground.
            run("/setblock 0 -49 8 minecraft:grass_block");
        }
    }

    @Test
    void currentSurgeWaveHitsWhenAMasterSprintsWhileRiding() {
        bearer(true);
        Zombie target = zombie(0.5, 12);
        // Holding sprint for 3 ticks while riding should set off the surge.
        assertTrue(run("press V", "tick 2", "hold CTRL 3", "tick 14").contains("current_surge"));
        assertTrue(target.m_21223_() < 20);
    }

    @Test
    void currentSurgeNeedsMastery() {
        bearer(false);
        // Without mastery no surge event appears. The second V ends the ride.
        assertFalse(run("press V", "tick 2", "hold CTRL 3", "tick 6", "press V", "tick 1").contains("current_surge"));
    }

    @Test
    void aMasterInFluidFormStartsAndEndsACurrentRide() {
        bearer(true);
        // B enters fluid form over 35 ticks, then V starts the ride from that form.
        assertTrue(run("press B", "tick 35", "press V", "tick 12").contains("current_ride"));
        ServerPlayer p = player();
        assertTrue(p.m_20189_() > 7, "riding at " + p.m_20182_());
        run("press V", "tick 11");
        double z = p.m_20189_();
        run("tick 10");
        assertEquals(z, p.m_20189_(), 0.05, "V ended the ride");
        // Pressing B again leaves fluid form before the test ends.
        run("press B", "tick 40");
    }

    @Test
    void fluidBodyShrinksSpeedsUpShieldsAndCostsUpkeepThenExitsWithCooldown() {
        bearer(false);
        run("/totem energy on");
        ServerPlayer p = player();
        // The movement speed is read before fluid form, and the distance walked in 20 ticks serves
        // as the baseline.
        double walk = p.m_21051_(Attributes.f_22279_).value(), z = p.m_20189_();
        run("hold W 20", "tick 20");
        double walked = p.m_20189_() - z;
        run("press B", "tick 35");
        assertTrue(p.m_20206_() < 0.5, "height " + p.m_20206_());
        // The fluid-form speed must be exactly 1.5 times the walking value. The distance check
        // that follows only asks for 1.3 times the baseline.
        assertEquals(walk * 1.5, p.m_21051_(Attributes.f_22279_).value(), 1e-6);
        z = p.m_20189_();
        run("hold W 20", "tick 20");
        assertTrue(p.m_20189_() - z > walked * 1.3, "fluid form walks farther: " + (p.m_20189_() - z) + " against " + walked);
        Zombie biter = zombie(0.5, 2);
        // A direct 6-point hit from the summoned zombie.
        p.m_6469_(p.m_269291_().m_269333_(biter), 6);
        // Teleporting to y -20 leaves 28 blocks of fall onto the -48 ground. Health still at 20
        // afterwards means neither the bite nor the fall did damage.
        run("/tp 0.5 -20 0.5", "tick 40");
        assertEquals(20, p.m_21223_());
        String before = run("screen"), after = run("tick 40", "screen");
        // Over 40 ticks in fluid form, energy must drop, which is the upkeep.
        assertTrue(energy(after) < energy(before), before + after);
        String exit = run("press B", "tick 40", "screen");
        assertTrue(exit.contains("fluid_exit") && p.m_20206_() > 1.7, exit);
        // DOTALL lets the match span the whole dump. The cooldown must read like "[B] Fluid Body
        // 12.5s", with one decimal.
        assertTrue(exit.matches("(?s).*\\[B] Fluid Body +\\d+\\.\\ds.*"), exit);
    }

    private static int energy(String screen) {
        // The whole-string regex keeps only the first capture. With no Energy line, the dump comes
        // back unchanged and parseInt throws.
        return Integer.parseInt(screen.replaceAll("(?s).*\"Energy (\\d+) / \\d+\".*", "$1"));
    }

    @Test
    void aLethalFallTurnsIntoFluidForm() {
        bearer(false);
        // Starting 48 blocks above the ground, 60 ticks are enough to land.
        String shown = run("/tp 0.5 0 0.5", "tick 60", "screen");
        assertEquals(20, player().m_21223_());
        assertTrue(shown.contains("fluid_spread") && shown.contains("\"Fluid Body "), shown);
    }

    @Test
    void aFallThatIsNotLethalStillHurts() {
        bearer(false);
        // A ten-block fall from y -38 must hurt without starting fluid form, and the height above
        // 1.7 shows normal form.
        assertFalse(run("/tp 0.5 -38 0.5", "tick 30").contains("fluid_enter"));
        assertTrue(player().m_21223_() < 20);
        assertTrue(player().m_20206_() > 1.7);
    }

    @Test
    void passivesRefillAirPutOutFireStopProjectilesAndSwimSubmerged() {
        bearer(false);
        ServerPlayer p = player();
        // Fire is set at the player's own block.
        run("/setblock 0 -48 0 minecraft:fire", "tick 1");
        assertFalse(p.m_6060_(), "the fire is put out");
        float health = p.m_21223_();
        ThrownEgg egg = new ThrownEgg(null, level());
        // The egg is tied to a summoned zombie and then used as the source of a 4-point thrown
        // hit. Unchanged health shows that the passive stopped it.
        egg.m_5602_(zombie(0.5, 5));
        p.m_6469_(p.m_269291_().m_269390_(egg, egg.m_19749_()), 4);
        assertEquals(health, p.m_21223_(), "the thrown hit is stopped");
        run("/setblock 0 -48 0 minecraft:water", "/setblock 0 -47 0 minecraft:water");
        try {
            String in = run("tick 2", "status");
            assertTrue(in.contains("effect minecraft:dolphins_grace") && p.m_20145_(), "Dolphin's Grace and the swim form: " + in);
            // 300 is a full air supply.
            assertEquals(300, p.m_20240_(new CompoundTag()).m_128451_("Air"), "air refilled under water");
            String swim = run("hold W 6", "tick 4", "status");
            // Takes the third value after "Dev at", which must exceed 1.5, more than a block past
            // the start at 0.5.
            assertTrue(Double.parseDouble(swim.replaceAll("(?s).*? Dev at \\S+ \\S+ (\\S+) .*", "$1")) > 1.5, "swims forward: " + swim);
        } finally {
            // Clears both water blocks even when an assertion fails, so later tests start on dry
            // ground.
            run("/setblock 0 -47 0 minecraft:air", "/setblock 0 -48 0 minecraft:air", "tick 1");
        }
    }

    @Test
    void delugeWaveFieldIceShatterAndFlightInside() {
        bearer(true);
        // One zombie stands on the wave's line at z 10, the other off to the side at 3.5, 22.
        Zombie inWave = zombie(0.5, 10), inField = zombie(3.5, 22);
        assertTrue(run("press H", "tick 30").contains("tsunami_wave"));
        assertTrue(inWave.m_21223_() < 20, "the wave hit");
        run("tick 25", "/summon minecraft:zombie 0.5 -44 24", "tick 1");
        // A zombie summoned 4 blocks above the ground at z 24 is the only one above -46.
        Zombie falling = level().m_6443_(Zombie.class, player().m_20191_().m_82400_(40), e -> e.m_20186_() > -46).get(0);
        // One tick after appearing, it must be falling faster than 0.1 per tick.
        assertTrue(falling.m_20184_().f_82480_ < -0.1, "sinks faster than it falls: " + falling.m_20184_());
        assertTrue(inField.m_21023_(MobEffects.f_19597_) && inField.m_21223_() < 20
                && inField.m_20240_(new CompoundTag()).m_128451_("Air") < 0, "slowed and drowning in the field");
        ServerPlayer p = player();
        run("/tp 0.5 -46 20.5", "tick 20");
        // Inside the field, the player must be flying and held above -47.
        assertTrue(p.m_150110_().f_35935_ && p.m_20186_() > -47, "flying inside at " + p.m_20186_());
        assertTrue(run("tick 170").contains("tsunami_freeze"));
        Zombie iced = zombie(0.5, 28);
        iced.m_20334_(0.3, 0, 0);
        // A tick after its x velocity was set to 0.3, status still places the zombie at x 0.50, so
        // the ice holds it.
        assertTrue(run("tick 1", "status").contains("zombie #" + iced.m_19879_() + " entity.minecraft.zombie at 0.50 "), "held in the ice");
        assertTrue(run("tick 100").contains("tsunami_shatter"));
        assertFalse(p.m_150110_().f_35935_, "flight ends with the field");
    }
}
