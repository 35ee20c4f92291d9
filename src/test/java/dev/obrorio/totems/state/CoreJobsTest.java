/*
 * Drives the core totem service through console commands, key presses and screen dumps from the
 * shared test host. It then checks the worn stack's tag and the text the HUD shows. bare and
 * wearActive are package-visible setup that other test classes import. bare empties the necklace
 * and inventory and resets the type with cooldowns and energy switched on; wearActive builds on it
 * to wear, awaken and activate a fresh totem. Small regex helpers read the dumps: the last Energy
 * value, the Activation minutes and seconds, or the last line holding a label. Some checks sleep
 * in real time, because the reserve and the mastery wear advance with the clock.
 */
package dev.obrorio.totems.state;

import static dev.obrorio.totems.TestHost.player;
import static dev.obrorio.totems.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import dev.obrorio.totems.TestHost;
import dev.obrorio.totems.item.TotemItem;
import dev.obrorio.totems.progression.ItemMastery;
import dev.obrorio.totems.progression.TotemProgress;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import top.theillusivec4.curios.api.CuriosApi;

/** The core totem service, driven from the console. */
class CoreJobsTest {
    private static ItemStack worn() {
        // Called again after every action rather than cached, since the tests read the tag of
        // whatever stack is worn at that moment.
        return EquipmentResolver.resolve(player());
    }

    /**
     * Takes the necklace off, empties the inventory (a first join may have brought a chosen totem)
     * and selects the first slot, then resets the type.
     */
    static void bare(String type) {
        // The necklace is emptied before the reset, so no totem stays worn through it.
        CuriosApi.getCuriosInventory(player()).ifPresent(c -> c.getStacksHandler("necklace")
                .ifPresent(s -> s.getStacks().setStackInSlot(0, ItemStack.f_41583_)));
        Collections.fill(player().m_150109_().f_35974_, ItemStack.f_41583_);
        // The selected slot goes back to the first one, so held-item actions start from a known
        // slot.
        player().m_150109_().f_35977_ = 0;
        // Cooldowns and energy are switched back on because several tests turn them off. The final
        // tick lets the reset take effect before the caller continues.
        run("/totem cooldowns on", "/totem energy on", "/totem reset " + type, "tick 1");
    }

    /** A new totem of the type worn in the necklace, awakened and activated. */
    static void wearActive(String type) {
        bare(type);
        // Awakening comes before press J because activation is refused until then. The 12 ticks
        // let the activation transition finish.
        run("/give @s zambesitotems:" + type, "wear", "/totem awaken " + type, "press J", "tick 12");
    }

    private static int number(String pattern, String shown) {
        Matcher m = Pattern.compile(pattern).matcher(shown);
        // Keeps the group of the last match and returns -1 when there is none, so a dump without
        // the field yields -1 rather than an exception.
        int last = -1;
        while (m.find()) last = Integer.parseInt(m.group(1));
        return last;
    }

    private static int energy(String shown) {
        return number("\"Energy (\\d+) / \\d+\"", shown);
    }

    /** The activation reserve the HUD shows, in seconds. */
    private static int reserve(String shown) {
        Matcher m = Pattern.compile("\"Activation (\\d+):(\\d+)\"").matcher(shown);
        assertTrue(m.find(), shown);
        // For example, "Activation 1:05" gives 1 * 60 + 5 = 65 seconds. A missing line fails the
        // assertion, which reports the whole dump.
        return Integer.parseInt(m.group(1)) * 60 + Integer.parseInt(m.group(2));
    }

    private static String line(String shown, String start) {
        // The reduce keeps the last matching line. When nothing matches it returns an empty
        // string, which the step-counting loop then compares like any other line.
        return shown.lines().filter(l -> l.contains(start)).reduce((a, b) -> b).orElse("");
    }

    @Test
    void activationIsRefusedUntilAwakenedThenTogglesAfterTheTransition() {
        bare("air");
        // Without awakening, press J shows the requirements screen and leaves the totem inactive.
        String refused = run("/give @s zambesitotems:air", "wear", "press J", "tick 20", "screen");
        assertTrue(refused.contains("Awakening Requirements"), refused);
        assertFalse(TotemItem.active(worn()));
        // Once awakened, the same press activates the totem and the HUD lists the R ability.
        String hud = run("/totem awaken air", "press J", "tick 20", "screen");
        assertTrue(TotemItem.active(worn()));
        assertTrue(hud.contains("[R] Air Blast"), hud);
        run("press J", "tick 20");
        assertFalse(TotemItem.active(worn()));
    }

