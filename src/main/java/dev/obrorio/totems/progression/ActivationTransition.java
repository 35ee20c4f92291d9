/*
 * Runs a delayed toggle of a totem item's active flag on the server. request records one pending
 * change per player and sends a start effect. tick is called per player: it cancels the change if
 * the player dies, turns spectator, or the resolved totem's type, slot or identity changes; it
 * writes the flag at age 8 and drops the record at age 12. cancel clears a pending change and
 * sends a cancel effect. All three share the static pending map keyed by player UUID.
 */
package dev.obrorio.totems.progression;

import dev.obrorio.totems.item.TotemItem;
import dev.obrorio.totems.network.TotemNetwork;
import dev.obrorio.totems.state.EquipmentResolver;
import dev.obrorio.totems.state.TotemService;
import dev.obrorio.totems.state.TotemType;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import top.theillusivec4.curios.api.CuriosApi;

public final class ActivationTransition {
    /**
     * Holds at most one pending transition per player UUID; entries leave only through tick or
     * cancel.
     */
    private static final Map<UUID, Pending> PENDING = new HashMap<>();
    /**
     * item is the stack's identity, location the slot string, start the runtime tick at request,
     * and committed marks that the flag has already been written.
     */
    private record Pending(UUID item, TotemType type, boolean active, String location, long start, boolean committed) {}

    /**
     * Compares by object identity: returns "main" for the main-hand stack, otherwise the matching
     * necklace curio as identifier:index, or "missing" if the stack is in neither.
     */
    private static String location(ServerPlayer player, ItemStack stack) {
        if (player.m_21205_() == stack) return "main";
        return CuriosApi.getCuriosInventory(player).map(handler -> handler.findCurios("necklace").stream()
                .filter(result -> result.stack() == stack)
                .map(result -> result.slotContext().identifier() + ":" + result.slotContext().index()).findFirst().orElse("missing"))
                .orElse("missing");
    }

    public static void request(ServerPlayer player, ItemStack stack) {
        // Ignored while a change is already pending, for stacks that are not totems, and for dead
        // or spectating players.
        if (PENDING.containsKey(player.m_20148_()) || !(stack.m_41720_() instanceof TotemItem item) || !player.m_6084_() || player.m_5833_())
            return;
        // The target state is the opposite of the current one; turning on is refused up front when
        // progress does not allow it, and a sync is sent back.
        boolean active = !TotemItem.active(stack);
        if (active && !TotemProgress.get(player, item.type).canActivate()) { TotemService.sync(player); return; }
        PENDING.put(player.m_20148_(), new Pending(TotemItem.identity(stack), item.type, active,
                location(player, stack), TotemService.runtime(player).tick, false));
        // The x component is 1 when the totem is in the main hand and 0 otherwise.
        TotemNetwork.effect(player, 80, player.m_20182_(), new Vec3(player.m_21205_() == stack ? 1.0 : 0.0, 0.0, 0.0), 12);
    }

    public static void tick(ServerPlayer player) {
        Pending pending = PENDING.get(player.m_20148_());
        if (pending == null) return;
        ItemStack stack = EquipmentResolver.resolve(player);
        // Every check must still match the request, or the pending change is cancelled.
        if (!player.m_6084_() || player.m_5833_() || !(stack.m_41720_() instanceof TotemItem item)
                || item.type != pending.type || !location(player, stack).equals(pending.location)
                || !TotemItem.identity(stack).equals(pending.item)) { cancel(player); return; }
        // With start 100, ticks 100 to 107 wait, tick 108 commits, ticks 109 to 111 do nothing,
        // and tick 112 removes the entry.
        long age = TotemService.runtime(player).tick - pending.start;
        if (age >= 12) { PENDING.remove(player.m_20148_()); return; }
        if (age < 8 || pending.committed) return;
        // Marked committed before the checks below, so later ticks before age 12 never write the
        // flag a second time.
        PENDING.put(player.m_20148_(), new Pending(pending.item, pending.type, pending.active, pending.location, pending.start, true));
        // Rechecked at commit time because progress may have changed during the delay.
        if (pending.active && !TotemProgress.get(player, pending.type).canActivate()) { cancel(player); return; }
        TotemProgress.tick(player, System.nanoTime()); TotemService.stop(player);
        stack.m_41784_().m_128379_("TotemActive", pending.active);
        TotemProgress.tick(player, System.nanoTime());
        TotemNetwork.effect(player, 80, player.m_20182_(), new Vec3(player.m_21205_() == stack ? 1.0 : 0.0, 8.0, 0.0), 4);
        TotemService.sync(player);
    }

    public static void cancel(ServerPlayer player) {
        if (PENDING.remove(player.m_20148_()) != null)
            TotemNetwork.effect(player, 81, player.m_20182_(), Vec3.f_82478_, 1);
    }
}
