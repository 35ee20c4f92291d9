/*
 * Exercises totem stands, totem-site structures and shrine features by running console-style
 * commands through the shared test host, then reading the player's server level directly. Before
 * each test the player's inventory slots and the first necklace slot are emptied, so held items
 * and drop counts start from nothing. The helpers read the block at a position, scan a box for the
 * first stand block entity, and render the item entities near a position as one string. The stand
 * tests match that string with split and regex. Each test places its blocks at its own
 * coordinates.
 */
package dev.obrorio.totems.stand;

import static dev.obrorio.totems.TestHost.player;
import static dev.obrorio.totems.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.obrorio.totems.item.TotemItem;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import top.theillusivec4.curios.api.CuriosApi;

/** Blocks and world, driven from the console. */
class WorldJobsTest {
    @BeforeEach
    void emptyHanded() {
        // Each slot is overwritten in place rather than removed, so the list keeps its size. The
        // necklace slot is cleared as well, so a totem worn in an earlier test cannot carry over.
        player().m_150109_().f_35974_.replaceAll(s -> ItemStack.f_41583_);
        CuriosApi.getCuriosInventory(player()).ifPresent(c -> c.getStacksHandler("necklace")
                .ifPresent(s -> s.getStacks().setStackInSlot(0, ItemStack.f_41583_)));
    }

    /**
     * Goes from the block state at the position to its block, so callers can test it with
     * instanceof or compare it with == against a block constant.
     */
    private static Block block(int x, int y, int z) {
        return player().m_284548_().m_8055_(new BlockPos(x, y, z)).m_60734_();
    }

    /** Where the first stand block entity in the box is, or null. */
    private static BlockPos stand(BlockPos from, BlockPos to) {
        // Walks every position between the two corners and stops at the first one whose block
        // entity is a TotemStandEntity. It returns null when there is none, which the site test
        // turns into an assertNotNull failure.
        for (BlockPos pos : BlockPos.m_121940_(from, to))
            if (player().m_284548_().m_7702_(pos) instanceof TotemStandEntity) return pos.m_7949_();
        return null;
    }

    private static String dropsNear(BlockPos pos) {
        // Gathers the item entities in the position's box grown by 2 on every side and joins their
        // stacks' text into one list string, which callers search by substring and regex.
        return player().m_284548_().m_6443_(ItemEntity.class, new AABB(pos).m_82400_(2)).stream()
                .map(item -> item.item().toString()).toList().toString();
    }

    @Test
    void aStandIsPlacedTwoHighOpensStoresReturnsAndDropsItsTotemWhenBroken() {
        // The player stands at the block centre looking down 60 degrees, so the use places the
        // stand on the ground just ahead along +z. The stand has its lower half at y -48 and its
        // upper half at -47, and one tick lets the placement finish.
        run("/give @s zambesitotems:earth_totem_stand", "/tp 20.5 -48 -19.5", "look 0 60", "use", "tick 1");
        assertTrue(block(20, -48, -19) instanceof TotemStandBlock && block(20, -47, -19) instanceof TotemStandBlock);
        // A second use on the placed stand opens it. The command output's sound line is the only
        // sign of that.
        assertTrue(run("use", "tick 1").contains("[sound] minecraft:block.stand_door.open"));
        // Using the stand while shift is held for 8 ticks puts the freshly given totem into it.
        // The empty main hand and the displayed TotemItem together show that the item left the
        // player.
        run("/give @s zambesitotems:earth", "hold LSHIFT 8", "tick 1", "use", "tick 1");
        TotemStandEntity stand = (TotemStandEntity) player().m_284548_().m_7702_(new BlockPos(20, -48, -19));
        assertTrue(player().m_21205_().m_41619_() && stand.displayed().m_41720_() instanceof TotemItem);
        run("use", "tick 1");
        assertTrue(stand.displayed().m_41619_());
        // The attack is held for 80 ticks while 80 ticks run, long enough to break the stand.
        run("use", "tick 1", "attack 80", "tick 80");
        assertTrue(block(20, -48, -19) == Blocks.f_50016_ && block(20, -47, -19) == Blocks.f_50016_);
        String drops = dropsNear(new BlockPos(20, -48, -19));
        // Split with limit -1 yields one more piece than there are matches, so a length of 2 means
        // the stand's id appears exactly once. The regex needs the bare earth id followed by a
        // comma or a closing bracket, so the text earth_totem_stand alone cannot satisfy it.
        assertTrue(drops.split("earth_totem_stand", -1).length == 2 && drops.matches(".*zambesitotems:earth[,\\]].*"), "the stand once and its totem: " + drops);
    }

