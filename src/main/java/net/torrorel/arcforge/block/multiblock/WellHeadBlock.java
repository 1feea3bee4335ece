package net.torrorel.arcforge.block.multiblock;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.torrorel.arcforge.multiblock.OilfieldStructures;
import net.torrorel.arcforge.registry.ModBlocks;

/** The well head a derrick leaves on a struck well; a pumpjack stands on an oil well, a gas wellhead on a gas well. */
public class WellHeadBlock extends Block {
    public static final BooleanProperty GAS = BooleanProperty.create("gas");

    public WellHeadBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(GAS, false));
    }

    /** Whether {@code state} is a well head over gas. */
    public static boolean isGasWell(BlockState state) {
        return state.is(ModBlocks.WELL_HEAD.get()) && state.getValue(GAS);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(GAS);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        OilfieldStructures.notifyChanged(level, pos);
    }

    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston) {
        OilfieldStructures.notifyChanged(level, pos);
    }
}
