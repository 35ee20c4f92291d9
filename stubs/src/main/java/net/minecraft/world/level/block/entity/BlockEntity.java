// Stand-in for Minecraft's BlockEntity: only what the mod calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/** Data kept at one block position, with its level, position and block state. */
public abstract class BlockEntity {
    private final BlockEntityType<?> type;
    protected Level f_58857_;
    protected final BlockPos f_58858_;
    private BlockState blockState;
    private boolean changed;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type;
        this.f_58858_ = pos.m_7949_();
        this.blockState = state;
    }

    public BlockEntityType<?> getType() { return type; }
    public Level level() { return f_58857_; }
    public BlockPos pos() { return f_58858_; }
    /** Set by the level that holds this block entity. */
    public void setLevel(Level level) { f_58857_ = level; }
    /** Set by the level when the block state at this position changes but the block stays. */
    public void setBlockState(BlockState state) { blockState = state; }

    public BlockState m_58900_() { return blockState; }

    /** Marks the data as changed so it is saved. */
    public void m_6596_() { changed = true; }
    public boolean isChanged() { return changed; }
    public void clearChanged() { changed = false; }

    /** Writes this block entity's own data; nothing by default. */
    protected void m_183515_(CompoundTag tag) {}

    /** Reads this block entity's own data; nothing by default. */
    public void m_142466_(CompoundTag tag) {}

    /** The saved data without id or position. */
    public CompoundTag m_187482_() {
        CompoundTag tag = new CompoundTag();
        m_183515_(tag);
        return tag;
    }

    /** The data sent to clients with the chunk; empty by default. */
    public CompoundTag m_5995_() { return new CompoundTag(); }

    /** The packet sent to clients when the block is updated; none by default. */
    public Packet<ClientGamePacketListener> m_58483_() { return null; }

    /** Reads the data of an update packet on the client. */
    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket packet) {
        CompoundTag tag = packet.m_131708_();
        if (tag != null) m_142466_(tag);
    }

    /** Reads the update tag sent with the chunk. */
    public void handleUpdateTag(CompoundTag tag) { m_142466_(tag); }

    /** The box outside of which the block entity is not drawn: its own block. */
    public AABB getRenderBoundingBox() { return new AABB(f_58858_); }
}
