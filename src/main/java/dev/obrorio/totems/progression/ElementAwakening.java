/*
 * Turns gameplay events into deed counts on per-player totem progress for Fire, Water, Earth and
 * Spirit. A per-tick handler stores each qualifying player's position, level key and tick count in
 * SWIM, replacing the previous entry. It awards Water swim credit from the step between two
 * consecutive ticks, reports the summed count of one item across two inventory lists to Fire deed
 * slot 2, and adds Fire deed slot 1 when a player check holds. Death, fishing, block-break and
 * entity-interact handlers award the other deeds. Death, logout, the skip branch of the tick
 * handler and server stop remove anchors, so a later tick cannot join two separate stretches of
 * movement.
 */
package dev.obrorio.totems.progression;

import dev.obrorio.totems.earth.LoweredEarth;
import dev.obrorio.totems.spirit.RealmDelayedDamage;
import dev.obrorio.totems.state.TotemType;

import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.monster.Blaze;
import net.minecraft.world.entity.monster.Guardian;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.ItemFishedEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "zambesitotems")
public final class ElementAwakening {
    /**
     * Snapshot from the previous tick; the next tick compares its tick count and level key to
     * decide whether the step counts as continuous.
     */
    private record Anchor(Vec3 pos, ResourceKey<Level> level, int tick) {}
    /**
     * Keyed by entity UUID; at most one anchor per player, replaced every qualifying tick.
     */
    private static final Map<UUID, Anchor> SWIM = new ConcurrentHashMap<>();

    /**
     * Credit is hundredths of a block, rounded: a 0.25 block step in water between consecutive
     * ticks gives round(25.0) = 25. A step longer than 3 blocks, a non-finite distance, being out
     * of water, or a break in continuity all give 0, and the guide divides by 100, so its 1,000
     * blocks equal 100,000 credits.
     */
    public static int swimCredit(Vec3 before, Vec3 after, boolean inWater, boolean continuous) {
        double distance = before.m_82554_(after);
        return !inWater || !continuous || !Double.isFinite(distance) || distance > 3D
                ? 0 : (int)Math.round(distance * 100D);
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        // Only the END phase of server-side players is handled, so each player is processed once
        // per tick.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;
        // When either check fails, the anchor is dropped rather than kept, so the first tick after
        // that has no previous position and earns no swim credit.
        if (!player.m_6084_() || player.m_20159_()) {
            SWIM.remove(player.m_20148_());
            return;
        }
        // put both stores the current snapshot and returns the prior one, so each tick compares
        // against exactly the last stored tick.
        Anchor previous = SWIM.put(player.m_20148_(), new Anchor(player.m_20182_(),
                player.m_9236_().m_46472_(), player.f_19797_));
        ProgressionRecord fire = TotemProgress.get(player, TotemType.FIRE);
        // The total is recomputed from the current inventory on every tick, not accumulated, and
        // then passed to observeDeed.
        int obsidian = Stream.concat(player.m_150109_().f_35974_.stream(),
                player.m_150109_().f_35976_.stream())
                .filter(item -> item.m_150930_(Items.f_41999_)).mapToInt(ItemStack::m_41613_).sum();
        fire.observeDeed(2, obsidian);
        // One unit per tick; the guide shows this slot divided by 20, so its 30 seconds equal 600
        // ticks.
        if (player.m_6060_()) fire.deed(1, 1);
        // Continuity needs the stored tick to be exactly one less than the current one and the
        // same level key, so a skipped tick or a change of dimension earns nothing for that step.
        if (previous != null) {
            int amount = swimCredit(previous.pos, player.m_20182_(), player.m_6069_() &&
                    player.m_20069_(), previous.tick == player.f_19797_ - 1
                    && previous.level == player.m_9236_().m_46472_());
            if (amount > 0) TotemProgress.get(player, TotemType.WATER).deed(0, amount);
        }
    }

    @SubscribeEvent
    public static void death(LivingDeathEvent event) {
        // Runs for every dying entity before any killer checks; for entities without an anchor the
        // removal does nothing.
        SWIM.remove(event.getEntity().m_20148_());
        // Credit goes only to a server player found as the damage source's entity, and
        // RealmDelayedDamage.denied can still veto it.
        if (!(event.getSource().m_7639_() instanceof ServerPlayer player)
                || RealmDelayedDamage.denied(event.getEntity(), player)) return;
        // The two type checks are independent; Blaze fills Fire slot 0 and Guardian fills Water
        // slot 1.
        if (event.getEntity() instanceof Blaze) TotemProgress.deed(player, TotemType.FIRE, 0);
        if (event.getEntity() instanceof Guardian) TotemProgress.deed(player, TotemType.WATER, 1);
    }

    @SubscribeEvent
    public static void fishing(ItemFishedEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Sums the stack counts of drops that carry the item tag; deed is called even when the sum
        // is 0.
        int fish = event.getDrops().stream().filter(item -> item.m_204117_(ItemTags.f_13156_))
                .mapToInt(ItemStack::m_41613_).sum();
        TotemProgress.get(player, TotemType.WATER).deed(2, fish);
    }

    /**
     * LOWEST priority, so only breaks that stand are counted. Lower's permission probes are not
     * mining.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void mined(BlockEvent.BreakEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player) || !(event.getLevel() instanceof ServerLevel level)
                || LoweredEarth.get(level).permissionProbe(event)) return;
        // Three block states map to Earth slots 0, 1 and 2 in the order of the guide's Stone,
        // Deepslate and Dirt lines; any other block yields -1 and no deed.
        int deed = event.getState().m_60713_(Blocks.f_50069_) ? 0 : event.getState().m_60713_(Blocks.f_152550_) ? 1
                : event.getState().m_60713_(Blocks.f_50493_) ? 2 : -1;
        if (deed >= 0) TotemProgress.deed(player, TotemType.EARTH, deed);
    }

    /**
     * Bones to wolves, carrots to pigs and wheat to sheep. FeedCredit counts one feed per animal
     * and tick, so a click that reaches both hands counts once.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void fed(PlayerInteractEvent.EntityInteract event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        ItemStack food = event.getItemStack();
        // Slot order matches the guide: wolves 0, pigs 1, sheep 2. The wrong food or the wrong
        // animal yields -1.
        int deed = event.getTarget() instanceof Wolf && food.m_150930_(Items.f_42500_) ? 0
                : event.getTarget() instanceof Pig && food.m_150930_(Items.f_42619_) ? 1
                : event.getTarget() instanceof Sheep && food.m_150930_(Items.f_42405_) ? 2 : -1;
        // claim is evaluated only after a match, so clicks that don't qualify never use up the
        // animal's slot for this tick.
        if (deed >= 0 && FeedCredit.claim(player, event.getTarget())) TotemProgress.deed(player, TotemType.SPIRIT, deed);
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Drops the anchor so a returning player starts without a previous position.
        SWIM.remove(event.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) { SWIM.clear(); }
}
