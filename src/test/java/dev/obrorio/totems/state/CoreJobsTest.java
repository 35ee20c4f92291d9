package dev.obrorio.totems.state;

import static dev.obrorio.totems.TestHost.player;
import static dev.obrorio.totems.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.obrorio.totems.item.TotemItem;

import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** C: the core totem service, driven from the console. */
class CoreJobsTest {
    private static ItemStack worn() {
        return EquipmentResolver.resolve(player());
    }

    @Test
    void activationIsRefusedUntilAwakenedThenTogglesAfterTheTransition() {
        String refused = run("/give @s zambesitotems:air", "wear", "press J", "tick 20", "screen");
        assertTrue(refused.contains("Awakening Requirements"), refused);
        assertFalse(TotemItem.active(worn()));
        String hud = run("/totem awaken air", "press J", "tick 20", "screen");
        assertTrue(TotemItem.active(worn()));
        assertTrue(hud.contains("[R] Air Blast"), hud);
        run("press J", "tick 20");
        assertFalse(TotemItem.active(worn()));
    }
}
