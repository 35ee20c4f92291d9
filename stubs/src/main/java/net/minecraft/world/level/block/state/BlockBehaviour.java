// Stand-in for Minecraft's BlockBehaviour: only what the mod calls.
package net.minecraft.world.level.block.state;

import java.util.function.ToIntFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** The overridable behaviour of a block, with plain defaults. */
public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) { this.properties = properties; }

    public Properties properties() { return properties; }

    /** The outline shape; a full cube unless overridden. */
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.block();
    }

    /** The shape without a collision context; the outline unless overridden. */
    public VoxelShape m_6079_(BlockState state, BlockGetter level, BlockPos pos) {
        return m_5940_(state, level, pos, CollisionContext.EMPTY);
    }

    public RenderShape m_7514_(BlockState state) { return RenderShape.MODEL; }
    public BlockState m_6843_(BlockState state, Rotation rotation) { return state; }
    public BlockState m_6943_(BlockState state, Mirror mirror) { return state; }

    /** The state this block takes after a neighbour on side changed; unchanged by default. */
    public BlockState m_7417_(BlockState state, Direction side, BlockState other, LevelAccessor level,
                              BlockPos pos, BlockPos neighbor) {
        return state;
    }

    /** Using the block; passes by default. */
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    /** An entity whose box is inside the block at pos (on the server); nothing by default. */
    public void entityInside(BlockState state, Level level, BlockPos pos, net.minecraft.world.entity.Entity entity) {}

    /** Called when this state leaves pos; a changed block loses its block entity. */
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState replacement, boolean moved) {
        if (state.m_155947_() && !state.m_60713_(replacement.m_60734_())) level.removeBlockEntity(pos);
    }

    public static class Properties {
        /** Plain block data the stand-in reads back. */
        public float destroyTime;
        public float explosionResistance;
        public boolean hasCollision = true;
        public boolean canOcclude = true;
        public boolean air;
        public boolean replaceable;
        public ToIntFunction<BlockState> lightEmission = state -> 0;
        /** Builder marks the mod sets and the stand-in keeps without reading them. */
        public boolean mark280170, mark222994;

        public static Properties m_284310_() { return new Properties(); }

        /** A copy of another block's properties. */
        public static Properties m_60926_(BlockBehaviour block) {
            Properties from = block.properties, p = new Properties();
            p.destroyTime = from.destroyTime; p.explosionResistance = from.explosionResistance;
            p.hasCollision = from.hasCollision; p.canOcclude = from.canOcclude; p.air = from.air;
            p.replaceable = from.replaceable; p.lightEmission = from.lightEmission;
            p.mark280170 = from.mark280170; p.mark222994 = from.mark222994;
            return p;
        }

        /** Destroy time and explosion resistance both set to the value. */
        public Properties m_60978_(float strength) { destroyTime = strength; explosionResistance = strength; return this; }
        /** The block does not occlude its neighbours. */
        public Properties m_60955_() { canOcclude = false; return this; }
        /** Entities pass through the block. */
        public Properties m_60910_() { hasCollision = false; canOcclude = false; return this; }
        public Properties m_280170_() { mark280170 = true; return this; }
        public Properties m_222994_() { mark222994 = true; return this; }
        /** The light each state gives off. */
        public Properties m_60953_(ToIntFunction<BlockState> light) { lightEmission = light; return this; }
    }
}
