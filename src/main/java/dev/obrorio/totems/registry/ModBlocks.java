/*
 * Declares the mod's block register with a single entry: a block whose light level is 3 for every
 * state and that has no visible model.
 */
package dev.obrorio.totems.registry;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModBlocks {
    /**
     * Entries are built only once this register is attached to an event bus and registration
     * fires, because the suppliers defer construction until then.
     */
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "zambesitotems");

    // Invisible, non-colliding light source
    public static final RegistryObject<Block> PENDANT_LIGHT = BLOCKS.register(
            "pendant_light",
            () -> new Block(BlockBehaviour.Properties.m_284310_()
                    .m_60910_()
                    .m_60955_()
                    .m_280170_()
                    .m_222994_()
                    .m_60953_(state -> 3)) {
                // Both shape overrides return the same Shapes constant for every state, position
                // and context.
                @Override
                public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos,
                                          CollisionContext context) {
                    return Shapes.m_83040_();
                }

                @Override
                public VoxelShape m_6079_(BlockState state, BlockGetter level, BlockPos pos) {
                    return Shapes.m_83040_();
                }

                @Override
                public RenderShape m_7514_(BlockState state) {
                    // The render shape is INVISIBLE in every state.
                    return RenderShape.INVISIBLE;
                }
            }
    );
}
