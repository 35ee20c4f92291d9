/*
 * Turns mob deaths near players who have the Death totem active into soul motes that each player
 * collects over later ticks. death adds a mote at the corpse for every qualifying player, up to 16
 * pending motes per player, and each mote lasts 160 ticks. tick is run per player: it expires old
 * motes, holds each mote back for its first 25 ticks and spends a budget that resets every 20
 * ticks. A collected mote feeds an ally from DeathAllies, or else it goes to the player. MOTES and
 * BUDGET are keyed by player UUID and emptied by clear.
 */
package dev.obrorio.totems.death;

import dev.obrorio.totems.audio.AbilityAudio;
import dev.obrorio.totems.audio.AbilityCue;
import dev.obrorio.totems.events.TotemPassiveEvents;
import dev.obrorio.totems.state.TotemService;
import dev.obrorio.totems.state.TotemType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "zambesitotems")
public final class DeathSouls {
    /**
     * birth is the level time at the death, and end is birth plus 160.
     */
    private record Mote(Vec3 position, long birth, long end) { }
    private static final Map<UUID, List<Mote>> MOTES = new HashMap<>();
    /**
     * Two slots per player: [0] is the start of the current window and [1] is the budget spent in
     * it. Each pickup adds 3 and pickups stop at 12, so there are at most four pickups per window.
     */
    private static final Map<UUID, long[]> BUDGET = new HashMap<>();

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void death(LivingDeathEvent event) {
        if (event.isCanceled() || event.getEntity().m_9236_().f_46443_) return;
        if (!(event.getEntity() instanceof Mob) || event.getEntity().getPersistentData().m_128471_("TotemDeathSummon")) return;
        // One death can create a mote for several players, one mote each, and 144 is the square of
        // 12.
        for (Player candidate : event.getEntity().m_9236_().m_6907_()) if (candidate instanceof ServerPlayer player
                && TotemPassiveEvents.active(player, TotemType.DEATH)
                && player.m_20280_(event.getEntity()) <= 144.0 && !player.m_7307_(event.getEntity())) {
            List<Mote> list = MOTES.computeIfAbsent(player.m_20148_(), ignored -> new ArrayList<>());
            // A player who already has 16 pending motes gets nothing from this death, but the loop
            // still serves the other players.
            if (list.size() >= 16) continue;
            // The mote floats 0.8 above the dead entity's position.
            Vec3 at = event.getEntity().m_20182_().m_82520_(0.0, 0.8, 0.0);
            long now = player.m_9236_().m_46467_();
            list.add(new Mote(at, now, now + 160));
            DeathNetwork.send(player, 6, at, at, -1, 0, 25, false);
        }
    }

    public static void tick(ServerPlayer player) {
        List<Mote> list = MOTES.get(player.m_20148_());
        if (list == null) return;
        long now = player.m_9236_().m_46467_();
        // A new budget opens its window at the current time. Once 20 or more ticks have passed,
        // the window restarts and the spent amount returns to 0.
        long[] budget = BUDGET.computeIfAbsent(player.m_20148_(), ignored -> new long[] { now, 0 });
        if (now - budget[0] >= 20) { budget[0] = now; budget[1] = 0; }
        Iterator<Mote> it = list.iterator();
        while (it.hasNext()) {
            Mote mote = it.next();
            // A mote that reaches its end is removed whether or not it was collected.
            if (now >= mote.end) { it.remove(); continue; }
            // A mote waits while it is younger than 25 ticks, while it is beyond the 144 threshold
            // or while the budget is spent. Mature waiting motes resend their effect only when the
            // level time is a multiple of 20.
            if (now - mote.birth < 25 || player.m_20238_(mote.position) > 144.0 || budget[1] >= 12) {
                if (now - mote.birth >= 25 && now % 20 == 0) DeathNetwork.send(player, 6, mote.position, mote.position, -1, 0, 20, false);
                continue;
            }
            // The ally branch sends the effect toward a point at 0.55 of the ally's height and
            // targets the ally's id.
            Mob ally = DeathAllies.collectSoul(player).orElse(null);
            if (ally != null) DeathNetwork.send(player, 6, mote.position,
                    ally.m_20182_().m_82520_(0.0, ally.m_20206_() * 0.55, 0.0), ally.m_19879_(), 0, 24, true);
            else { // no ally to feed: the soul refunds energy and heals the player
                DeathNetwork.send(player, 6, mote.position, player.m_20182_().m_82520_(0, 1, 0), player.m_19879_(), 0, 24, false);
                TotemService.runtime(player).ledger.refund(TotemType.DEATH, 3.0);
                player.m_5634_(2.0f);
            }
            // Both branches charge the same 3 against the window budget.
            budget[1] += 3;
            AbilityAudio.play(player, AbilityCue.SOUL_PICKUP, ally == null ? player.m_20182_() : ally.m_20182_());
            it.remove();
        }
        // Removing the empty list makes later calls return at once until a new death adds motes,
        // while BUDGET is kept.
        if (list.isEmpty()) MOTES.remove(player.m_20148_());
    }

    /**
     * Drops both the pending motes and the budget window, so the next mote starts a fresh window.
     */
    public static void clear(ServerPlayer player) {
        MOTES.remove(player.m_20148_());
        BUDGET.remove(player.m_20148_());
    }
}
