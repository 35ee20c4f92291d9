/*
 * Checks the chosen-bearer roll in a world prepared before any test: TestHost.prepare writes a
 * server config with chance 1.0 and the guidebook on, so the first join always chooses the player.
 * One test reads the starting inventory and activates the totem; the other relogs and expects
 * exactly one totem across inventory and curios.
 */
package dev.obrorio.totems.progression;

import static dev.obrorio.totems.TestHost.player;
import static dev.obrorio.totems.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.obrorio.totems.TestHost;
import dev.obrorio.totems.item.TotemGuideItem;
import dev.obrorio.totems.item.TotemItem;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import top.theillusivec4.curios.api.CuriosApi;

/** The chosen bearer, in a world whose server config sets the chance to 1 before the first join. */
class ChosenBearerJobsTest {
    @BeforeAll
    static void everyNewPlayerIsChosen() {
        // prepare is given the run directory. The IOException is wrapped unchecked because the
        // lambda cannot throw a checked one.
        TestHost.prepare = dir -> {
            try {
                Path config = Files.createDirectories(dir.resolve("config/zambesitotems"));
                Files.writeString(config.resolve("server.toml"), "[chosenBearer]\nchance = 1.0\ngiveGuidebook = true\n");
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        };
    }

    @Test
    void theFirstJoinGivesAnAwakenedTotemAndItsGuide() {
        var inventory = player().m_150109_().f_35974_;
        // The totem is expected in slot 0 and its guide in slot 1, and the guide must carry the
        // same type.
        TotemItem totem = (TotemItem) inventory.get(0).m_41720_();
        assertEquals(totem.type, ((TotemGuideItem) inventory.get(1).m_41720_()).type);
        // A screen showing "[R]" right after J means the granted totem activates without any
        // awakening step.
        String active = run("wear", "press J", "tick 20", "screen");
        assertTrue(active.contains("[R]"), active);
    }

    @Test
    void aLaterJoinDoesNotRollAgain() {
        TestHost.get().relog();
        // Both inventory and curios are counted, so the total holds whether or not an earlier test
        // wore the totem.
        long totems = player().m_150109_().f_35974_.stream().filter(s -> s.m_41720_() instanceof TotemItem).count()
                + CuriosApi.getCuriosInventory(player()).map(c -> c.findCurios(s -> s.m_41720_() instanceof TotemItem).size()).orElse(0);
        assertEquals(1, totems);
    }
}
