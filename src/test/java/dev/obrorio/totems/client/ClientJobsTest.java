/*
 * Tests the client's HUD, HUD editor, colour picker, guide screen, animal picker and held-key
 * input. Console lines run on the shared host, and the tests match the text dump that "screen"
 * prints: each text row's position, ARGB colour and string, fills, button states and the open
 * screen's name. The static block sets TestHost.prepare so that hud.json exists before the host
 * starts, which holds only because it runs before any test's first host call. wear() gives each
 * test a known state. line() and energy() pick the last match from a dump, and read() loads files
 * the client writes.
 */
package dev.obrorio.totems.client;

import static dev.obrorio.totems.TestHost.player;
import static dev.obrorio.totems.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import dev.obrorio.totems.TestHost;
import dev.obrorio.totems.state.EquipmentResolver;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import top.theillusivec4.curios.api.CuriosApi;

/** The client's screens and controls, driven from the console. */
class ClientJobsTest {
    static {
        // The player's hud.json before the start: the Air title moved to the top middle and coloured red.
        TestHost.prepare = dir -> {
            try {
                // The layout places the title at x 0.5 and y 0.1 of the screen and colours Air's
                // title 16711680. On the 854 × 480 screen this gives the text at 427,48, as the
                // HUD test expects.
                Path hud = dir.resolve("config/zambesitotems/hud.json");
                Files.createDirectories(hud.getParent());
                Files.writeString(hud, "{\"version\":2,\"rows\":{\"title\":{\"x\":0.5,\"y\":0.1,\"scale\":1.0,\"hidden\":false,"
                        + "\"positioned\":true}},\"rowColors\":{\"AIR\":{\"title\":16711680}}}");
            } catch (IOException e) {
                // Unchecked, because prepare is a Consumer and cannot throw IOException.
                throw new UncheckedIOException(e);
            }
        };
    }

    /** No screen open, nothing worn or carried, the type reset; then a new totem of it worn, awakened and (if asked) activated. */
    private static void wear(String type, boolean active) {
        // Any screen left open by the previous test is closed first, so that keys and clicks reach
        // the HUD.
        if (TestHost.get().client().f_91080_ != null) run("key ESCAPE", "tick 1");
        // Removes the effect that the ink test applies, so that no black-out carries over.
        player().m_21195_(MobEffects.f_19610_);
        // Empties necklace slot 0 and then the inventory list, so that nothing from an earlier
        // test is worn or carried.
        CuriosApi.getCuriosInventory(player()).ifPresent(c -> c.getStacksHandler("necklace")
                .ifPresent(s -> s.getStacks().setStackInSlot(0, ItemStack.f_41583_)));
        Collections.fill(player().m_150109_().f_35974_, ItemStack.f_41583_);
        // Both switches are on and the player is placed at the origin facing +z, so HUD values and
        // positions are comparable across tests.
        run("/totem cooldowns on", "/totem energy on", "/totem reset " + type, "tick 1", "/tp 0.5 -48 0.5", "look 0 0");
        // With an empty type, the reset and teleport above are all that run; the player is left
        // holding nothing.
        if (type.isEmpty()) return;
        run("/give @s zambesitotems:" + type, "wear", "/totem awaken " + type, "tick 2");
        // J activates the totem; 12 ticks let the state reach the client's HUD.
        if (active) run("press J", "tick 12");
    }

    private static String line(String shown, String part) {
        // Returns the last line containing the part, or an empty string when no line matches.
        return shown.lines().filter(l -> l.contains(part)).reduce((a, b) -> b).orElse("");
    }

    private static int energy(String shown) {
        Matcher m = Pattern.compile("\"Energy (\\d+) / \\d+\"").matcher(shown);
        // The last match wins, because a dump from several lines may print the row more than once;
        // -1 means no energy text was shown.
        int last = -1;
        while (m.find()) last = Integer.parseInt(m.group(1));
        return last;
    }

    @Test
    void hudShowsTheTotemRowsCooldownsAndTheLayoutAndColoursOfHudJson() {
        wear("air", true);
        String hud = run("press R", "tick 2", "screen");
        // Opaque red text at 427,48 confirms that hud.json's position and colour reached the HUD.
        assertTrue(hud.contains("text 427,48 #FFFF0000 \"AIR TOTEM\""), hud);
        assertTrue(energy(hud) < 100, hud);
        // Only the prefix is matched, because the activation countdown has started below 10:00.
        assertTrue(hud.contains("\"Activation 9:5"), hud);
        // The blast just pressed shows its remaining cooldown as seconds with one decimal.
        assertTrue(line(hud, "[R] Air Blast").matches(".*\\[R\\] Air Blast +\\d+\\.\\ds\""), hud);
        assertTrue(hud.contains("\"[V] Flight (toggle)\"") && hud.contains("\"Passive: Fall Protection"), hud);
    }

