/*
 * Answers HUD questions about the local player's totems: which type is worn in the necklace curio
 * slot, whether a type is mastered, and which HUD mode follows from its awakened, active and
 * mastered flags.
 */
package dev.obrorio.totems.client;

import dev.obrorio.totems.item.TotemItem;
import dev.obrorio.totems.progression.ItemMastery;
import dev.obrorio.totems.state.TotemType;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.CuriosApi;

public final class HudUnlocks {
    /** Type of the totem worn in the necklace curio slot, or null. */
    public static dev.obrorio.totems.state.TotemType wornType() {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player == null) return null;
        // Also null when the Curios inventory does not resolve or no necklace slot holds a
        // TotemItem. The first matching slot wins.
        return CuriosApi.getCuriosInventory(player).resolve().flatMap(inventory ->
                inventory.findCurios("necklace").stream()
                        .map(slot -> slot.stack().m_41720_())
                        .filter(TotemItem.class::isInstance)
                        .map(totem -> ((TotemItem) totem).type)
                        .findFirst()).orElse(null);
    }
    /**
     * Either empty or holding just the worn type.
     */
    public static List<TotemType> types() {
        var worn = wornType();
        return worn == null ? List.of() : List.of(worn);
    }
    /** Mastery from the client state for the current type, else from the first matching inventory stack. */
    public static boolean mastered(TotemType type) {
        // The synced state decides when it describes this type. Otherwise the first matching stack
        // in the main inventory decides, and no match means false.
        if (ClientState.state.type() == type.ordinal()) return ClientState.state.mastered();
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player == null) return false;
        for (ItemStack stack : player.m_150109_().f_35974_)
            if (ItemMastery.matches(stack, type)) return ItemMastery.read(stack).mastered();
        return false;
    }
    public static int mode(TotemType type) {
        // Active counts only when the synced state is for this same type.
        return HudDetectedState.mode(ProgressionClientState.get(type).awakened(),
                ClientState.state.type() == type.ordinal() && ClientState.state.active(), mastered(type));
    }
    private HudUnlocks() {}
}
