package dev.obrorio.totems.water;

import dev.obrorio.totems.client.ElementClientState;
import dev.obrorio.totems.element.ElementNetwork;
import dev.obrorio.totems.events.TotemPassiveEvents;
import dev.obrorio.totems.item.TotemItem;
import dev.obrorio.totems.state.EquipmentResolver;
import dev.obrorio.totems.state.TotemType;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/** Water pass-through passive: who has it, its flash effect, and whether the
 *  effect is currently shown on the client. */
public final class WaterPassThrough {
    /** Is this entity an active water-totem wearer? (alive, not spectating,
     *  active equipped water totem). */
    public static boolean active(Entity entity) {
        // Dead and spectating players never count.
        if (!(entity instanceof Player player) || !player.m_6084_() || player.m_5833_()) {
            return false;
        }
        // Server players go through the passive check; other players are judged from their
        // resolved equipment.
        if (player instanceof ServerPlayer sp) {
            return TotemPassiveEvents.active(sp, TotemType.WATER);
        }
        ItemStack stack = EquipmentResolver.resolve(player);
        return stack.m_41720_() instanceof TotemItem totem
                && totem.type == TotemType.WATER
                && TotemItem.active(stack);
    }

    /** Sends the pass-through flash effect for this player. */
    public static void flash(ServerPlayer player) {
        // Effect id 208 must match the id visible reads.
        ElementNetwork.send(player,
                208,
                player.m_20182_(), Vec3.f_82478_,
                player.m_19879_(), 0, 8, 1f);
    }

    public static boolean visible(Entity entity) {
        return ElementClientState.active(entity.m_19879_(),
                208);
    }

    private WaterPassThrough() {}
}
