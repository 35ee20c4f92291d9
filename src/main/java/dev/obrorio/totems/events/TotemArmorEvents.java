/*
 * Keeps a totem necklace wearer free of armor and gives them one armor modifier in its place.
 * reconcile moves each armor-slot item and each armor-granting curio into the inventory or onto
 * the ground, then sets the modifier to the amount ItemMastery gives for the necklace; without a
 * necklace it only removes that modifier. Five handlers call reconcile on player tick, equipment
 * change, curio change, login and respawn. BUSY blocks re-entry while reconcile itself changes
 * equipment and curios. give, dropPosition, safeDrop and hazard choose where a stack that does not
 * fit is placed.
 */
package dev.obrorio.totems.events;

import dev.obrorio.totems.item.TotemItem;
import dev.obrorio.totems.progression.ItemMastery;
import dev.obrorio.totems.progression.TotemProgress;
import dev.obrorio.totems.state.BearerEquipment;
import dev.obrorio.totems.state.TotemType;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingEquipmentChangeEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotResult;
import top.theillusivec4.curios.api.event.CurioChangeEvent;

/** Strips worn armor from totem bearers and grants the necklace's protection instead. */
@Mod.EventBusSubscriber(modid = "zambesitotems")
public final class TotemArmorEvents {
    /**
     * One fixed id marks the single modifier, so later calls can find, compare and remove it.
     */
    private static final UUID ARMOR =
            UUID.fromString("ca38421e-f27a-4927-93bf-a4c841bfb127");
    private static final Set<UUID> BUSY = new HashSet<>();

    public static void reconcile(ServerPlayer p) {
        // add returns false when the player is already in the set, so a nested call returns at
        // once; the finally block removes the entry even if an exception escapes.
        if (!BUSY.add(p.m_20148_())) return;
        try {
            ItemStack necklace = BearerEquipment.necklace(p);
            AttributeInstance attr = p.m_21051_(Attributes.f_22284_);
            // With no necklace only the modifier goes; worn armor is left in place.
            if (necklace.m_41619_()) {
                if (attr != null) attr.m_22120_(ARMOR);
                return;
            }
            for (EquipmentSlot slot : EquipmentSlot.values())
                if (slot.m_20743_() == EquipmentSlot.Type.ARMOR) {
                    ItemStack gear = p.m_6844_(slot);
                    // The slot is emptied before give, so the stack is never both worn and handed
                    // back.
                    if (!gear.m_41619_()) { p.m_8061_(slot, ItemStack.f_41583_); give(p, gear); }
                }
            CuriosApi.getCuriosInventory(p).ifPresent(inv -> {
                // List.copyOf takes a snapshot, because setEquippedCurio changes the inventory
                // during the loop.
                for (SlotResult c : List.copyOf(inv.findCurios(s -> !s.m_41619_()))) {
                    ItemStack s = c.stack();
                    // Identity comparison skips the necklace stack itself.
                    if (s == necklace) continue;
                    // A curio counts as armor if armorCandidate says so, or if its modifiers for
                    // that slot include any entry for the same attribute reconcile adds its
                    // protection to; the query id comes from identifier plus index, e.g. "ring"
                    // and 1 give the bytes of "ring1".
                    boolean armor = BearerEquipment.armorCandidate(s)
                            || !CuriosApi.getAttributeModifiers(
                                    c.slotContext(),
                                    UUID.nameUUIDFromBytes((c.slotContext().identifier()
                                            + c.slotContext().index())
                                            .getBytes(StandardCharsets.UTF_8)),
                                    s).get(Attributes.f_22284_).isEmpty();
                    if (armor) {
                        inv.setEquippedCurio(c.slotContext().identifier(),
                                c.slotContext().index(), ItemStack.f_41583_);
                        give(p, s);
                    }
                }
            });
            // Relies on BearerEquipment.necklace returning a TotemItem stack whenever it is not
            // empty.
            TotemType type = ((TotemItem) necklace.m_41720_()).type;
            TotemProgress.get(p, type);
            double amount = ItemMastery.ensure(p, necklace).armor();
            if (attr != null) {
                AttributeModifier old = attr.m_22111_(ARMOR);
                // The modifier is replaced only when missing or its amount differs, so calling
                // this every tick leaves an unchanged modifier alone.
                if (old == null || old.m_22218_() != amount) {
                    attr.m_22120_(ARMOR);
                    attr.m_22118_(new AttributeModifier(ARMOR, "Totem bearer protection", amount,
                            AttributeModifier.Operation.ADDITION));
                }
            }
        } finally { BUSY.remove(p.m_20148_()); }
    }

