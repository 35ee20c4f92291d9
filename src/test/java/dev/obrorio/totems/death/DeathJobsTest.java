/*
 * Drives the Death totem's abilities through the console host and checks the server world: mob
 * health and positions, persistent-data flags, and the "[sound]" lines in run's output. Each test
 * calls death to equip, awaken and activate the totem at its own spot, summons zombies, then
 * presses keys and ticks. mobs finds living mobs in a box around a point, and allies and foe split
 * them by the TotemDeathSummon flag that marks raised allies. raiseHaunt and hit are shared steps
 * for raising an ally and striking a mob from two blocks away.
 */
package dev.obrorio.totems.death;

import static dev.obrorio.totems.TestHost.player;
import static dev.obrorio.totems.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.obrorio.totems.item.TotemItem;
import dev.obrorio.totems.state.EquipmentResolver;
import dev.obrorio.totems.state.TotemType;

import java.util.List;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;
import top.theillusivec4.curios.api.CuriosApi;

/** The Death totem's jobs, driven from the console. Each test works in its own spot, 25 blocks apart. */
class DeathJobsTest {
    /** Wears an active Death totem (mastered or not) and stands at x, z on the ground, looking along +z. */
    private static void death(boolean mastered, double x, double z) {
        ItemStack worn = EquipmentResolver.resolve(player());
        // The totem is swapped only when the worn one is not Death, so later tests keep the same
        // stack.
        if (!(worn.m_41720_() instanceof TotemItem item && item.type == TotemType.DEATH)) {
            // The first join may have handed over another totem (chosen bearer): take it off.
            CuriosApi.getCuriosInventory(player()).ifPresent(c -> c.getStacksHandler("necklace")
                    .ifPresent(s -> s.getStacks().setStackInSlot(0, ItemStack.f_41583_)));
            run("/give @s zambesitotems:death", "wear");
        }
        // Each call either masters or resets mastery, so a test gets the state it asks for
        // whatever ran before.
        run("/totem awaken death", mastered ? "/totem mastery death" : "/totem reset mastery death",
                "/totem cooldowns off", "/totem energy off", "/tp " + x + " -48 " + z, "look 0 0", "tick 1");
        // J toggles activation, so it is pressed only when the totem is not already active.
        if (!TotemItem.active(EquipmentResolver.resolve(player()))) run("press J", "tick 20");
    }

    private static List<Mob> mobs(double x, double z, double r) {
        // The box spans y -64 to 0, covering the ground at -48 and the drops from -18 used below.
        return player().m_9236_().m_6443_(Mob.class, new AABB(x - r, -64, z - r, x + r, 0, z + r), Mob::m_6084_);
    }

    private static List<Mob> allies(double x, double z, double r) {
        return mobs(x, z, r).stream().filter(m -> m.getPersistentData().m_128471_("TotemDeathSummon")).toList();
    }

    private static Mob foe(double x, double z) {
        return mobs(x, z, 1.5).stream().filter(m -> !m.getPersistentData().m_128471_("TotemDeathSummon")).findFirst().orElseThrow();
    }

    /** A zombie dropped from 30 blocks dies of the fall at x, z, then Haunt raises it. */
    private static Mob raiseHaunt(double x, double z) {
        // Summoned at -18, 30 blocks above the ground, the zombie dies of the fall within 60
        // ticks; B then casts Haunt and 40 ticks let the ally rise. get(0) fails the test if none
        // rose.
        run("/summon minecraft:zombie " + x + " -18 " + z, "tick 60", "press B", "tick 40");
        return allies(x, z, 3).get(0);
    }

    /** Stands 2 blocks before the mob, looks at it and strikes it; returns what the host showed. */
    private static String hit(Mob mob) {
        // Standing at the mob's z minus 2 and facing +z puts it 2 blocks ahead; the 20-degree
        // downward look aims at its body.
        return run("/tp " + mob.m_20185_() + " -48 " + (mob.m_20189_() - 2), "look 0 20", "tick 1", "attack", "tick 5");
    }