    @Test
    void spendingCostsEnergyAndACooldownThatCountsDownAndTheLedgerSurvivesRelogging() {
        wearActive("air");
        run("/tp 0 -48 -30", "look 0 0");
        int before = energy(run("screen"));
        String spent = run("press R", "tick 4", "screen");
        // Air Blast costs 18 energy. The delta of 1 allows for energy regained during the 4 ticks.
        assertEquals(before - 18, energy(spent), 1, spent);
        // The State packet comes every 5 ticks: over 10 ticks the shown cooldown steps twice.
        int steps = 0;
        // The loop's starting line comes from the dump taken just after the cast, so a change on
        // the very first tick is counted too.
        String last = line(spent, "[R] Air Blast");
        for (int i = 0; i < 10; i++) {
            String now = line(run("tick 1", "screen"), "[R] Air Blast");
            if (!now.equals(last)) steps++;
            last = now;
        }
        assertEquals(2, steps, last);
        String rested = run("tick 60", "screen");
        // After the cooldown ends, the R line finishes right at the ability name, with no seconds
        // after it.
        assertTrue(line(rested, "[R] Air Blast").endsWith("Air Blast\""), rested);
        assertTrue(energy(rested) > energy(spent), rested);

        int left = energy(run("press R", "tick 5", "screen"));
        // Relogging reconnects the player. Energy within 1 of its earlier value and a line still
        // ending in seconds show that both the ledger and the cooldown were kept.
        TestHost.get().relog();
        String back = run("tick 5", "screen");
        assertEquals(left, energy(back), 1, back);
        assertTrue(line(back, "[R] Air Blast").contains("s\""), back);
    }

    @Test
    void spendingTheLastEnergyEndsTheActivation() {
        wearActive("earth");
        run("/tp 30 -48 30", "/totem cooldowns off");
        // Five casts at yaws 0, 72, 144, 216 and 288, 3 ticks apart and with cooldowns off, are
        // expected to empty the full 100 energy.
        for (int yaw = 0; yaw < 360; yaw += 72) run("look " + yaw + " 30", "press R", "tick 3");
        String shown = run("tick 3", "screen");
        // Cooldowns are switched back on before the assertions, so they are restored even when one
        // fails.
        run("/totem cooldowns on");
        assertTrue(shown.contains("\"Energy 0 / 100\""), shown);
        // The ended activation shows as the HUD offering Activate Totem again.
        assertTrue(shown.contains("[J] Activate Totem"), shown);
        assertFalse(TotemItem.active(worn()));
    }

    @Test
    void switchAbilityTogglesFireAlternateOnlyWhenMasteredAirSuffocationAndEarthOffense() {
        wearActive("fire");
        // Before mastery, C leaves ElementAlternate false. After /totem mastery fire, the same
        // press sets it and the HUD names Fireball.
        run("press C", "tick 12");
        assertFalse(worn().m_41784_().m_128471_("ElementAlternate"));
        String alternate = run("/totem mastery fire", "press C", "tick 6", "screen");
        assertTrue(worn().m_41784_().m_128471_("ElementAlternate"));
        assertTrue(alternate.contains("[R] Fireball"), alternate);

        wearActive("air");
        run("press C", "tick 6");
        assertTrue(worn().m_41784_().m_128471_("AirSuffocation"));

        wearActive("earth");
        String offense = run("press C", "tick 6", "screen");
        // For earth, C stores EarthOffense as the number 1 rather than as a boolean flag.
        assertEquals(1, worn().m_41784_().m_128451_("EarthOffense"));
        assertTrue(offense.contains("[G] Pebble Barrage"), offense);
    }

    @Test
    void modeCyclesSpiritAspectsAHeldModeOpensThePickerAndEarthModeTogglesOffense() {
        wearActive("spirit");
        // A short press of Z cycles the spirit aspect to EAGLE.
        String eagle = run("press Z", "tick 12", "screen");
        assertEquals("EAGLE", worn().m_41784_().m_128461_("TotemAspect"));
        assertTrue(eagle.contains("Animal Channel: Eagle"), eagle);
        // Holding Z for 30 ticks opens AspectScreen instead of cycling the aspect.
        String picker = run("hold Z 30", "tick 30", "screen");
        assertTrue(picker.contains("screen: AspectScreen"), picker);
        Matcher squid = Pattern.compile("AnimalButton at (\\d+),(\\d+) size 40x40 \"Spirit: Squid\"").matcher(picker);
        assertTrue(squid.find(), picker);
        // The reported corner plus 20 on each axis hits the centre of the 40x40 button. A button
        // at 100,60, for example, is clicked at 120,80.
        String picked = run("click " + (Integer.parseInt(squid.group(1)) + 20) + " " + (Integer.parseInt(squid.group(2)) + 20), "tick 3", "screen");
        assertEquals("SQUID", worn().m_41784_().m_128461_("TotemAspect"));
        assertTrue(picked.contains("screen: none") && picked.contains("[R] Tentacle Lash"), picked);

        wearActive("earth");
        // For earth, each press of Z flips EarthOffense, first to 1 and then back to 0.
        run("press Z", "tick 12");
        assertEquals(1, worn().m_41784_().m_128451_("EarthOffense"));
        run("press Z", "tick 12");
        assertEquals(0, worn().m_41784_().m_128451_("EarthOffense"));
    }

