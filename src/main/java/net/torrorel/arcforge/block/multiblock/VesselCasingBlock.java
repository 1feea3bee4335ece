/*
 * Wall block of a vessel with no block entity of its own. It keeps the FORMED flag and, on the
 * server, asks the vessel's controller to check again whenever a new block is placed here or this
 * one is removed. The VesselStructure from the supplier finds that controller.
 */
package net.torrorel.arcforge.block.multiblock;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.torrorel.arcforge.blockentity.multiblock.VesselControllerBlockEntity;
import net.torrorel.arcforge.multiblock.VesselStructure;

/** A wall block (casing or glass) of a vessel; a change of it makes the vessel's controller check again. */
public class VesselCasingBlock extends Block implements VesselPart {
    private final Supplier<VesselStructure> structure;

    public VesselCasingBlock(Supplier<VesselStructure> structure, BlockBehaviour.Properties properties) {
        super(properties);
        this.structure = structure;
        registerDefaultState(stateDefinition.any().setValue(FORMED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FORMED);
    }

    @Override
    public VesselStructure structure() {
        return structure.get();
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        // Only a new block counts, so FORMED being set on this wall doesn't make the controller
        // check again.
        if (!oldState.is(this)) {
            requestCheck(level, pos);
        }
    }

    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston) {
        requestCheck(level, pos);
    }

    private void requestCheck(Level level, BlockPos pos) {
        // The client never looks for a controller.
        if (!level.isClientSide()) {
            VesselControllerBlockEntity controller = structure().findController(level, pos);
            // When no controller is found for this wall, the change is dropped.
            if (controller != null) {
                controller.requestCheck();
            }
        }
    }
}
