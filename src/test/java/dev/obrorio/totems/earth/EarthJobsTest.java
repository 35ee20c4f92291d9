/*
 * Drives the Earth totem's abilities through the console host and checks the server world
 * directly: formation, boulder and pebble counts near the player, block states of lowered ground,
 * mob health, effects and positions, and the armour modifier. Each test calls ready first, which
 * gives a totem only if none is worn, resets, awakens and optionally masters it, makes it active,
 * switches EarthOffense off with C when it reads 1, then moves to the test's spot at full health.
 * near, zombie and blow are shared probes: entities around the player, a freshly summoned zombie
 * found by distance, and a mob-sourced hit applied straight to the player.
 */
package dev.obrorio.totems.earth;

import static dev.obrorio.totems.TestHost.player;
import static dev.obrorio.totems.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.obrorio.totems.TestHost;
import dev.obrorio.totems.entity.BoulderEntity;
import dev.obrorio.totems.entity.EarthFormationEntity;
import dev.obrorio.totems.entity.PebbleEntity;
import dev.obrorio.totems.item.TotemItem;
import dev.obrorio.totems.state.EquipmentResolver;

import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.PistonEvent;
import org.junit.jupiter.api.Test;

/** The Earth totem's abilities, driven from the console. */
class EarthJobsTest {
    private static ItemStack worn() {
        return EquipmentResolver.resolve(player());
    }

    private static ServerLevel level() {
        return TestHost.get().overworld();
    }

    /** Wears an awakened (or mastered) active Earth totem at x z on the ground, facing south, without cooldowns or energy costs. */
    private static void ready(boolean mastered, int x, int z) {
        if (!(worn().m_41720_() instanceof TotemItem)) run("/give @s zambesitotems:earth", "wear");
        // The reset comes before awaken, so mastery from an earlier test is cleared unless asked
        // for again.
        run("/totem cooldowns off", "/totem energy off", "/totem reset earth", "/totem awaken earth");
        if (mastered) run("/totem mastery earth");
        if (!TotemItem.active(worn())) run("press J", "tick 20");
        // An EarthOffense of 1 is switched back with C, so every test starts in the same mode,
        // which G's boulder depends on.
        if (worn().m_41784_().m_128451_("EarthOffense") == 1) run("press C", "tick 2");
        // The +0.5 centres the player in the block, e.g. x -40 becomes -39.5.
        run("/tp " + (x + 0.5) + " -48 " + (z + 0.5), "look 0 0", "tick 2");
        player().m_21153_(player().m_21233_());
    }

    private static <T extends Entity> List<T> near(Class<T> type, double radius) {
        // The player and removed entities are left out, so expired formations and fired
        // projectiles no longer count.
        return level().m_6443_(type, player().m_20191_().m_82400_(radius), e -> e != player() && !e.m_213877_());
    }

    /** Summons a zombie at x -48 z and returns it. */
    private static LivingEntity zombie(double x, double z) {
        run("/summon minecraft:zombie " + x + " -48 " + z, "tick 1");
        // The summoned zombie is taken as the living entity within 64 blocks nearest the summon
        // point.
        return level().m_6443_(LivingEntity.class, player().m_20191_().m_82400_(64), e -> e != player()).stream()
                .min(Comparator.comparingDouble(e -> e.m_20275_(x, -48, z))).orElseThrow();
    }

    /** A zombie's blow at the player, as its attack would land. */
    private static void blow(LivingEntity attacker, float amount) {
        // Damage goes straight to the player with a mob-attack source, so defences meet a landed
        // blow without waiting for the zombie to swing.
        player().m_6469_(player().m_269291_().m_269333_(attacker), amount);
    }

    @Test
    void raisedPillarCarriesItsRiderUpThenSinksAtExpiry() {
        ready(false, -40, 40);
        run("look 0 90", "press R", "tick 40");
        // From the ground at -48 the player rides 7 blocks up, to -41.
        assertEquals(-41, player().m_20186_(), 0.01, "carried to the top of the 7-high pillar");
        // 28 cells is 2 by 2 columns times 7 high.
        assertEquals(28, near(EarthFormationEntity.class, 10).size(), "a 2x2 pillar of 7 stone cells");
        run("tick 420");
        assertEquals(-48, player().m_20186_(), 0.01);
        assertTrue(near(EarthFormationEntity.class, 10).isEmpty(), "expired");
    }

