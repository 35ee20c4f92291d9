// Stand-in for Minecraft's ArmorItem: only what the mod calls.
package net.minecraft.world.item;

public class ArmorItem extends Item {
    private final net.minecraft.world.entity.EquipmentSlot slot;
    private final int defense;

    public ArmorItem(Item.Properties properties) {
        this(net.minecraft.world.entity.EquipmentSlot.CHEST, 0, properties);
    }

    /** A piece for the armour slot, giving that much armour while worn there. */
    public ArmorItem(net.minecraft.world.entity.EquipmentSlot slot, int defense, Item.Properties properties) {
        super(properties);
        this.slot = slot;
        this.defense = defense;
    }

    /** Using the piece puts it on when its slot is empty. */
    @Override
    public net.minecraft.world.InteractionResultHolder<ItemStack> m_7203_(net.minecraft.world.level.Level level, net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (!player.m_6844_(slot).m_41619_()) return new net.minecraft.world.InteractionResultHolder<>(net.minecraft.world.InteractionResult.FAIL, stack);
        player.m_8061_(slot, stack);
        return new net.minecraft.world.InteractionResultHolder<>(net.minecraft.world.InteractionResult.CONSUME, ItemStack.f_41583_);
    }

    @Override
    public com.google.common.collect.Multimap<net.minecraft.world.entity.ai.attributes.Attribute, net.minecraft.world.entity.ai.attributes.AttributeModifier> attributeModifiers(net.minecraft.world.entity.EquipmentSlot at) {
        if (at != slot || defense == 0) return super.attributeModifiers(at);
        // The modifier's id here is a name-based UUID of "armor" plus the slot name, unlike
        // Minecraft's ArmorItem, which uses fixed UUIDs per slot.
        return com.google.common.collect.ImmutableMultimap.of(net.minecraft.world.entity.ai.attributes.Attributes.f_22284_,
                new net.minecraft.world.entity.ai.attributes.AttributeModifier(java.util.UUID.nameUUIDFromBytes(("armor" + slot).getBytes()),
                        "Armor modifier", defense, net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADDITION));
    }
}
