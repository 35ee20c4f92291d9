/*
 * Drives the awakening deeds through real play (kills, standing in fire, fishing, swimming,
 * digging, feeding), then wears each totem type and reads its requirement counters from the screen
 * text. emptyHanded runs before every test and again between deeds, so each requirements call
 * gives and wears a fresh totem rather than finding one already held. The other tests check
 * same-tick duplicate feeds, milestone advancement ids in console output, and the guide screen's
 * page memory.
 */
package dev.obrorio.totems.progression;

import static dev.obrorio.totems.TestHost.player;
import static dev.obrorio.totems.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import top.theillusivec4.curios.api.CuriosApi;

/** Progression, driven from the console. */
class ProgressionJobsTest {
    /** Each test starts with empty hands, inventory and necklace. */
    @BeforeEach
    void emptyHanded() {
        player().m_150109_().f_35974_.replaceAll(s -> ItemStack.f_41583_);
        CuriosApi.getCuriosInventory(player()).ifPresent(c -> c.getStacksHandler("necklace")
                .ifPresent(s -> s.getStacks().setStackInSlot(0, ItemStack.f_41583_)));
    }

    /** Wears a totem of the type and shows its awakening requirements. */
    private static String requirements(String type) {
        // The screen text read after J and 20 ticks holds the "Name: n/m" counters that the tests
        // match.
        return run("/give @s zambesitotems:" + type, "wear", "press J", "tick 20", "screen");
    }

    /** Summons the mob before a wall at (60, 62) and punches it twelve times, enough to kill its 20 health. */
    private static void kill(String type) {
        // Two stone blocks at z 63 make a wall two high behind the mob, which is summoned at z 62,
        // 1.5 blocks from the player, with the view tilted 30 degrees down.
        run("/setblock 60 -48 63 minecraft:stone", "/setblock 60 -47 63 minecraft:stone", "/tp 60.5 -48 60.5", "look 0 30",
                "/summon minecraft:" + type + " 60.5 -48 62");
        // Each swing is followed by 11 ticks, so the twelve take 132 ticks.
        for (int i = 0; i < 12; i++) run("attack", "tick 11");
    }

    @Test
    void deedsCountMinedBlocksFeedsKillsBurningAndFish() {
        // Resetting the three types first makes the counts exact: one blaze, one guardian and one
        // enderman kill.
        run("/totem reset fire", "/totem reset water", "/totem reset death");
        for (String type : new String[]{"blaze", "guardian", "enderman"}) kill(type);
        // The player stands 60 ticks in fire, then 100 ticks more once it is removed. The check is
        // only that Burning is no longer 0.
        run("/tp 40.5 -48 40.5", "/setblock 40 -48 40 minecraft:fire", "tick 60", "/setblock 40 -48 40 minecraft:air", "tick 100");
        // Two water blocks under the floor at z 52 and 53 take the cast. The 600-tick wait is for
        // a bite, and the second use reels in the one fish counted.
        run("/tp 50.5 -48 50.5", "/setblock 50 -49 52 minecraft:water", "/setblock 50 -49 53 minecraft:water",
                "/give @s minecraft:fishing_rod", "look 0 45", "use", "tick 600", "use", "tick 1");
        emptyHanded();
        String fire = requirements("fire");
        assertTrue(fire.contains("Blazes Defeated: 1/14") && !fire.contains("Burning: 0/"), fire);
        // Sprinting forward along a channel of water two blocks high swims about eight blocks.
        for (int z = 20; z < 32; z++) run("/setblock -40 -48 " + z + " minecraft:water", "/setblock -40 -47 " + z + " minecraft:water");
        run("/tp -39.5 -48 20.5", "look 0 0", "hold CTRL 40", "hold W 40", "tick 40");
        emptyHanded();
        String water = requirements("water");
        Matcher swum = Pattern.compile("Distance Swum: (\\d+)/").matcher(water);
        assertTrue(water.contains("Guardians Defeated: 1/3") && water.contains("Fish Caught: 1/16")
                && swum.find() && Integer.parseInt(swum.group(1)) >= 5, water);
        emptyHanded();
        String death = requirements("death");
        assertTrue(death.contains("Endermen Defeated: 1/8"), death);

        emptyHanded();
        run("/totem reset earth", "/totem reset spirit");
        // Grass, three dirt, the first stone, then deepslate set below it, each dug from inside the hole above it.
        run("look 0 90", "/give @s minecraft:iron_pickaxe", "/setblock 20 -54 20 minecraft:deepslate");
        // Looking straight down, each step digs the block under the player, from y -49 down to
        // -54. At y -52 the block is the first stone, given a 10-tick attack; every other step
        // gets 20. Each output must report "broke after".
        for (int y = -48; y >= -53; y--) assertTrue(run("/tp 20 " + y + " 20", y == -52 ? "attack 10" : "attack 20", "tick " + (y == -52 ? 10 : 20)).contains("broke after"));
        emptyHanded();
        String earth = requirements("earth");
        assertTrue(earth.contains("Stone Mined: 1/64") && earth.contains("Deepslate Mined: 1/64") && earth.contains("Dirt Mined: 3/64"), earth);

        emptyHanded();
        // The pig is summoned 2 blocks ahead, and one use with a carrot in hand must count as one
        // pig fed and no sheep.
        run("/tp 30 -48 30", "/summon minecraft:pig 30 -48 32", "/give @s minecraft:carrot", "look 0 20", "use", "tick 1");
        emptyHanded();
        String spirit = requirements("spirit");
        assertTrue(spirit.contains("Pigs Fed: 1/14") && spirit.contains("Sheep Fed: 0/14"), spirit);
    }

    @Test
    void aSecondFeedOfTheSameAnimalInOneTickIsNotCounted() {
        // Two uses in one tick, then a third a tick later. A count of 2 shows the second same-tick
        // feed was dropped.
        run("/totem reset spirit", "/tp -30 -48 -30", "/summon minecraft:sheep -30 -48 -28", "/give @s minecraft:wheat", "look 0 20",
                "use", "use", "tick 1", "use", "tick 1");
        emptyHanded();
        String shown = requirements("spirit");
        assertTrue(shown.contains("Sheep Fed: 2/14"), shown);
    }

    @Test
    void milestonesAreAwardedForAcquiringAwakeningAndMastering() {
        // Each step's console output must carry the matching advancement id in brackets.
        assertTrue(run("/give @s zambesitotems:death", "tick 20").contains("[zambesitotems:totems/death/acquire]"));
        assertTrue(run("/totem awaken death", "tick 20").contains("[zambesitotems:totems/death/awaken]"));
        assertTrue(run("/totem mastery death", "tick 20").contains("[zambesitotems:totems/death/master]"));
    }

    @Test
    void theGuideOpensForItsTypeTurnsPagesAndReopensOnTheLastPage() {
        String first = run("/give @s zambesitotems:fire_guide", "use", "tick 2", "screen");
        assertTrue(first.contains("TotemGuideScreen \"Fire Totem\"") && first.contains("\"1 / 4\""), first);
        // The click at that screen position turns to page 2 before escape closes the book.
        // Reopening must resume on "2 / 4".
        run("click 504 462", "tick 1", "key ESCAPE", "tick 1");
        String again = run("use", "tick 2", "screen");
        assertTrue(again.contains("\"2 / 4\""), again);
    }
}