    @Test
    void raiseIsRefusedWhereAPillarAlreadyStands() {
        ready(false, -40, 20);
        run("look 0 60", "press R", "tick 5", "press R", "tick 5");
        assertEquals(28, near(EarthFormationEntity.class, 10).size(), "the occupied columns take no second pillar");
    }

    @Test
    void sneakingLowersTheGroundAndRestoresItAfter400Ticks() {
        ready(false, 40, 40);
        // The grass one block south of the player's feet, where the downward look aims, is kept to
        // compare after restoration.
        BlockPos top = new BlockPos(40, -49, 41);
        BlockState grass = level().m_8055_(top);
        run("look 0 60", "hold SHIFT 3", "tick 1", "press R", "tick 2");
        for (int y = 0; y < 7; y++) assertTrue(level().m_8055_(top.m_6625_(y)).m_60795_(), "cleared at depth " + y);
        // At 382 ticks the ground is still lowered; after 120 more, 502 in all, it is back.
        run("tick 380");
        assertTrue(level().m_8055_(top).m_60795_(), "still lowered");
        run("tick 120");
        assertEquals(grass, level().m_8055_(top));
    }

    @Test
    void loweredGroundVetoesPlacingAndPistonsAndKeepsRestoredBlocksFromExplosions() {
        ready(false, 40, 10);
        // Restored blocks stay leased until the next 100-tick checkpoint: cast so that they come back mid-way.
        while (level().m_46467_() % 100 != 20) run("tick 1");
        run("look 0 60", "hold SHIFT 3", "tick 1", "press R", "tick 2");
        run("/give @s minecraft:dirt", "/tp 40.5 -48 10.85", "look 0 55", "tick 1");
        run("use", "tick 1", "/tp 40.5 -48 9.5");
        assertTrue(level().m_8055_(new BlockPos(40, -50, 12)).m_60795_(), "placing into the pit is vetoed");
        assertEquals(1, player().m_21205_().m_41613_(), "the dirt stays in hand");
        // The piston is 5 blocks from the pit; Forge's post returns true when the event was
        // cancelled.
        PistonEvent.Pre piston = new PistonEvent.Pre(level(), new BlockPos(45, -48, 11), Blocks.f_50016_.m_49966_(), Direction.NORTH);
        assertTrue(MinecraftForge.EVENT_BUS.post(piston), "a piston within 16 blocks may not move");
        BlockPos restored = new BlockPos(40, -49, 11);
        for (int i = 0; i < 500 && level().m_8055_(restored).m_60795_(); i++) run("tick 1");
        assertFalse(level().m_8055_(restored).m_60795_(), "restored");
        // The blast is centred in block 40 -49 10, next to the restored block.
        level().explode(null, null, 40.5, -49.5, 10.5, 1.5F);
        assertFalse(level().m_8055_(restored).m_60795_(), "leased block kept from the blast");
        assertTrue(level().m_8055_(new BlockPos(40, -49, 10)).m_60795_(), "its unleased neighbour is blown away");
    }

    @Test
    void boulderIsHeldThenFiredAtTheAimedPointAndHurtsOnHit() {
        ready(false, -40, -40);
        LivingEntity target = zombie(-39.5, -30.5);
        run("press G", "tick 25");
        assertEquals(1, near(BoulderEntity.class, 10).size(), "one boulder held");
        run("attack", "tick 12");
        // The 30-block search shows the boulder is gone, not just out of the 10-block range.
        assertTrue(near(BoulderEntity.class, 30).isEmpty(), "fired and shattered");
        assertTrue(target.m_21223_() < 20, "hurt on hit: " + target.m_21223_());
    }

