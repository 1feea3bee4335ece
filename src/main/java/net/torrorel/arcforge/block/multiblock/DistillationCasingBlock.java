/*
 * A column casing without a block entity, whose only state is ColumnPart's FORMED flag. A new
 * placement or any removal passes its position to ColumnPart.requestCheck, which finds the
 * column's controller on the server and asks it to check again.
 */
package net.torrorel.arcforge.block.multiblock;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

/** A casing of the distillation column (end caps or tray levels); it asks the column to check when it changes. */
public class DistillationCasingBlock extends Block implements ColumnPart {
    public DistillationCasingBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FORMED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FORMED);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        // Skipped when only this block's state changed, such as FORMED being set, so that change
        // does not request another check.
        if (!oldState.is(this)) {
            ColumnPart.requestCheck(level, pos);
        }
    }

    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston) {
        // Runs on every removal, piston moves included.
        ColumnPart.requestCheck(level, pos);
    }
}