    private static boolean hazard(BlockState s) {
        // A state is a hazard if its m_60819_ result is not m_76178_, if it is in the tag, or if
        // it is one of the six listed blocks.
        return !s.m_60819_().m_76178_() || s.m_204336_(BlockTags.f_13076_)
                || s.m_60713_(Blocks.f_50450_) || s.m_60713_(Blocks.f_50128_)
                || s.m_60713_(Blocks.f_50683_) || s.m_60713_(Blocks.f_50684_)
                || s.m_60713_(Blocks.f_152499_) || s.m_60713_(Blocks.f_50685_);
    }

    /** The full item box must be open, loaded, hazard-free and rest on solid support. */
    private static boolean safeDrop(ServerPlayer p, Vec3 at) {
        // The box is 0.25 wide and 0.25 tall, centred on the point horizontally, with its bottom
        // at the point.
        AABB box = new AABB(at.f_82479_ - 0.125, at.f_82480_, at.f_82481_ - 0.125,
                at.f_82479_ + 0.125, at.f_82480_ + 0.25, at.f_82481_ + 0.125);
        if (!p.m_9236_().m_6857_().m_61935_(box)) return false;
        // The scan starts half a block below the box, so the block the item would rest on is also
        // checked.
        for (BlockPos pos : BlockPos.m_121940_(
                BlockPos.m_274561_(box.f_82288_, box.f_82289_ - 0.5, box.f_82290_),
                BlockPos.m_274561_(box.f_82291_, box.f_82292_, box.f_82293_)))
            if (!p.m_9236_().m_46805_(pos) || hazard(p.m_9236_().m_8055_(pos))) return false;
        BlockState support = p.m_9236_().m_8055_(
                BlockPos.m_274446_(at.m_82520_(0, -0.5, 0)));
        // The support block's shape at that position must not be empty, and the box must also pass
        // m_45772_.
        return !support.m_60812_(p.m_9236_(), BlockPos.m_274446_(at.m_82520_(0, -0.5, 0))).m_83281_()
                && p.m_9236_().m_45772_(box);
    }

    /** Prefer a spot just ahead of the player, then search nearby placements. */
    private static Vec3 dropPosition(ServerPlayer p) {
        // Zeroing the vertical part keeps the preferred spot level with the player, whatever the
        // pitch.
        Vec3 direction = p.m_20154_().m_82542_(1, 0, 1).m_82541_();
        // The first try is 0.8 blocks ahead and 0.15 up.
        Vec3 preferred = p.m_20182_().m_82549_(direction.m_82490_(0.8)).m_82520_(0, 0.15, 0);
        if (safeDrop(p, preferred)) return preferred;

        // Rings grow from r 0 to 4, and each ring rescans the full square; dy tries the same level
        // first, then alternates up and down before going only upward. Worst case is
        // (1+9+25+49+81) × 9 = 1485 safeDrop calls.
        for (int r = 0; r <= 4; r++) for (int dy : new int[]{0, 1, -1, 2, -2, 3, 4, 5, 6})
            for (int dx = -r; dx <= r; dx++) for (int dz = -r; dz <= r; dz++) {
                Vec3 at = p.m_20182_().m_82520_(dx, dy + 0.15, dz);
                if (safeDrop(p, at)) return at;
            }
        return p.m_20182_().m_82520_(0, 0.8, 0); // last resort: just above the player
    }

    private static void give(ServerPlayer p, ItemStack gear) {
        p.m_150109_().m_36054_(gear);
        // The emptiness check after the inventory add relies on that call shrinking the stack by
        // what it placed; only the remainder is dropped.
        if (gear.m_41619_()) return;
        Vec3 at = dropPosition(p);
        ItemEntity drop = p.m_36176_(gear, false);
        // The dropped entity is moved from where it spawned to the point dropPosition chose.
        if (drop != null) { drop.m_146884_(at); drop.m_20256_(Vec3.f_82478_);
            drop.m_32010_(20); }
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent e) {
        // Only the END phase of server players triggers reconcile.
        if (e.phase == TickEvent.Phase.END && e.player instanceof ServerPlayer p) reconcile(p);
    }

    @SubscribeEvent
    public static void equipment(LivingEquipmentChangeEvent e) {
        if (e.getEntity() instanceof ServerPlayer p) reconcile(p);
    }

    @SubscribeEvent
    public static void curios(CurioChangeEvent e) {
        if (e.getEntity() instanceof ServerPlayer p) reconcile(p);
    }

    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent e) {
        if (e.getEntity() instanceof ServerPlayer p) reconcile(p);
    }

    @SubscribeEvent
    public static void respawn(PlayerEvent.PlayerRespawnEvent e) {
        if (e.getEntity() instanceof ServerPlayer p) reconcile(p);
    }
}