    @Test
    void soulBlastHurtsOnlyTargetsCrossingTheBeam() {
        death(false, -50, -50);
        // The first zombie is 5 blocks straight ahead along +z; the second stands 4 blocks to the
        // side of that line.
        run("/summon minecraft:zombie -50 -48 -45", "/summon minecraft:zombie -46 -48 -45", "tick 1");
        Mob inBeam = foe(-50, -45), aside = foe(-46, -45);
        String shown = run("press R", "tick 10");
        assertTrue(shown.contains("ability/death_blast"), shown);
        assertTrue(inBeam.m_21223_() < 20F && inBeam.m_20189_() > -45, "hit and knocked back along the beam");
        // 20 is a zombie's full health, so the one aside took no damage at all.
        assertEquals(20F, aside.m_21223_());
    }

    @Test
    void telekinesisCapturesTheAimedMobAndTheAttackClickThrowsIt() {
        death(true, -25, -50);
        run("/summon minecraft:zombie -25 -48 -46", "press C", "tick 2");
        Mob held = foe(-25, -46);
        String shown = run("look 0 10", "press R", "tick 10");
        assertTrue(shown.contains("ability/telekinesis"), shown);
        assertTrue(held.m_20068_(), "held without gravity");
        // Yaw 90 faces -x, so the attack throws the held zombie west; ending past x -28 means it
        // flew more than 3 blocks from -25.
        run("look 90 0", "tick 1", "attack", "tick 15", "press C", "tick 2");
        assertTrue(held.m_20185_() < -28 && held.m_21223_() < 20F, "thrown along the look and hurt on landing");
        assertFalse(held.m_20068_());
    }

    @Test
    void deathStepBlinksToTheAimedBlockAndNotIntoTheSky() {
        death(false, 0, -50);
        // Aimed 60 degrees up there is no block to reach, so V leaves z exactly at -50.
        run("look 0 -60", "press V", "tick 5");
        assertEquals(-50, player().m_20189_(), 1e-6);
        String shown = run("look 0 30", "press V", "tick 5");
        assertTrue(shown.contains("ability/death_step"), shown);
        assertTrue(player().m_20189_() > -48, "moved onto the aimed ground about 3 blocks ahead");
    }

    @Test
    void hauntRaisesARecentlyFallenMobAsARisenAllyAndRefusesWithoutOne() {
        death(false, 25, -50);
        assertTrue(run("press B", "tick 2").contains("No recent fallen mobs nearby"));
        Mob risen = raiseHaunt(25, -47);
        assertTrue(risen.m_7755_().getString().startsWith("Risen "), risen.m_7755_().getString());
    }

    @Test
    void sneakingHauntDismissesTheAllies() {
        death(false, 50, -50);
        raiseHaunt(50, -47);
        // Sneaking while pressing B dismisses the allies instead of raising one; none may remain
        // within 8 blocks.
        String shown = run("hold SHIFT 5", "tick 1", "press B", "tick 30");
        assertTrue(shown.contains("ability/haunt_sink"), shown);
        assertTrue(allies(50, -47, 8).isEmpty());
    }

    @Test
    void alliesFollowAndAttackFoesButNotTheirOwner() {
        death(false, -50, -25);
        Mob risen = raiseHaunt(-50, -22);
        run("/tp -50 -48 -12", "tick 60");
        assertTrue(risen.m_20270_(player()) < 4, "followed the owner");
        run("/summon minecraft:zombie -50 -48 -4", "tick 1");
        Mob foe = foe(-50, -4);
        run("tick 80");
        assertTrue(foe.m_21223_() < 20F, "the ally attacked the foe");
        float health = risen.m_21223_();
        hit(risen);
        assertEquals(health, risen.m_21223_(), "no friendly fire from the owner");
    }

