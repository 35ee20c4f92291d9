// Stand-in for Forge's PistonEvent: only what the mod calls.
package net.minecraftforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;

/** pos is the piston's own position, direction the way it faces. */
public abstract class PistonEvent extends BlockEvent {
    private final Direction direction;

    protected PistonEvent(LevelAccessor level, BlockPos pos, BlockState state, Direction direction) {
        super(level, pos, state);
        this.direction = direction;
    }

    public Direction getDirection() {
        return direction;
    }

    /** Before a piston moves; cancelling stops the move. */
    public static class Pre extends PistonEvent {
        public Pre(LevelAccessor level, BlockPos pos, BlockState state, Direction direction) {
            super(level, pos, state, direction);
        }

        @Override
        public boolean isCancelable() {
            return true;
        }
    }
}
