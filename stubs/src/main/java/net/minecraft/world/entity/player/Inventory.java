// Stand-in for Minecraft's Inventory: only what the mod calls.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A player's slots: 36 main slots (the first 9 are the hotbar), one offhand slot and the armor
 * slots (by equipment slot). Container indices run over the main slots, then the offhand.
 */
public class Inventory {
    public static final int MAIN_SIZE = 36;
    public final Player player;
    public final List<ItemStack> f_35974_ = new ArrayList<>(Collections.nCopies(MAIN_SIZE, ItemStack.f_41583_));
    public final List<ItemStack> f_35976_ = new ArrayList<>(Collections.nCopies(1, ItemStack.f_41583_));
    public final Map<EquipmentSlot, ItemStack> armor = new HashMap<>();
    /** The selected hotbar slot. */
    public int f_35977_;
    /** Counts changes, so a later sync can tell whether anything moved. */
    public int changes;

    public Inventory(Player player) {
        this.player = player;
    }

    public ItemStack selected() {
        return f_35974_.get(f_35977_);
    }

    public int m_6643_() {
        return MAIN_SIZE + f_35976_.size();
    }

    public ItemStack m_8020_(int index) {
        if (index < 0 || index >= m_6643_()) return ItemStack.f_41583_;
        return index < MAIN_SIZE ? f_35974_.get(index) : f_35976_.get(index - MAIN_SIZE);
    }

    public void m_6596_() {
        changes++;
    }

    /**
     * Moves the stack into the first empty main slot. The given stack is emptied when it was
     * taken; it is left as it is (for the caller to drop) when every slot is full.
     */
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) return false;
        for (int i = 0; i < MAIN_SIZE; i++) {
            if (f_35974_.get(i).m_41619_()) {
                f_35974_.set(i, stack.m_41620_(stack.m_41613_()));
                m_6596_();
                return true;
            }
        }
        return false;
    }
}
