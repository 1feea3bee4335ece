/*
 * Defines blocks that sit inside a vessel structure, such as fuel channels or moderators. Each
 * carries a formed flag that hides its model while set. Placing or removing one looks up the
 * controller of the surrounding vessel from this position and asks it to check the structure
 * again. The lookup and the request happen only on the server.
 */
package net.torrorel.arcforge.block.nuclear;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.torrorel.arcforge.block.multiblock.VesselPart;
import net.torrorel.arcforge.multiblock.VesselStructure;

/**
 * A block inside a vessel (fuel channel, moderator, reflector...): hidden while the vessel is formed,
 * and a change of it makes the vessel's controller check its structure again.
 */
public class VesselInteriorBlock extends Block {
    /**
     * Read on every call to structure(), not at construction.
     */
    private final Supplier<VesselStructure> structure;

    public VesselInteriorBlock(Supplier<VesselStructure> structure, BlockBehaviour.Properties properties) {
        super(properties);
        this.structure = structure;
        registerDefaultState(stateDefinition.any().setValue(VesselPart.FORMED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(VesselPart.FORMED);
    }

    /** The vessel this block belongs inside. */
    public VesselStructure structure() {
        return structure.get();
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // INVISIBLE draws no model while formed; an unformed block renders its normal model.
        return state.getValue(VesselPart.FORMED) ? RenderShape.INVISIBLE : RenderShape.MODEL;
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        // A change between two states of this same block, such as FORMED flipping, is not a
        // placement; without this test each such change would request another check.
        if (!oldState.is(this)) {
            requestCheck(level, pos);
        }
    }

    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston) {
        // Unlike onPlace there is no same-block test here, so every removal requests a check.
        requestCheck(level, pos);
    }

    private void requestCheck(Level level, BlockPos pos) {
        if (!level.isClientSide()) {
            // When no controller is found from this position, nothing is requested.
            var controller = structure().findController(level, pos);
            if (controller != null) {
                controller.requestCheck();
            }
        }
    }
}
