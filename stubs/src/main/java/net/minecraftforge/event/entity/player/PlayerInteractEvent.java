// Stand-in for Forge's PlayerInteractEvent: only what the mod calls.
package net.minecraftforge.event.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.Event;

/** A player uses a hand; pos is the block used, or the player's own position. */
public class PlayerInteractEvent extends PlayerEvent {
    private final Level level;
    private final InteractionHand hand;
    private final BlockPos pos;
    private final ItemStack itemStack;

    public PlayerInteractEvent(Player player, Level level, InteractionHand hand, BlockPos pos, ItemStack itemStack) {
        super(player);
        this.level = level;
        this.hand = hand;
        this.pos = pos;
        this.itemStack = itemStack;
    }

    public Level getLevel() {
        return level;
    }

    public InteractionHand getHand() {
        return hand;
    }

    public BlockPos getPos() {
        return pos;
    }

    /**
     * Returns the stack given to the constructor; Forge's getItemStack reads the player's item in
     * this hand at each call.
     */
    public ItemStack getItemStack() {
        return itemStack;
    }

    /** useBlock and useItem decide whether the block's and the item's use run (DENY skips one). */
    public static class RightClickBlock extends PlayerInteractEvent {
        private Event.Result useBlock = Event.Result.DEFAULT;
        private Event.Result useItem = Event.Result.DEFAULT;

        public RightClickBlock(Player player, Level level, InteractionHand hand, BlockPos pos, ItemStack itemStack) {
            super(player, level, hand, pos, itemStack);
        }

        public Event.Result getUseBlock() {
            return useBlock;
        }

        public void setUseBlock(Event.Result result) {
            useBlock = result;
        }

        public Event.Result getUseItem() {
            return useItem;
        }

        public void setUseItem(Event.Result result) {
            useItem = result;
        }

        @Override
        public boolean isCancelable() {
            return true;
        }
    }
    /** Using the held item in the air; when cancelled, the cancellation result is the answer. */
    public static class RightClickItem extends PlayerInteractEvent {
        private InteractionResult cancellationResult = InteractionResult.PASS;

        public RightClickItem(Player player, Level level, InteractionHand hand, BlockPos pos, ItemStack itemStack) {
            super(player, level, hand, pos, itemStack);
        }

        public InteractionResult getCancellationResult() {
            return cancellationResult;
        }

        public void setCancellationResult(InteractionResult result) {
            cancellationResult = result;
        }

        @Override
        public boolean isCancelable() {
            return true;
        }
    }
    /** Using a hand on an entity at a specific point of it. */
    public static class EntityInteractSpecific extends PlayerInteractEvent {
        private final Entity target;

        /**
         * No hit point on the entity is kept, unlike Forge's EntityInteractSpecific with its
         * getLocalPos.
         */
        public EntityInteractSpecific(Player player, Level level, InteractionHand hand, BlockPos pos, ItemStack itemStack, Entity target) {
            super(player, level, hand, pos, itemStack);
            this.target = target;
        }

        public Entity getTarget() {
            return target;
        }

        @Override
        public boolean isCancelable() {
            return true;
        }
    }
    /** Using a hand on an entity. */
    public static class EntityInteract extends PlayerInteractEvent {
        private final Entity target;

        public EntityInteract(Player player, Level level, InteractionHand hand, BlockPos pos, ItemStack itemStack, Entity target) {
            super(player, level, hand, pos, itemStack);
            this.target = target;
        }

        public Entity getTarget() {
            return target;
        }

        /**
         * Cancelling gives no result to answer with here; Forge keeps a cancellation result on
         * every interaction event, not only on RightClickItem.
         */
        @Override
        public boolean isCancelable() {
            return true;
        }
    }
}