    @Test
    void pebblesOrbitAfterTheModeToggleThenFireOneOrAll() {
        ready(false, -20, -40);
        LivingEntity target = zombie(-19.5, -31.5);
        run("look 0 10", "press C", "tick 2", "press G", "tick 10");
        assertEquals(12, near(PebbleEntity.class, 6).size(), "twelve pebbles orbit");
        run("attack", "tick 10");
        float afterOne = target.m_21223_();
        assertEquals(11, near(PebbleEntity.class, 6).size(), "one fired");
        assertTrue(afterOne < 20, "the shot hurts");
        run("use", "tick 20");
        assertTrue(near(PebbleEntity.class, 30).isEmpty(), "all fired");
        assertTrue(target.m_21223_() < afterOne, "the volley homes in and hurts");
    }

    @Test
    void masteredHeldAttackKeyFiresTheBouldersByItself() {
        ready(true, 0, -40);
        LivingEntity target = zombie(0.5, -31.5);
        run("press G", "tick 25");
        assertEquals(2, near(BoulderEntity.class, 10).size(), "two boulders held when mastered");
        // The press itself is one attack click (one boulder); the second goes by the held key alone.
        run("hold MOUSE1 30", "tick 30");
        assertTrue(near(BoulderEntity.class, 30).isEmpty(), "both fired");
        assertTrue(target.m_21223_() < 20);
    }

    @Test
    void unmasteredHeldAttackKeyFiresOnlyTheClickedPebble() {
        ready(false, 20, -40);
        run("press C", "tick 2", "press G", "tick 10", "hold MOUSE1 30", "tick 30");
        // Unmastered, holding the attack key fires only the clicked pebble, so 11 of 12 stay.
        assertEquals(11, near(PebbleEntity.class, 6).size());
    }

    @Test
    void surfRidesForwardNudgesBodiesAndJumpEndsItWithALeap() {
        ready(false, 20, -60);
        LivingEntity body = zombie(20.5, -51.5);
        // V is kept held: the jump reaches the server only inside the held key's Input packets.
        run("hold V 40", "tick 10");
        // Starting at z -59.5, passing -57 means the surf carried the player more than 2.5 blocks
        // south.
        assertTrue(player().m_20189_() > -57, "rides south: " + player().m_20189_());
        assertEquals(1, near(EarthFormationEntity.class, 3).size(), "on its slab");
        run("tick 8");
        // The zombie was placed at z -51.5, so any other z means the surf pushed it.
        assertTrue(body.m_20189_() != -51.5, "the body was nudged aside");
        run("hold SPACE 6", "tick 8");
        assertTrue(near(EarthFormationEntity.class, 4).isEmpty(), "jump ends the surf");
        // Above -47.3 the player is more than 0.7 blocks off the ground, so the jump became a
        // leap.
        assertTrue(player().m_20186_() > -47.3, "leaping: " + player().m_20186_());
        run("tick 40");
    }

    @Test
    void masteredSprintWhileSurfingRaisesAWaveThatHurtsEachTargetOnce() {
        ready(true, 50, -62);
        run("/totem cooldowns on");
        LivingEntity target = zombie(50.5, -50.5);
        run("press V", "tick 4", "hold CTRL 4", "tick 4");
        float hurt = 20;
        // Polls up to 30 ticks for the wave's first hit, stopping as soon as health drops.
        for (int i = 0; i < 30 && hurt == 20; i++) {
            run("tick 1");
            hurt = target.m_21223_();
        }
        assertTrue(hurt < 20, "the wave hurts");
        String hud = run("tick 30", "screen");
        // Health unchanged after 30 more ticks shows the wave hit this target once.
        assertEquals(hurt, target.m_21223_(), "only once");
        assertTrue(hud.contains("Sprint: Wave | 2 / 3"), hud);
        run("press V", "tick 2");
    }

