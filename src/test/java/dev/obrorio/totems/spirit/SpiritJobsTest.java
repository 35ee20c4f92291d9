/*
 * Drives the Spirit totem through console commands. ready puts the player in a known state: the
 * totem worn and awakened, mastered or not, active, in the wanted aspect, costs and cooldowns off,
 * other creatures cleared, standing at the start spot facing +z with health reset. Each test then
 * summons mobs at exact spots, presses keys, steps ticks and checks the mob or player. Zombie
 * damage is asserted as the raw figure times .92: a claw of 8 leaves 20 - 7.36 = 12.64.
 */
package dev.obrorio.totems.spirit;

import static dev.obrorio.totems.TestHost.player;
import static dev.obrorio.totems.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.obrorio.totems.item.TotemItem;
import dev.obrorio.totems.state.Aspect;
import dev.obrorio.totems.state.EquipmentResolver;
import dev.obrorio.totems.state.TotemType;

import java.util.Collections;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** The Spirit totem (Wolf, Eagle, Squid), driven from the console. */
class SpiritJobsTest {
    private static ItemStack worn() {
        return EquipmentResolver.resolve(player());
    }

    /** The spirit totem worn and active in the aspect, no mobs about, costs and cooldowns off, at the start spot. */
    private static void ready(Aspect aspect, boolean mastered) {
        ServerPlayer p = player();
        // The pattern variable binds only when the worn item is a TotemItem. Any other item, or a
        // totem of another type, means starting over from an empty inventory.
        if (!(worn().m_41720_() instanceof TotemItem item) || item.type != TotemType.SPIRIT) {
            // A chosen bearer's totem may sit in the hand: start from an empty inventory.
            Collections.fill(p.m_150109_().f_35974_, ItemStack.f_41583_);
            run("/give @s zambesitotems:spirit", "wear", "/totem awaken spirit");
        }
        // Mastery is set or cleared on every call, since the previous test may have left either.
        run(mastered ? "/totem mastery spirit" : "/totem reset mastery spirit", "/totem energy off", "/totem cooldowns off");
        // J is pressed only when the totem is inactive, because pressing it again would turn it
        // off.
        if (!TotemItem.active(worn())) run("press J", "tick 12");
        // Z steps through the aspects. Three presses at most reach any of the three, and the loop
        // stops as soon as the wanted one shows.
        for (int i = 0; i < 3 && TotemItem.aspect(worn()) != aspect; i++) run("press Z", "tick 12");
        assertEquals(aspect, TotemItem.aspect(worn()));
        // Every living entity other than the player within 64 is removed, so later summons are the
        // only mobs present.
        p.m_9236_().m_6443_(LivingEntity.class, p.m_20191_().m_82400_(64), e -> e != p).forEach(LivingEntity::m_146870_);
        run("/tp 0.5 -48 0.5", "look 0 0", "tick 1");
        p.m_21153_(20);
    }

    private static <T extends LivingEntity> T summon(Class<T> type, String id, double x, double y, double z) {
        run("/summon " + id + " " + x + " " + y + " " + z);
        // The summoned mob is found as the first entity of the type inside a 1-block box around
        // the spot.
        return player().m_9236_().m_6443_(type, new AABB(x - .5, y - .5, z - .5, x + .5, y + .5, z + .5), e -> true).get(0);
    }

    @Test
    void clawStrikesTheMobAheadAndAnAirborneEagleDivesOntoOneFurtherOn() {
        ready(Aspect.WOLF, false);
        Zombie near = summon(Zombie.class, "minecraft:zombie", .5, -48, 2.5);
        run("press R", "tick 2");
        // 20 - 8 × .92 = 12.64.
        assertEquals(20 - 8 * .92, near.m_21223_(), .01);
        assertTrue(near.m_20189_() > 3, "knocked away: " + near.m_20189_());

        ready(Aspect.EAGLE, false);
        Zombie far = summon(Zombie.class, "minecraft:zombie", .5, -48, 10.5);
        // The eagle is raised 2 blocks and looks 10 degrees down. The zombie 10 blocks ahead is
        // outside the talon's reach, so the press alone does no damage, and the 12 ticks that
        // follow let the dive land.
        run("/tp 0.5 -46 0.5", "look 0 10", "tick 1", "press R", "tick 1");
        assertEquals(20, far.m_21223_(), "out of the talon's 7-block reach");
        run("tick 12");
        // The dive's 14 is held to the unmastered cap of 10, less the zombie's armour.
        assertEquals(20 - 10 * .92, far.m_21223_(), .01);
        assertTrue(player().m_20189_() > 8, "the dive carried the eagle forward: " + player().m_20189_());
    }

