// Stand-in for Minecraft's Item: only what the mod calls.
package net.minecraft.world.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.common.ToolAction;

public class Item {
    private final int maxStackSize;
    private final Set<TagKey<Item>> tags = new HashSet<>();

    public Item(Item.Properties properties) {
        this.maxStackSize = properties.maxStackSize;
    }

    /** How many of this item one stack holds. */
    public int maxStackSize() {
        return maxStackSize;
    }

    /** The item tags this item is in; mutable, for the host's tag loading. */
    public Set<TagKey<Item>> tags() {
        return tags;
    }

    /** Using the item in the air; a plain item does nothing and passes. */
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        return new InteractionResultHolder<>(InteractionResult.PASS, player.m_21120_(hand));
    }

    /** Forge's hook for client-side item extensions (custom renderer); a plain item gives none. */
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
    }

    /** Forge's tool-action query; a plain item performs none. */
    public boolean canPerformAction(ItemStack stack, ToolAction action) {
        return false;
    }

    /** The attribute modifiers the item grants while in the slot; a plain item grants none. */
    public Multimap<Attribute, AttributeModifier> attributeModifiers(EquipmentSlot slot) {
        return ImmutableMultimap.of();
    }

    public static class Properties {
        int maxStackSize = 64;

        public Item.Properties m_41487_(int maxStackSize) {
            this.maxStackSize = maxStackSize;
            return this;
        }
    }
}