    @Test
    void anActiveWornTotemDrainsTheReserveBuildsWearAndBecomesMasteredWithRolledEnergyAndArmour() throws InterruptedException {
        wearActive("water");
        int full = reserve(run("screen"));
        // The reserve follows real time. After a 2.1-second sleep, the next 5 ticks must show at
        // least 2 seconds gone.
        Thread.sleep(2100);
        int drained = reserve(run("tick 5", "screen"));
        assertTrue(drained <= full - 2, full + " -> " + drained);
        // Deactivating and then sleeping 1.1 seconds must raise the reserve again.
        run("press J", "tick 12");
        Thread.sleep(1100);
        int refilled = reserve(run("tick 5", "screen"));
        assertTrue(refilled > drained, drained + " -> " + refilled);

        run("press J", "tick 12");
        // Setting Wear on this compound has to reach the worn stack for the later mastered check
        // to pass.
        CompoundTag mastery = worn().m_41784_().m_128469_("TotemMastery");
        assertTrue(mastery.m_128454_("Wear") > 0, mastery.toString());
        // Two hours of wear, less five milliseconds: the next ticks finish it.
        mastery.m_128356_("Wear", 7_200_000L - 5);
        // The 20 ms sleep is longer than the 5 ms still missing, so the next ticks push Wear past
        // 7,200,000 ms, which is two hours.
        Thread.sleep(20);
        String shown = run("tick 5", "screen");
        mastery = worn().m_41784_().m_128469_("TotemMastery");
        assertTrue(mastery.m_128471_("Mastered"), mastery.toString());
        int energy = mastery.m_128451_("Energy"), armour = mastery.m_128451_("Armor");
        // The rolled armour must fall within 8 to 15 and equal the armour attribute. The HUD's
        // maximum energy must equal the rolled Energy, and the Activation line is gone once
        // mastered.
        assertTrue(armour >= 8 && armour <= 15, mastery.toString());
        assertTrue(shown.contains("/ " + energy + "\""), shown);
        assertEquals(armour, player().m_21133_(Attributes.f_22284_), 0.001);
        assertFalse(shown.contains("\"Activation "), shown);
    }

    @Test
    void adminCommandsGrantResetAndWaiveAndAreRefusedBelowLevelTwo() {
        bare("air");
        String kit = run("/totems testkit");
        assertTrue(kit.contains("All six inactive totems supplied"), kit);
        var totems = player().m_150109_().f_35974_.stream().filter(s -> s.m_41720_() instanceof TotemItem).toList();
        assertEquals(6, totems.size());
        // Every one of the six supplied totems must read as mastered.
        assertTrue(totems.stream().allMatch(s -> ItemMastery.read(s).mastered()));
        // The resets name the test player, Dev, as their target.
        run("/totem reset mastery fire Dev", "/totem reset awakening water Dev");
        assertFalse(ItemMastery.read(ItemMastery.carried(player(), TotemType.FIRE)).mastered());
        assertFalse(TotemProgress.awakened(player(), TotemType.WATER));
        run("/totem awaken water Dev");
        assertTrue(TotemProgress.awakened(player(), TotemType.WATER));

        // Energy and cooldowns are switched off before two casts, and the HUD then reports costs
        // as disabled.
        run("wear", "press J", "tick 12", "/totem energy off", "/totem cooldowns off");
        int before = energy(run("screen"));
        String free = run("look 0 60", "press R", "tick 3", "press R", "tick 3", "screen");
        assertTrue(free.contains("\"Energy Costs Disabled\""), free);
        String paid = run("/totem energy on", "/totem cooldowns on", "tick 5", "screen");
        // With both switched back on, energy is at least its starting value, so neither cast was
        // charged.
        assertTrue(energy(paid) >= before, before + " -> " + paid);

        // A player without operator rights (level 0) is refused every admin command.
        run("/totem reset awakening air");
        var dispatcher = TestHost.get().server().commands.dispatcher;
        // The source wraps the same player at permission level 0. Air was un-awakened just before,
        // so a refused awaken leaves it false, and with energy on the player does not count as
        // free.
        var plain = new CommandSourceStack(player(), TestHost.get().server(), 0);
        for (String command : new String[] {"totem awaken air", "totem energy off", "totem cooldowns off", "totems testkit"})
            assertThrows(CommandSyntaxException.class, () -> dispatcher.execute(command, plain), command);
        assertFalse(TotemProgress.awakened(player(), TotemType.AIR));
        assertFalse(EnergyPolicy.free(player()));
    }
}