    @Test
    void hudEditorMovesUndoesRedoesSavesAndIsRefusedWithoutATotem() {
        wear("", false);
        // With nothing worn, K shows this refusal instead of opening the editor.
        assertTrue(run("press K", "tick 2").contains("Wear a totem in the necklace slot to edit its HUD."));
        wear("air", false);
        // The activation timer row put back at its default place: picked from the list, Reset Row, Save.
        run("press K", "tick 2", "click 700 166", "click 467 465", "click 307 465", "tick 1");
        String reset = run("screen");
        // The default place of the row is 12,210.
        assertTrue(reset.contains("text 12,210 #FFFFFFFF \"Activation 10:00\""), reset);
        // The drag moves the row by +100,+50, from 12,210 to 112,260.
        String open = run("press K", "tick 2", "drag 20 213 120 263", "tick 1", "screen");
        assertTrue(open.contains("screen: TotemHudEditor") && open.contains("text 112,260 #FFFFFFFF \"Activation 10:00\""), open);
        // Ctrl+Z undoes the move and Ctrl+Y then redoes it.
        assertTrue(run("key CTRL+Z", "tick 1", "screen").contains("text 12,210 #FFFFFFFF \"Activation 10:00\""));
        assertTrue(run("key CTRL+Y", "tick 1", "screen").contains("text 112,260 #FFFFFFFF \"Activation 10:00\""));
        // Save keeps the redone move, in hud.json too; Cancel drops a further one.
        String saved = run("click 307 465", "tick 1", "screen");
        assertTrue(saved.contains("screen: none") && saved.contains("text 112,260 #FFFFFFFF \"Activation 10:00\""), saved);
        // A second drag of +100,+50 is followed by Cancel at 387,465, so the row stays at 112,260.
        String cancelled = run("press K", "tick 2", "drag 120 263 220 313", "click 387 465", "tick 1", "screen");
        assertTrue(cancelled.contains("screen: none") && cancelled.contains("text 112,260 #FFFFFFFF \"Activation 10:00\""), cancelled);
        // The saved layout on disk names the row by its key.
        assertTrue(read(HudLayoutStore.path()).contains("\"activation.time\""));
    }

    @Test
    void hudEditorFieldsPlaceTheRowAndASizeBelowFiftyPercentIsRefused() {
        wear("air", false);
        // The Activate / Deactivate row from the list; X typed as 300, then the size as 20 %.
        String placed = run("press K", "tick 2", "click 700 180", "click 700 398", "key BACKSPACE", "key BACKSPACE", "key BACKSPACE",
                "key BACKSPACE", "type 300", "tick 1", "screen");
        // X 300 takes effect on screen before saving, with the row's y of 224 unchanged.
        assertTrue(placed.contains("text 300,224 #FFFFFFFF \"[J] Activate Totem\""), placed);
        // The size field is at 814,398. A size of 20 lies outside 50 to 300 percent, so an error
        // is shown and Save is disabled.
        String refused = run("click 814 398", "key BACKSPACE", "key BACKSPACE", "key BACKSPACE", "type 20", "tick 1", "screen");
        assertTrue(refused.contains("\"Use X/Y >= 0 and size 50 to 300%.\"") && refused.contains("size 74x20 \"Save\" inactive"), refused);
        // Cancel also drops the earlier X of 300, so the row returns to 12,224.
        assertTrue(run("click 387 465", "tick 1", "screen").contains("text 12,224 #FFFFFFFF \"[J] Activate Totem\""));
    }

    @Test
    void colourPickerFromTheEditorRecoloursTheSelectedRowOnApplyAndSave() {
        wear("air", false);
        // The energy amount row picked from the list, then Colors...: hue strip top (red), square's top right (full red).
        String picker = run("press K", "tick 2", "click 700 152", "click 750 83", "tick 1", "screen");
        assertTrue(picker.contains("screen: HudColorScreen \"HUD text color\"") && picker.contains("\"Energy Amount\" inactive"), picker);
        // The hue strip is clicked at 440,58 and the square's corner at 429,58, then Apply at
        // 380,464 returns to the editor.
        run("click 440 58", "click 429 58", "click 380 464", "tick 1");
        assertTrue(run("screen").contains("screen: TotemHudEditor"));
        String hud = run("click 307 465", "tick 1", "screen");
        assertTrue(hud.matches("(?s).*text 12,194 #FFFF0000 \"Energy \\d+ / 100\".*"), hud);
        // The colour is stored as the decimal RGB 16711680 under the row key "energy.value".
        assertTrue(read(HudLayoutStore.path()).contains("\"energy.value\": 16711680"));
    }

    @Test
    void colourPickedForTheActivationBarFillsItOpaque() {
        wear("air", true);
        // Activation Bar from the list, Colors..., the hue strip's green, the square's top right, Apply, Save.
        String hud = run("press K", "tick 2", "click 700 180", "click 750 83", "tick 1", "click 444 111", "click 429 58",
                "click 380 464", "tick 1", "click 307 465", "tick 1", "screen");
        // The bar's fill carries full alpha FF in its ARGB colour.
        assertTrue(hud.matches("(?s).*fill 12,221\\.\\.\\d+,223 #FF03FF00.*"), hud);
    }

