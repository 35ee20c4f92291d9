package dev.obrorio.totems.item;

import dev.obrorio.totems.client.render.TotemItemRenderer;
import dev.obrorio.totems.state.Aspect;
import dev.obrorio.totems.state.TotemType;

import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

/**
 * One totem per TotemType, worn in the necklace slot or held. Its state lives in the stack's tag:
 * TotemActive, the TotemID identity and the spirit aspect.
 */
public class TotemItem extends Item {
    public final TotemType type;

    public TotemItem(TotemType type) {
        super(new Item.Properties().m_41487_(1));
        this.type = type;
    }

    /** False for empty and non-totem stacks. */
    public static boolean active(ItemStack stack) {
        return !stack.m_41619_() && stack.m_41720_() instanceof TotemItem && stack.m_41782_() && stack.m_41783_().m_128471_("TotemActive");
    }

    /** The stack's TotemID, created and stored when absent; never null. */
    public static UUID identity(ItemStack stack) {
        if (stack.m_41619_()) return new UUID(0L, 0L);
        CompoundTag tag = stack.m_41784_();
        if (!tag.m_128403_("TotemID")) tag.m_128362_("TotemID", UUID.randomUUID());
        return tag.m_128342_("TotemID");
    }

    /** The stored aspect, decoded with Aspect.saved; WOLF for other stacks. */
    public static Aspect aspect(ItemStack stack) {
        if (!(stack.m_41720_() instanceof TotemItem) || !stack.m_41782_()) return Aspect.WOLF;
        CompoundTag tag = stack.m_41783_();
        return Aspect.saved(tag.m_128461_("TotemAspect"), tag.m_128451_("TotemMode"));
    }

    public static void aspect(ItemStack stack, Aspect aspect) {
        stack.m_41784_().m_128359_("TotemAspect", aspect.name());
    }

    /** Hands the host the renderer that draws the totem in hand and in inventories. */
    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private TotemItemRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (renderer == null) renderer = new TotemItemRenderer();
                return renderer;
            }
        });
    }
}
