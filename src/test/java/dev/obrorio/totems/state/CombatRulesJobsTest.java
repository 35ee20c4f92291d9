package dev.obrorio.totems.state;

import static dev.obrorio.totems.TestHost.player;
import static dev.obrorio.totems.TestHost.run;
import static dev.obrorio.totems.state.CoreJobsTest.bare;
import static dev.obrorio.totems.state.CoreJobsTest.wearActive;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;
import top.theillusivec4.curios.api.CuriosApi;

/** Passives and combat rules, driven from the console. */
class CombatRulesJobsTest {
    private static double armour() {
        return player().m_21133_(Attributes.f_22284_);
    }

    /**
     * Drops the player from 13 blocks above the ground at (x, z) and answers the health lost;
     * health is then restored. It first waits out the safe-fall windows earlier actions leave.
     */
    private static float fallLoss(int x, int z) {
        player().m_21153_(20F);
        run("tick 170", "/tp " + (x + 0.5) + " -35 " + (z + 0.5), "tick 40");
        float lost = 20F - player().m_21223_();
        player().m_21153_(20F);
        return lost;
    }

    /** Summons a mob of the type 1.5 blocks ahead (the player looks along +z at (x, z)) and answers it. */
    private static <T extends LivingEntity> T summonAhead(String type, int x, int z, Class<T> kind) {
        run("/tp " + (x + 0.5) + " -48 " + (z + 0.5), "look 0 45", "/summon minecraft:" + type + " " + (x + 0.5) + " -48 " + (z + 2), "tick 1");
        return player().m_9236_().m_6443_(kind, new AABB(x, -49, z + 1, x + 1, -46, z + 3), e -> true).get(0);
    }

    /** Selects the inventory slot holding the item, as scrolling the hotbar to it does. */
    private static void select(net.minecraft.world.item.Item item) {
        var slots = player().m_150109_().f_35974_;
        for (int i = 0; i < slots.size(); i++) if (slots.get(i).m_41720_() == item) player().m_150109_().f_35977_ = i;
    }

    /** Digs the block just ahead of (x, z) with the attack held, up to the ticks given; answers after how many it broke. */
    private static int dig(int ticks) {
        String shown = run("attack " + ticks, "tick " + ticks);
        Matcher broke = Pattern.compile("broke after (\\d+) ticks").matcher(shown);
        assertTrue(broke.find(), shown);
        return Integer.parseInt(broke.group(1));
    }

    /** Places obsidian on the ground just ahead of (x, z) and digs it with an iron pickaxe within the ticks given; answers whether it dropped. */
    private static boolean digObsidian(int x, int z, int ticks) {
        run("/tp " + (x + 0.5) + " -48 " + (z + 0.5), "look 0 60", "/give @s minecraft:obsidian", "/give @s minecraft:iron_pickaxe");
        select(Items.f_41999_);
        run("use", "tick 1");
        BlockPos placed = new BlockPos(x, -48, z + 1);
        assertSame(Blocks.f_50080_, player().m_9236_().m_8055_(placed).m_60734_());
        select(Items.IRON_PICKAXE);
        dig(ticks);
        assertTrue(player().m_9236_().m_8055_(placed).m_60795_());
        return !player().m_9236_().m_6443_(ItemEntity.class, new AABB(placed).m_82400_(2), e -> e.item().m_150930_(Items.f_41999_)).isEmpty();
    }

    @Test
    void wearingATotemTakesArmourOffAndGivesTheBearersProtectionInstead() {
        bare("earth");
        run("/give @s minecraft:diamond_chestplate", "use", "tick 2");
        assertEquals(8, armour(), 0.001);
        run("/give @s zambesitotems:earth", "wear", "tick 2");
        assertTrue(player().m_6844_(EquipmentSlot.CHEST).m_41619_());
        assertTrue(player().m_150109_().f_35974_.stream().anyMatch(s -> s.m_41720_() == Items.DIAMOND_CHESTPLATE));
        assertEquals(6, armour(), 0.001);
        // Putting it back on while the totem is worn does not last.
        select(Items.DIAMOND_CHESTPLATE);
        run("use", "tick 2");
        assertTrue(player().m_6844_(EquipmentSlot.CHEST).m_41619_());
        assertEquals(6, armour(), 0.001);
        // Taking the totem off takes its protection away.
        CuriosApi.getCuriosInventory(player()).ifPresent(c -> c.getStacksHandler("necklace")
                .ifPresent(s -> s.getStacks().setStackInSlot(0, net.minecraft.world.item.ItemStack.f_41583_)));
        run("tick 2");
        assertEquals(0, armour(), 0.001);
    }

