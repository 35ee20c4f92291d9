// Stand-in for Minecraft's BlockPlaceContext: only what the mod calls.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A block about to be placed: where, by whom, with what, and the horizontal way the placer faces. */
public class BlockPlaceContext {
    private final Level level;
    private final Player player;
    private final ItemStack stack;
    private final BlockPos pos;
    private final Direction facing;

    public BlockPlaceContext(Level level, Player player, ItemStack stack, BlockPos pos, Direction facing) {
        this.level = level;
        this.player = player;
        this.stack = stack;
        this.pos = pos;
        this.facing = facing;
    }

    public Level m_43725_() { return level; }
    public BlockPos m_8083_() { return pos; }
    public Direction m_8125_() { return facing; }
    public Player player() { return player; }
    public ItemStack stack() { return stack; }
}
