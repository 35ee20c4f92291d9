// Stand-in for Minecraft's FishingRodItem: casting and reeling in. Host-only (the mod does not name it).
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.level.Level;

public class FishingRodItem extends Item {
    public FishingRodItem(Item.Properties properties) {
        super(properties);
    }

    /** Reels in the player's hook (with its catch, if a fish bit), or else casts one along the look. */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        if (!level.f_46443_) {
            FishingHook out = FishingHook.of(player);
            if (out != null) out.retrieve();
            else level.m_7967_(new FishingHook(player, level));
        }
        return new InteractionResultHolder<>(InteractionResult.SUCCESS, player.m_21120_(hand));
    }
}
