/*
 * Extends the cascade casing with a HALF property so that a centrifuge stands as two blocks.
 * Placement is refused unless the space above is air. Placing the lower half puts an upper half
 * there with the same state apart from HALF. Both halves go through the casing's placement and
 * removal handling, so each requests a cascade check.
 */
package net.torrorel.arcforge.block.multiblock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;

import org.jspecify.annotations.Nullable;

/** A gas centrifuge: a two-block column standing on the cascade's floor. */
public class GasCentrifugeBlock extends CentrifugeCascadeCasingBlock {
    public static final EnumProperty<DoubleBlockHalf> HALF = BlockStateProperties.DOUBLE_BLOCK_HALF;

    public GasCentrifugeBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The parent constructor's default state lacks HALF, so the default is registered again
        // here with HALF set to LOWER.
        registerDefaultState(stateDefinition.any().setValue(FORMED, false).setValue(HALF, DoubleBlockHalf.LOWER));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Replaces the casing's definition rather than extending it, so FORMED must be added again
        // here alongside HALF.
        builder.add(FORMED, HALF);
    }

    /** Placed only where the upper half fits. */
    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockPos above = context.getClickedPos().above();
        // Returning null cancels the placement, for example when a block already sits above the
        // clicked position.
        return context.getLevel().getBlockState(above).isAir() ? defaultBlockState() : null;
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        // The casing's onPlace runs first and requests a cascade check for this half.
        super.onPlace(state, level, pos, oldState, movedByPiston);
        // A placed lower half raises its upper half.
        if (!oldState.is(this) && state.getValue(HALF) == DoubleBlockHalf.LOWER && level.getBlockState(pos.above()).isAir()) {
            // The upper half keeps the lower half's FORMED value. Its own onPlace sees HALF as
            // UPPER, so it requests a check without raising another block.
            level.setBlock(pos.above(), state.setValue(HALF, DoubleBlockHalf.UPPER), Block.UPDATE_ALL);
        }
    }
}
