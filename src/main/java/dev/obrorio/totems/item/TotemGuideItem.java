/*
 * A guide item tied to one TotemType. When a server-side player uses it, their progress is saved
 * and the current progression display is sent to them. A second packet then asks that player's
 * client to open the guide for the type, named by the type's ordinal. On the client side the use
 * only returns the held stack.
 */
package dev.obrorio.totems.item;

import dev.obrorio.totems.network.TotemNetwork;
import dev.obrorio.totems.progression.TotemProgress;
import dev.obrorio.totems.state.TotemType;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.PacketDistributor;

/**
 * The guide for one TotemType. Using it sends the player its progression and then opens the guide
 * screen for the type on the client.
 */
public class TotemGuideItem extends Item {
    public final TotemType type;

    public TotemGuideItem(TotemType type) {
        super(new Item.Properties().m_41487_(1));
        this.type = type;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Only a ServerPlayer is given to the network as a packet target, so on the client side
        // this block is skipped and nothing is sent.
        if (player instanceof ServerPlayer server) {
            // Saved before the display is built and sent, so the packet reflects the stored state.
            TotemProgress.save(server);
            TotemNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> server),
                    new TotemNetwork.ProgressionState(TotemProgress.display(server)));
            // The type travels as its ordinal, so the guide it names depends on TotemType's
            // declaration order; reordering the enum changes which guide an index opens.
            TotemNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> server),
                    new TotemNetwork.GuideOpen(type.ordinal()));
        }
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }
}