    @Test
    void alliesNativeSoundsAreRelayedUnderTheirAbilityMute() {
        death(true, -25, -25);
        run("look 0 60", "press H", "tick 30");
        Mob spirit = allies(-25, -24, 4).stream().filter(m -> m.m_7755_().getString().contains("spirit_zombie")).findFirst().orElseThrow();
        assertTrue(hit(spirit).contains("[sound] minecraft:entity.zombie.hurt"));
        // Mute the Ultimate row (Open the Veil) in the HUD editor and save.
        run("press K", "tick 2", "click 700 236", "tick 1", "click 720 104", "tick 1", "click 300 464", "tick 20");
        // Summed ally health shows a spirit was hit even though, muted, no hurt sound may be
        // relayed.
        double before = allies(-25, -24, 4).stream().mapToDouble(Mob::m_21223_).sum();
        String muted = hit(spirit);
        assertTrue(allies(-25, -24, 4).stream().mapToDouble(Mob::m_21223_).sum() < before, "a zombie spirit was hit");
        assertFalse(muted.contains("entity.zombie.hurt"), muted);
        // The same clicks unmute the row again for later tests.
        run("press K", "tick 2", "click 700 236", "tick 1", "click 720 104", "tick 1", "click 300 464", "tick 1");
    }

    @Test
    void nightmareActorsRiseAndStrikeTheVictimWhichStrikesBack() {
        death(true, 0, -25);
        run("/summon minecraft:zombie 0 -48 -19", "tick 1");
        Mob victim = foe(0, -19);
        String shown = run("look 0 10", "press G", "tick 120");
        assertTrue(shown.contains("ability/nightmare_rise"), shown);
        assertTrue(!victim.m_6084_() || victim.m_21223_() < 20F, "the actors struck the victim");
        // (?s) lets .* cross line breaks; a hurt sound of a nightmare archetype or a zombie,
        // followed by a value starting 0., shows an actor took a hit.
        assertTrue(shown.matches("(?s).*\\[sound] minecraft:entity\\.(nightmare_archetype_\\d|zombie)\\.hurt 0\\.\\d.*"),
                "an actor was struck back: " + shown);
    }

    @Test
    void veilSpawnsEightSpiritsOnARingOnlyWhenMastered() {
        death(false, 25, -25);
        run("look 0 60", "press H", "tick 30");
        assertTrue(allies(25, -24, 4).isEmpty());
        death(true, 25, -25);
        run("look 0 60", "press H", "tick 30");
        List<Mob> spirits = allies(25, -24, 4);
        assertEquals(8, spirits.size());
        assertTrue(spirits.stream().allMatch(m -> m.m_7755_().getString().contains("spirit_")));
    }

    @Test
    void aDeathNearbyLeavesASoulMoteThatHealsTheBearer() {
        death(false, 50, -25);
        // Allies are dismissed first, then a 4-block drop costs the bearer health (vanilla fall
        // damage is the distance less 3, here 1 point) so a heal can show.
        run("hold SHIFT 5", "tick 1", "press B", "tick 30", "/tp 50 -44 -25", "tick 20");
        float hurt = player().m_21223_();
        String shown = run("/summon minecraft:zombie 52 -18 -25", "tick 90");
        assertTrue(shown.contains("ability/soul_pickup"), shown);
        assertTrue(player().m_21223_() > hurt, "healed from " + hurt);
    }

    @Test
    void lethalDamageStartsASteeredWispThatBlocksActionsThenEnds() {
        death(false, -50, 0);
        // A 58-block drop to the ground at -48 is lethal, which starts the wisp instead of killing
        // the bearer.
        String shown = run("/tp -50 10 0", "tick 60");
        assertTrue(shown.contains("ability/death_wisp"), shown);
        assertTrue(player().m_6084_() && player().getPersistentData().m_128441_("TotemDeathWisp"));
        run("hold W 10", "tick 10");
        assertTrue(player().m_20189_() > 2, "steered forward");
        assertFalse(run("press R", "tick 10").contains("ability/death_blast"));
        run("tick 80");
        assertFalse(player().getPersistentData().m_128441_("TotemDeathWisp"));
        // When the wisp ends the bearer is left alive at exactly 5 health.
        assertEquals(5F, player().m_21223_());
    }
}