    @Test
    void masteredRootsHoldSlowAndHurtTargetsAndCancelTheirBlows() {
        ready(true, -50, 0);
        LivingEntity target = zombie(-49.5, 5.5);
        run("look 0 30", "press B", "tick 3");
        assertEquals(4, target.m_21124_(MobEffects.f_19597_).m_19564_(), "slowed");
        assertTrue(((Mob) target).m_21525_(), "its mind is held");
        // A push of 0.5 along x; 25 ticks later the mob's x must still be -49.5.
        target.m_20256_(new Vec3(0.5, 0, 0));
        run("tick 25");
        assertEquals(-49.5, target.m_20185_(), 0.01, "frozen in place");
        assertTrue(target.m_21223_() < 20, "hurt while mastered");
        // A blow of 4 from the rooted mob must leave the player at full 20 health.
        blow(target, 4);
        assertEquals(20, player().m_21223_(), "its blow is cancelled");
        run("tick 240");
        assertFalse(((Mob) target).m_21525_(), "released at the end");
    }

    @Test
    void citadelRisesAroundTheMasteredCasterWithItsShieldAndIsRefusedWhereItCannotStand() {
        ready(true, 60, 40);
        String refused = run("press H", "tick 2");
        assertTrue(refused.contains("Citadel needs clear, supported terrain around you."), refused);
        assertTrue(near(EarthFormationEntity.class, 12).isEmpty());
        // At 0.5, 10.5 the terrain passes, and the Citadel lifts the player 2 blocks to -46.
        run("/tp 0.5 -48 10.5", "tick 2", "press H", "tick 40");
        assertEquals(-46, player().m_20186_(), 0.01, "lifted onto the dais");
        List<EarthFormationEntity> cells = near(EarthFormationEntity.class, 14);
        assertEquals(9, cells.stream().filter(c -> c.m_20185_() == 9.5 && c.m_20189_() == 19.5).count(), "a corner tower 9 high");
        // With the caster at x 0.5, cells from -8.5 to 9.5 span 19 columns.
        assertEquals(-8.5, cells.stream().mapToDouble(Entity::m_20185_).min().orElseThrow(), "19 wide");
        assertEquals(1.5, cells.stream().mapToDouble(Entity::m_20189_).min().orElseThrow(), "19 deep");
        LivingEntity attacker = zombie(2.5, 12.5);
        float before = player().m_21223_();
        blow(attacker, 20);
        assertEquals(before, player().m_21223_(), "the shield soaks the blow");
        run("tick 200");
    }

    @Test
    void earthenArmourGrowsWhileMasteredAndFormationSupportSavesTheFall() {
        ready(true, -30, 10);
        run("tick 200");
        // The earthen armour's own modifier: the whole armour value is capped at 30 beside the rolled mastery armour.
        UUID earthen = UUID.fromString("70c44ceb-3d0a-49b5-97c9-b987e5c62461");
        assertEquals(16, player().m_21051_(Attributes.f_22284_).m_22111_(earthen).m_22218_(), 0.01, "grown to full");
        // The 10-point blow is taken by the armour: health stays 20 and the modifier falls from 16
        // to 6.
        blow(zombie(-29.5, 12.5), 10);
        assertEquals(20, player().m_21223_(), "the earthen armour soaks the blow");
        assertEquals(6, player().m_21051_(Attributes.f_22284_).m_22111_(earthen).m_22218_(), 0.01, "and wears down by it");
        // Re-casts the raise on a reset, awakened totem and waits 240 ticks, past the raise's own
        // fall window, so only formation support can save the next fall.
        run("/totem reset earth", "/totem awaken earth", "press J", "tick 20", "look 0 90", "press R", "tick 240");
        assertEquals(-41, player().m_20186_(), 0.01, "stood on the pillar past the raise's own fall window");
        // Moved 2 blocks east to x -27.5 at the pillar's height, the 7-block drop to -48 must
        // leave health at 20.
        run("/tp -27.5 -41 10.5", "tick 30");
        assertEquals(20, player().m_21223_(), "support kept the fall safe");
        // 130 ticks later, dropped from a spot 3 blocks further south, the same 7-block fall
        // hurts.
        run("tick 130", "/tp -27.5 -41 13.5", "tick 30");
        assertTrue(player().m_21223_() < 20, "without support the same fall hurts");
    }
}
