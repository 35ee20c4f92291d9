/*
 * A two-block-tall stand block. Placement needs room above, and then the upper half is written on
 * top. A neighbor update that finds the partner half missing or mismatched turns the block into
 * air. Only the lower half carries a TotemStandEntity and its ticker, and clicks on the upper half
 * are redirected to the entity below. A main-hand click toggles the stand open, or transfers a
 * totem when m_6144_ is true. Replacing the lower half with another block drops the stored totem.
 */
package dev.obrorio.totems.stand;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class TotemStandBlock extends BaseEntityBlock {
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;
    public static final EnumProperty<DoubleBlockHalf> HALF = BlockStateProperties.f_61401_;

    public TotemStandBlock(Block material) {
        super(BlockBehaviour.Properties.m_60926_(material).m_60978_(2.5F).m_60955_());
        // Default state faces NORTH as the LOWER half; placement later sets the facing, and
        // m_6402_ derives the upper state from it.
        m_49959_(f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH).m_61124_(HALF, DoubleBlockHalf.LOWER));
    }
    /**
     * Both properties must be registered here before m_61124_ can set them on any state.
     */
    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(FACING, HALF); }
    @Override public BlockState m_6843_(BlockState state, Rotation rotation) { return state.m_61124_(FACING, rotation.m_55954_(state.m_61143_(FACING))); }
    /**
     * Mirroring is done by turning the mirror into a rotation of the current facing.
     */
    @Override public BlockState m_6943_(BlockState state, Mirror mirror) { return state.m_60717_(mirror.m_54846_(state.m_61143_(FACING))); }
    @Override public RenderShape m_7514_(BlockState state) { return RenderShape.MODEL; }
    @Override public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The lower half is a full 16-unit cube; the upper half is only 10 units tall.
        return state.m_61143_(HALF) == DoubleBlockHalf.LOWER ? Block.m_49796_(0, 0, 0, 16, 16, 16) : Block.m_49796_(0, 0, 0, 16, 10, 16);
    }
    @Override public BlockState m_5573_(BlockPlaceContext context) {
        // Returns null, refusing placement, unless the block above is in range and passes
        // m_60629_. For example, if m_151558_ were 320, y 318 passes and y 319 fails. Facing is
        // the opposite of the context's m_8125_ direction.
        return context.m_8083_().m_123342_() < context.m_43725_().m_151558_() - 1
                && context.m_43725_().m_8055_(context.m_8083_().m_7494_()).m_60629_(context)
                ? m_49966_().m_61124_(FACING, context.m_8125_().m_122424_()) : null;
    }
    @Override public void m_6402_(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        // Copies the placed state, with its facing, into the upper half using update flag 3.
        level.m_7731_(pos.m_7494_(), state.m_61124_(HALF, DoubleBlockHalf.UPPER), 3);
    }
    @Override public BlockState m_7417_(BlockState state, Direction side, BlockState other, LevelAccessor level,
                                            BlockPos pos, BlockPos neighbor) {
        Direction expected = state.m_61143_(HALF) == DoubleBlockHalf.LOWER ? Direction.UP : Direction.DOWN;
        // The lower half checks the block above and the upper half checks below. If that neighbor
        // isn't this block, or is the same half, this half becomes air, so breaking either half
        // removes the other.
        if (side == expected && (other.m_60734_() != this || other.m_61143_(HALF) == state.m_61143_(HALF))) return Blocks.f_50016_.m_49966_();
        return super.m_7417_(state, side, other, level, pos, neighbor);
    }
    @Override public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Off-hand clicks pass, so one click is handled once.
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        if (!player.m_36326_()) return InteractionResult.FAIL;
        // Clicks on the upper half are mapped to the lower position, where the entity lives.
        BlockPos base = state.m_61143_(HALF) == DoubleBlockHalf.UPPER ? pos.m_7495_() : pos;
        if (!(level.m_7702_(base) instanceof TotemStandEntity stand)) return InteractionResult.PASS;
        // Only the server mutates the stand; the result from m_19078_ depends on the same f_46443_
        // flag.
        if (!level.f_46443_) { if (player.m_6144_()) stand.transfer(player); else stand.toggle(); }
        return InteractionResult.m_19078_(level.f_46443_);
    }
    @Override public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState replacement, boolean moved) {
        // Drops only when the lower half is really replaced by a different block, and before super
        // removes the entity.
        if (state.m_60734_() != replacement.m_60734_() && state.m_61143_(HALF) == DoubleBlockHalf.LOWER
                && level.m_7702_(pos) instanceof TotemStandEntity stand) stand.drop();
        super.m_6810_(state, level, pos, replacement, moved);
    }
    @Override public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // The upper half gets no block entity.
        return state.m_61143_(HALF) == DoubleBlockHalf.LOWER ? new TotemStandEntity(pos, state) : null;
    }
    @Override public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // The ticker is chosen by type alone, with no level check, so tick runs wherever the
        // entity ticks and the animation advances on both sides.
        return type == StandRegistry.ENTITY.get() ? ((l, p, s, entity) -> ((TotemStandEntity) entity).tick()) : null;
    }
}