    @Test
    void breakingTheUpperHalfRemovesBothAndDropsTheTotem() {
        // After the air totem is stored, the look drops from a pitch of 60 to 10, so the attack
        // aims higher on the stand than the look that placed it.
        run("/give @s zambesitotems:earth_totem_stand", "/tp 30.5 -48 -19.5", "look 0 60", "use",
                "/give @s zambesitotems:air", "hold LSHIFT 2", "tick 1", "use", "tick 2", "look 0 10", "attack 80", "tick 80");
        assertTrue(block(30, -48, -19) == Blocks.f_50016_ && block(30, -47, -19) == Blocks.f_50016_);
        String drops = dropsNear(new BlockPos(30, -48, -19));
        assertTrue(drops.split("earth_totem_stand", -1).length == 2 && drops.matches(".*zambesitotems:air[,\\]].*"), "the stand once and its totem: " + drops);
    }

    @Test
    void totemSitesPlaceAStandWithItsTotemAndALootChestWhereTheirKindGoes() {
        // Both placements run in one call, so both success messages are looked for in the same
        // output.
        String placed = run("/place structure zambesitotems:totem_site/air 32 -48 32",
                "/place structure zambesitotems:totem_site/earth 16 -48 16");
        assertTrue(placed.contains("Placed structure \"zambesitotems:totem_site/air\"")
                && placed.contains("Placed structure \"zambesitotems:totem_site/earth\""), placed);
        // Air sites hang high in the sky; earth sites lie deep, more than 4 below the surface.
        BlockPos air = stand(new BlockPos(24, 140, 24), new BlockPos(48, 300, 48));
        // The earth box spans y -64 to -53. The ground is at -48, and -48 minus 4 is -52, so every
        // position in the box is more than 4 below the surface.
        BlockPos earth = stand(new BlockPos(-8, -64, -8), new BlockPos(40, -53, 40));
        assertNotNull(air);
        assertNotNull(earth);
        for (BlockPos at : new BlockPos[]{air, earth}) {
            TotemStandEntity stand = (TotemStandEntity) player().m_284548_().m_7702_(at);
            assertTrue(stand.displayed().m_41783_().m_128441_("TotemID"));
            // The found position must be the stand's lower half, so the later chest scan is
            // centred on the stand's ground level.
            assertEquals(DoubleBlockHalf.LOWER, stand.m_58900_().m_61143_(TotemStandBlock.HALF));
            boolean chest = false;
            // Scans the 3x3 square at the stand's height, with offsets -1 to 1 on x and z. The
            // flag is overwritten at each chest found, so the test passes only when the last chest
            // in scan order has a loot table.
            for (BlockPos pos : BlockPos.m_121940_(at.m_7918_(-1, 0, -1), at.m_7918_(1, 0, 1)))
                if (player().m_284548_().m_7702_(pos) instanceof Blocks.ChestContents contents) chest = contents.lootTable != null;
            assertTrue(chest);
        }
    }

    @Test
    void sitesOfOtherRealmsAreRefusedInTheOverworldPlains() {
        // Spirit sites belong to jungles and death sites to the End; the host's one biome is plains.
        assertTrue(run("/place structure zambesitotems:totem_site/spirit 2000 -48 2000").contains("Failed to place structure"));
        assertTrue(run("/place structure zambesitotems:totem_site/death 2000 -48 2000").contains("Failed to place structure"));
    }

    @Test
    void shrinesPlaceTheirShrine() {
        // Both features are placed in one run, at z 40 and z -40, so their footprints stay apart.
        run("/place feature zambesitotems:earth_shrine -40 -48 40", "/place feature zambesitotems:spirit_shrine -40 -48 -40");
        // The earth shrine is sunk five below the surface under its marker pair; the spirit shrine
        // stands open on the surface with corner pillars.
        assertTrue(block(-40, -53, 40) == Blocks.f_50225_ && block(-40, -48, 40) == Blocks.f_152541_
                && block(-36, -51, 40) == Blocks.f_50222_, "earth shrine");
        // (-43, -46, -37) is three off the centre on both x and z and two up, on a corner pillar.
        // (-41, -47, -40), beside the centre, must hold the same block constant the stand tests
        // expect after breaking.
        assertTrue(block(-40, -48, -40) == Blocks.f_50225_ && block(-43, -46, -37) == Blocks.f_50225_
                && block(-41, -47, -40) == Blocks.f_50016_, "spirit shrine");
    }

    @Test
    void aShrineIsRefusedOnUnevenGround() {
        run("/place feature zambesitotems:spirit_shrine 40 -48 -40");
        // The new footprint takes in a three-high corner pillar of the first shrine.
        assertTrue(run("/place feature zambesitotems:spirit_shrine 46 -48 -40").contains("Failed to place feature"));
    }
}