    @Test
    void tentacleLashReachesSixBlocksAndHitsEachTargetOncePerLash() {
        ready(Aspect.SQUID, false);
        Zombie zombie = summon(Zombie.class, "minecraft:zombie", .5, -48, 6.5);
        // The lash reaches the zombie 6 blocks ahead. A single 10 × .92 loss over 24 ticks shows
        // it struck once.
        String shown = run("press R", "tick 24");
        assertTrue(shown.contains("tentacle_lash"), shown);
        assertEquals(20 - 10 * .92, zombie.m_21223_(), .01);
    }

    @Test
    void howlHalvesThePrimaryCooldownMarksMobsAndMasteredCalmsThemUntilItEnds() {
        ready(Aspect.WOLF, false);
        // The claw's 40-tick cooldown has 35 left at the howl, halved to 18: ready 20 ticks on.
        String hud = run("/totem cooldowns on", "press R", "tick 5", "press G", "tick 20", "screen");
        assertTrue(hud.contains("\"[R] Claw Strike\""), hud);
        run("/totem cooldowns off", "tick 160"); // the howl runs 160 ticks

        ready(Aspect.WOLF, true);
        Zombie zombie = summon(Zombie.class, "minecraft:zombie", 3.5, -48, .5);
        zombie.m_6710_(player()); // the zombie has noticed the player
        run("press G", "tick 12");
        // Mastered, the howl marks the zombie 3 blocks off, clears the target set just before, and
        // refuses a new one.
        assertTrue(zombie.getPersistentData().m_128441_("TotemHowlMarks"));
        assertNull(zombie.m_5448_(), "calmed");
        zombie.m_6710_(player());
        assertNull(zombie.m_5448_(), "no new target while calm");
        run("tick 80");
        // After 12 + 80 ticks the calm has ended and the earlier target is restored, not lost.
        assertSame(player(), zombie.m_5448_(), "its earlier target back once the calm ends");
    }

    @Test
    void wingBuffetStrikesNearbyMobsThreeTimes() {
        ready(Aspect.EAGLE, false);
        Zombie zombie = summon(Zombie.class, "minecraft:zombie", .5, -48, 3.5);
        zombie.m_21051_(Attributes.f_22278_).m_22100_(1); // heavy enough to stay in reach
        String shown = run("press G", "tick 45");
        assertTrue(shown.contains("wing_buffet"), shown);
        // Three buffets of 4 each: 20 - 3 × 4 × .92 = 8.96.
        assertEquals(20 - 3 * 4 * .92, zombie.m_21223_(), .01);
    }

    @Test
    void inkVeilBlindsAndSlowsMobsThatThenLoseAndCannotRegainTheirTarget() {
        ready(Aspect.SQUID, false);
        Zombie zombie = summon(Zombie.class, "minecraft:zombie", .5, -48, 3.5);
        zombie.m_6710_(player());
        // One tick after G, both effects are on and the target has been dropped; a target set
        // again straight after is refused.
        run("press G", "tick 1");
        assertNotNull(zombie.m_21124_(MobEffects.f_19610_));
        assertNotNull(zombie.m_21124_(MobEffects.f_19597_));
        assertNull(zombie.m_5448_());
        zombie.m_6710_(player());
        assertNull(zombie.m_5448_(), "no target while inked");
    }

    @Test
    void packHuntMarksEnemiesOnlyAndSkySightMarksAnyCreatureInView() {
        ready(Aspect.WOLF, false);
        Zombie zombie = summon(Zombie.class, "minecraft:zombie", 10.5, -48, .5);
        Pig pig = summon(Pig.class, "minecraft:pig", -9.5, -48, .5);
        String hunt = run("press B", "tick 2", "screen");
        // The outline line names the entity id and colour. The zombie 10 blocks off along x is
        // outlined, while the pig 10 blocks the other way is not.
        assertTrue(hunt.contains("outline minecraft:zombie #" + zombie.m_19879_() + " colour #FF3535"), hunt);
        assertFalse(hunt.contains("outline minecraft:pig #" + pig.m_19879_()), "a wolf hunts enemies only");
        ready(Aspect.EAGLE, false);
        Pig seen = summon(Pig.class, "minecraft:pig", 30.5, -48, .5);
        // The eagle's sight outlines a pig 30 blocks off along x, a creature the wolf's hunt
        // skipped.
        assertTrue(run("press B", "tick 2", "screen").contains("outline minecraft:pig #" + seen.m_19879_()));
    }

    @Test
    void graspHoldsTheMobInFrontAndTheAttackClickThrowsIt() {
        ready(Aspect.SQUID, false);
        Zombie zombie = summon(Zombie.class, "minecraft:zombie", .5, -48, 4.5);
        run("press B", "tick 10");
        assertTrue(zombie.m_20068_(), "held without gravity");
        assertTrue(zombie.m_20186_() > -48, "lifted: " + zombie.m_20186_());
        double held = zombie.m_20189_();
        run("attack", "tick 5");
        assertFalse(zombie.m_20068_());
        // The attack click must carry the held zombie more than 4 blocks further along z.
        assertTrue(zombie.m_20189_() > held + 4, "thrown away: " + held + " -> " + zombie.m_20189_());
    }