    @Test
    void earthHitsHarderAndDigsOneTierHigher() {
        bare("earth");
        LivingEntity pig = summonAhead("pig", 20, -20, LivingEntity.class);
        run("attack", "tick 1");
        float plain = 20F - pig.m_21223_();
        wearActive("earth");
        run("tick 10");
        pig = summonAhead("pig", 24, -20, LivingEntity.class);
        run("attack", "tick 1");
        assertEquals(plain + 3, 20F - pig.m_21223_(), 0.001);

        // Obsidian drops only for a diamond pickaxe; an active Earth bearer's iron one is enough, and digs it within 200 ticks.
        assertTrue(digObsidian(20, -30, 200));
        run("press J", "tick 12");
        assertFalse(digObsidian(26, -30, 850));

        // Under water a Water bearer digs stone with a pickaxe as fast as on land, a bare player five times slower.
        int[] ticks = new int[2];
        for (int i = 0; i < 2; i++) {
            if (i == 0) bare("water"); else wearActive("water");
            run("/give @s minecraft:iron_pickaxe", "/tp 30.5 -48 -39.5", "look 0 60", "/setblock 30 -48 -39 minecraft:stone",
                    "/setblock 30 -48 -40 minecraft:water", "/setblock 30 -47 -40 minecraft:water");
            ticks[i] = dig(50);
        }
        assertTrue(ticks[1] * 3 < ticks[0], "water bearer " + ticks[1] + " ticks, bare " + ticks[0]);
        run("/setblock 30 -48 -40 minecraft:air", "/setblock 30 -47 -40 minecraft:air");
    }

    @Test
    void fireBearersDoNotBurn() {
        wearActive("fire");
        run("/tp 40.5 -48 40.5", "/setblock 40 -48 40 minecraft:fire", "tick 30");
        assertEquals(20F, player().m_21223_(), 0.001);
        assertFalse(player().m_6060_());
        run("/setblock 40 -48 40 minecraft:air");
    }

    @Test
    void airBearersTakeNoFallDamageAndWolfBearersHalf() {
        bare("air");
        float plain = fallLoss(-30, 30);
        assertEquals(10F, plain, 0.001);
        wearActive("air");
        assertEquals(0F, fallLoss(-30, 30), 0.001);
        wearActive("spirit");
        assertEquals(plain / 2, fallLoss(-30, 30), 0.001);
    }

    @Test
    void aDeathNecklaceHalvesDamageAndMasteredEarthenArmourAbsorbsIt() {
        bare("death");
        float plain = fallLoss(-40, 40);
        run("/give @s zambesitotems:death", "wear");
        assertEquals(plain / 2, fallLoss(-40, 40), 0.001);
        wearActive("earth");
        run("/totem mastery earth", "tick 200");
        assertEquals(0F, fallLoss(-40, 40), 0.001);
    }

    @Test
    void howlMarksAddDamageAndInkMarksKeepMobsFromTargeting() {
        wearActive("spirit");
        LivingEntity pig = summonAhead("pig", -20, -20, LivingEntity.class);
        run("attack", "tick 1");
        float plain = 20F - pig.m_21223_();
        LivingEntity marked = summonAhead("pig", -25, -20, LivingEntity.class);
        run("press G", "tick 5", "attack", "tick 1");
        assertEquals(plain * 1.15F, 20F - marked.m_21223_(), 0.01);

        run("tick 200", "press Z", "tick 12", "press Z", "tick 12");
        assertEquals("SQUID", EquipmentResolver.resolve(player()).m_41784_().m_128461_("TotemAspect"));
        Mob zombie = summonAhead("zombie", -30, -20, Mob.class);
        run("attack", "tick 1");
        assertSame(player(), zombie.m_5448_());
        run("press G", "tick 21");
        assertTrue(zombie.getPersistentData().m_128454_("TotemInkUntil") > 0);
        // Hit again, the inked zombie still does not turn on the player.
        float before = zombie.m_21223_();
        run("/tp " + zombie.m_20185_() + " -48 " + (zombie.m_20189_() - 1.5), "look 0 45", "attack", "tick 1");
        assertTrue(zombie.m_21223_() < before);
        assertNull(zombie.m_5448_());
    }
}
