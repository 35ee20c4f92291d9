// Stand-in for Forge's PlayerEvent: only what the mod calls.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.entity.living.LivingEvent;

public class PlayerEvent extends LivingEvent {
    private final Player player;

    public PlayerEvent(Player player) {
        super(player);
        this.player = player;
    }

    @Override
    public Player getEntity() {
        return player;
    }

    public static class PlayerLoggedOutEvent extends PlayerEvent {
        public PlayerLoggedOutEvent(Player player) {
            super(player);
        }
    }
    public static class PlayerLoggedInEvent extends PlayerEvent {
        public PlayerLoggedInEvent(Player player) {
            super(player);
        }
    }
    /**
     * No source or target dimension is kept; Forge's event gives them through getFrom and getTo.
     */
    public static class PlayerChangedDimensionEvent extends PlayerEvent {
        public PlayerChangedDimensionEvent(Player player) {
            super(player);
        }
    }
    /** A player starts receiving updates about the target entity. */
    public static class StartTracking extends PlayerEvent {
        private final Entity target;

        public StartTracking(Player player, Entity target) {
            super(player);
            this.target = target;
        }

        public Entity getTarget() {
            return target;
        }
    }
    public static class PlayerRespawnEvent extends PlayerEvent {
        public PlayerRespawnEvent(Player player) {
            super(player);
        }
    }
    /** The new player object (entity) replaces the original after death or a return from the End. */
    public static class Clone extends PlayerEvent {
        private final Player original;

        /**
         * Whether the copy follows a death is not kept, unlike Forge's Clone with its isWasDeath.
         */
        public Clone(Player player, Player original) {
            super(player);
            this.original = original;
        }

        public Player getOriginal() {
            return original;
        }
    }
    /** Asks whether the player can harvest (get drops from) the target block. */
    public static class HarvestCheck extends PlayerEvent {
        private final BlockState targetBlock;
        private boolean canHarvest;

        public HarvestCheck(Player player, BlockState targetBlock, boolean canHarvest) {
            super(player);
            this.targetBlock = targetBlock;
            this.canHarvest = canHarvest;
        }

        public BlockState getTargetBlock() {
            return targetBlock;
        }

        public boolean canHarvest() {
            return canHarvest;
        }

        public void setCanHarvest(boolean value) {
            canHarvest = value;
        }
    }
    /** The mining speed of a block; newSpeed starts at the original speed. */
    public static class BreakSpeed extends PlayerEvent {
        private final BlockState state;
        private float newSpeed;

        /**
         * Not cancelable here, so setCanceled throws; Forge's BreakSpeed can be cancelled to keep
         * the block from breaking.
         */
        public BreakSpeed(Player player, BlockState state, float originalSpeed) {
            super(player);
            this.state = state;
            this.newSpeed = originalSpeed;
        }

        public BlockState getState() {
            return state;
        }

        public float getNewSpeed() {
            return newSpeed;
        }

        public void setNewSpeed(float speed) {
            newSpeed = speed;
        }
    }
}
