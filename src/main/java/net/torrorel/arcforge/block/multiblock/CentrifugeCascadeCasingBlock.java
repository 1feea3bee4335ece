/*
 * A plain cascade block without a block entity, whose only state is the shared FORMED flag.
 * Placing a new block or removing one passes its position to CentrifugeCascadePart.requestCheck,
 * which finds the cascade's controller on the server and asks it to check again.
 */
package net.torrorel.arcforge.block.multiblock;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

/** The cascade's floor casing; a change of it makes the cascade check its structure. */
public class CentrifugeCascadeCasingBlock extends Block implements CentrifugeCascadePart {
    public CentrifugeCascadeCasingBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FORMED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FORMED);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        // A change of state within this block, such as FORMED flipping, is not a new placement and
        // starts no check.
        if (!oldState.is(this)) {
            CentrifugeCascadePart.requestCheck(level, pos);
        }
    }

    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston) {
        // Runs on every removal, whatever moved it.
        CentrifugeCascadePart.requestCheck(level, pos);
    }
}
