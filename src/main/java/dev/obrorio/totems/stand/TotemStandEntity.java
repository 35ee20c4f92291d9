/*
 * Holds at most one totem item plus an open flag, and animates a progress value toward the flag.
 * transfer moves a totem between the player's main hand or a necklace curio slot and the stand.
 * Every change goes through changed(), which marks the entity dirty and pushes a block update so
 * clients receive the data packet. read is shared by load, the update tag and the data packet, and
 * it clears any stored stack that isn't a TotemItem.
 */
package dev.obrorio.totems.stand;

import dev.obrorio.totems.item.TotemItem;
import dev.obrorio.totems.state.EquipmentResolver;
import dev.obrorio.totems.state.TotemService;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

public final class TotemStandEntity extends BlockEntity {
    private ItemStack totem = ItemStack.f_41583_;
    private boolean open;
    /**
     * progress stays within 0 to 1; previous holds last tick's value for interpolation.
     */
    private float progress;
    private float previous;

    public TotemStandEntity(BlockPos pos, BlockState state) { super(StandRegistry.ENTITY.get(), pos, state); }

    public ItemStack displayed() { return totem; }
    public boolean open() { return open; }
    /**
     * Blends previous and progress by the partial-tick fraction.
     */
    public float progress(float partial) { return Mth.m_14179_(partial, previous, progress); }

    public void tick() {
        previous = progress;
        // Steps 1/15 per tick toward 1 when open and toward 0 when closed, bounded to 0..1, so a
        // full swing from 0 takes 15 ticks.
        progress = Mth.m_14036_(progress + (open ? 1 : -1) / 15.0F, 0.0F, 1.0F);
    }

    private void changed() {
        m_6596_();
        // Passes the same state as old and new with flag 3, so only the entity data is refreshed
        // for listeners.
        if (f_58857_ != null) f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
    }

    public void toggle() {
        open = !open;
        changed();
        // The sound is picked from the new value of open.
        if (f_58857_ != null) f_58857_.m_5594_(null, f_58858_, open ? SoundEvents.f_12629_ : SoundEvents.f_12628_,
                SoundSource.BLOCKS, 0.6F, 1.2F);
    }

    public void transfer(Player player) {
        if (f_58857_ == null || f_58857_.f_46443_) return;
        ItemStack held = player.m_21205_();
        if (!totem.m_41619_()) {
            // When the totem is returned it goes to an empty necklace slot if one accepts it, and
            // otherwise into the main hand, which is known to be empty here.
            if (!held.m_41619_()) return; // taking the totem back needs an empty main hand
            if (!equip(player, totem)) player.m_21008_(InteractionHand.MAIN_HAND, totem);
            totem = ItemStack.f_41583_;
            changed(); return;
        }
        // The source is a totem in the main hand first, then the first necklace curio holding a
        // TotemItem, otherwise empty.
        ItemStack source = held.m_41720_() instanceof TotemItem ? held
                : CuriosApi.getCuriosInventory(player).map(inv -> inv.findCurios("necklace").stream()
                .map(result -> result.stack()).filter(stack -> stack.m_41720_() instanceof TotemItem).findFirst()
                .orElse(ItemStack.f_41583_)).orElse(ItemStack.f_41583_);
        if (source.m_41619_()) return;
        // The comparison is by identity: if the stack EquipmentResolver reports is the one being
        // stored, TotemService.stop runs first for server players.
        if (player instanceof ServerPlayer server && EquipmentResolver.resolve(player) == source) TotemService.stop(server);
        // Splits off one item, so a larger stack leaves the rest with the player, and stores it
        // marked inactive.
        totem = source.m_41620_(1); totem.m_41784_().m_128379_("TotemActive", false);
        changed(); player.m_150109_().m_6596_();
    }

    private static boolean equip(Player player, ItemStack stack) {
        return CuriosApi.getCuriosInventory(player).map(inv -> {
            // Returns false when the necklace slot is locked, missing, or has no empty index that
            // accepts the stack; the first suitable index wins.
            if (inv.getLockedSlots().contains("necklace")) return false;
            Optional<ICurioStacksHandler> slot = inv.getStacksHandler("necklace");
            if (slot.isEmpty()) return false;
            IDynamicStackHandler handler = slot.get().getStacks();
            for (int i = 0; i < handler.getSlots(); i++) {
                SlotContext context = new SlotContext("necklace", player, i, false, true);
                if (handler.getStackInSlot(i).m_41619_() && handler.isItemValid(i, stack) && CuriosApi.isStackValid(context, stack)) {
                    inv.setEquippedCurio("necklace", i, stack); return true;
                }
            }
            return false;
        }).orElse(false);
    }

    public void drop() {
        if (f_58857_ != null && !f_58857_.f_46443_ && !totem.m_41619_()) {
            // Spawns the stack centered on the lower half, one block up.
            Containers.m_18992_(f_58857_, f_58858_.m_123341_() + 0.5, f_58858_.m_123342_() + 1, f_58858_.m_123343_() + 0.5, totem);
            totem = ItemStack.f_41583_;
        }
    }

    @Override protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag); tag.m_128379_("Open", open);
        // The Totem key is omitted when empty; read then finds no TotemItem and keeps the stand
        // empty.
        if (!totem.m_41619_()) tag.m_128365_("Totem", totem.m_41739_(new CompoundTag()));
    }

    private void read(CompoundTag tag, boolean initial) {
        open = tag.m_128471_("Open"); totem = ItemStack.m_41712_(tag.m_128469_("Totem"));
        // Any loaded totem is forced to a count of 1 and marked inactive.
        if (!(totem.m_41720_() instanceof TotemItem)) totem = ItemStack.f_41583_;
        else { totem.m_41764_(1); totem.m_41784_().m_128379_("TotemActive", false); }
        // Loads and update tags snap the animation to its end; data packets pass false so the
        // stand animates toward the new state.
        if (initial) previous = progress = open ? 1 : 0;
    }

    @Override public void m_142466_(CompoundTag tag) { super.m_142466_(tag); read(tag, true); }
    @Override public CompoundTag m_5995_() { return m_187482_(); }
    public ClientboundBlockEntityDataPacket getUpdatePacket() { return ClientboundBlockEntityDataPacket.m_195640_(this); }
    @Override public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket packet) {
        // Packets without a tag are ignored.
        if (packet.m_131708_() != null) read(packet.m_131708_(), false);
    }
    @Override public void handleUpdateTag(CompoundTag tag) { read(tag, true); }
    @Override public AABB getRenderBoundingBox() { return new AABB(f_58858_).m_82400_(1).m_82363_(0, 1, 0); }
    @Override public Packet m_58483_() { return getUpdatePacket(); }
}