    @Test
    void mobilityRushesAndLeapsFliesOrJets() {
        ready(Aspect.WOLF, false);
        // With W held after V, +z velocity above .5 after 10 ticks shows the rush.
        run("press V", "hold W 10", "tick 10");
        assertTrue(player().m_20184_().f_82481_ > .5, "rushing: " + player().m_20184_());
        run("press SPACE", "tick 3");
        assertTrue(player().m_20186_() > -47, "leapt: " + player().m_20186_());
        // V is pressed again to end the wolf's mobility before the next ready, as at each aspect's
        // end.
        run("press V", "tick 20");

        ready(Aspect.EAGLE, false);
        run("press V", "hold SPACE 10", "tick 10");
        assertTrue(player().m_20068_());
        assertTrue(player().m_20186_() > -45, "flying up: " + player().m_20186_());
        String spiral = run("hold CTRL 2", "tick 2");
        assertTrue(spiral.contains("spiral_flap"), spiral);
        // During the spiral flap, the velocity's length is 2.
        assertEquals(2, player().m_20184_().m_82553_(), .01);
        run("press V", "tick 60");
        assertFalse(player().m_20068_());
        // Health is still 20 after V ends the flight and 60 ticks pass.
        assertEquals(20, player().m_21223_(), "a safe landing after flight");

        ready(Aspect.SQUID, false);
        run("press V", "tick 10");
        assertTrue(player().m_20189_() > 5, "jetted forward: " + player().m_20189_());
        run("press V", "tick 2");
    }

    @Test
    void wolfHalvesFallDamageEagleCancelsItSquidBreathesWater() {
        ready(Aspect.WOLF, false);
        // The wolf walks 20 ticks of W from z 0.5, and its distance is later compared with the
        // eagle's over the same hold. The fall from -38 to -48 must leave 16 within .5.
        run("tick 60", "hold W 20", "tick 20");
        double wolf = player().m_20189_() - 0.5;
        run("/tp 0.5 -38 0.5", "tick 30");
        assertEquals(16, player().m_21223_(), .5, "half of a 10-block fall");
        ready(Aspect.EAGLE, false);
        run("hold W 20", "tick 20");
        double eagle = player().m_20189_() - 0.5;
        assertTrue(wolf > eagle + 0.5, "the wolf walks farther: " + wolf + " against " + eagle);
        run("/tp 0.5 -38 0.5", "tick 30");
        assertEquals(20, player().m_21223_());
        ready(Aspect.SQUID, false);
        run("tick 1");
        // The squid's effect is checked one tick after switching aspect.
        assertNotNull(player().m_21124_(MobEffects.f_19593_));
    }

    @Test
    void exileBanishesNearbyLifeFromHarmAndExpelLeavesTheRealm() {
        ready(Aspect.WOLF, false);
        Zombie zombie = summon(Zombie.class, "minecraft:zombie", .5, -48, 2.5);
        run("press H", "tick 1");
        // Unmastered, H must leave the zombie 2 blocks ahead without the SpiritRealm.KEY mark.
        assertFalse(zombie.getPersistentData().m_128441_(SpiritRealm.KEY), "exile needs mastery");

        ready(Aspect.WOLF, true);
        zombie = summon(Zombie.class, "minecraft:zombie", .5, -48, 2.5);
        Pig pig = summon(Pig.class, "minecraft:pig", 4.5, -48, .5);
        String shown = run("press H", "tick 1");
        assertTrue(shown.contains("exile"), shown);
        assertTrue(zombie.getPersistentData().m_128441_(SpiritRealm.KEY));
        assertTrue(pig.getPersistentData().m_128441_(SpiritRealm.KEY));
        // Damage attributed to the exiled zombie is applied directly to the player, and health
        // must stay at 20.
        player().m_6469_(player().m_269291_().m_269333_(zombie), 5);
        assertEquals(20, player().m_21223_(), "an exiled zombie cannot hurt across the realm");
        run("press R", "tick 2");
        assertTrue(zombie.m_21223_() < 20, "an active spirit bearer can");
        // Together with the ticks before it, 283 ticks pass since the exile, beyond its 280.
        run("tick 280");
        assertFalse(zombie.getPersistentData().m_128441_(SpiritRealm.KEY), "back after 280 ticks");

        // With the player itself banished, H expels instead of exiling and clears the player's own
        // mark.
        SpiritRealm.banish(player(), 280); // as another bearer's exile would
        shown = run("press H", "tick 1");
        assertTrue(shown.contains("expel"), shown);
        assertFalse(player().getPersistentData().m_128441_(SpiritRealm.KEY));
    }
}