    @Test
    void aMarqueeOverBothEnergyRowsOpensThePickerOnTheAmountRowAndApplyKeepsItsColour() {
        wear("air", true);
        // Records the energy row's current colour field before the editor opens.
        String colour = line(run("tick 1", "screen"), "\"Energy ").split(" ")[4];
        // The marquee from 300,181 to 5,204 spans both energy rows, and the picker opens on the
        // amount row.
        String picker = run("press K", "tick 2", "drag 300 181 5 204", "click 750 83", "tick 1", "screen");
        assertTrue(picker.contains("\"Energy Amount\" inactive"), picker);
        // Applying without picking a new colour must leave the amount row's colour as it was.
        assertEquals(colour, line(run("click 380 464", "tick 1", "click 307 465", "tick 1", "screen"), "\"Energy ").split(" ")[4]);
    }

    @Test
    void guideScreenTurnsPagesStopsAtTheLastAndRemembersThePage() {
        wear("", false);
        // On the cover, the three clicks at 350,462 press "<", which is inactive there, so the
        // page does not move.
        run("/give @s zambesitotems:fire_guide", "use", "tick 1", "click 350 462", "click 350 462", "click 350 462", "tick 1");
        String cover = run("screen");
        assertTrue(cover.contains("screen: TotemGuideScreen \"Fire Totem\"") && cover.contains("\"1 / 4\"")
                && cover.contains("item 395,188 1 zambesitotems:fire") && cover.contains("\"<\" inactive"), cover);
        // Two presses of ">" at 500,462 move from page 1 to page 3.
        String third = run("click 500 462", "click 500 462", "tick 1", "screen");
        assertTrue(third.contains("\"3 / 4\"") && third.contains("\"Passives: Resist fire and lava.\""), third);
        // Closing the guide and using it again reopens it on page 3.
        String again = run("key ESCAPE", "tick 1", "use", "tick 1", "screen");
        assertTrue(again.contains("\"3 / 4\""), again);
        // Three more presses stop at page 4, where ">" becomes inactive.
        String last = run("click 500 462", "click 500 462", "click 500 462", "tick 1", "screen");
        assertTrue(last.contains("\"4 / 4\"") && last.contains("\">\" inactive"), last);
        run("key ESCAPE", "tick 1");
        // Page 4 of 4 is stored as 3 under the type's enum name.
        assertTrue(read(TestHost.get().runDir().resolve("config/zambesitotems/guide-pages.json")).contains("\"FIRE\": 3"));
    }

    @Test
    void animalPickerPicksByTheBubbleSectorAndAClickOnNoBubbleKeepsItOpen() {
        wear("spirit", true);
        // Holding Z for 10 ticks opens the animal picker.
        run("hold Z 10", "tick 10");
        // The centre of the bubbles belongs to no animal.
        String open = run("click 427 250", "tick 1", "screen");
        // The click at the centre picks nothing, and the screen stays open on Wolf.
        assertTrue(open.contains("screen: AspectScreen") && open.contains("[Z] Animal Channel: Wolf"), open);
        // In the Eagle sector, beside (not on) the Eagle button's box.
        String picked = run("click 492 290", "tick 3", "screen");
        // The click falls in the Eagle sector but outside the Eagle button's box, and the pick
        // follows the sector.
        assertTrue(picked.contains("screen: none") && picked.contains("[Z] Animal Channel: Eagle"), picked);
    }

    @Test
    void heldKeySendsHoldBeatsThatKeepTheTorrentPastFifteenTicksAndReleaseEndsIt() {
        wear("fire", true);
        // R is held for 40 ticks; energy is read 10 ticks into the hold.
        int started = energy(run("hold R 40", "tick 10", "screen"));
        String held = run("tick 25", "screen");
        // At 35 ticks, past fifteen, the torrent is still held and no cooldown is shown.
        assertEquals("text 12,246 #FFFFFFFF \"[R] Flame Torrent (hold)\"", line(held, "[R]").trim(), held);
        assertTrue(energy(held) < started, held);
        String released = run("tick 7", "screen");
        // At 42 ticks the hold has ended, and the row shows a 2.0-second cooldown.
        assertTrue(line(released, "[R]").contains("Flame Torrent (hold)  2.0s"), released);
    }

    @Test
    void inkBlindnessOfAmplifierNineBlacksOutTheScreenAndLowerDoesNot() {
        wear("", false);
        player().m_7292_(new MobEffectInstance(MobEffects.f_19610_, 40, 8));
        // Amplifier 8 must not draw the full-screen opaque black fill of 854 × 480.
        assertFalse(run("tick 2", "screen").contains("fill 0,0..854,480 #FF000000"));
        player().m_7292_(new MobEffectInstance(MobEffects.f_19610_, 40, 9));
        // Amplifier 9 does draw it.
        assertTrue(run("tick 2", "screen").contains("fill 0,0..854,480 #FF000000"));
    }

    private static String read(Path file) {
        try {
            // Wraps the checked IOException so that callers inside assertions can read files
            // directly.
            return Files.readString(file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
