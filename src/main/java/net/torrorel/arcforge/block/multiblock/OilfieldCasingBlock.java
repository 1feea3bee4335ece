/*
 * An oilfield casing or frame block without a block entity, which hands its structure work to
 * OilfieldStructures. Placement, removal and every neighbour change pass its position to
 * notifyChanged, and use goes to useOnPart. While FORMED is true, it takes PlantHitbox's shape for
 * its position. It falls back to the default block shape when that shape is null or the block is
 * not formed.
 */
package net.torrorel.arcforge.block.multiblock;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.torrorel.arcforge.multiblock.OilfieldStructures;

/** A casing or frame block of an oilfield structure; it tells nearby controllers when it changes. */
public class OilfieldCasingBlock extends Block implements OilfieldPart {
    public OilfieldCasingBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FORMED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FORMED);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        // A state change within this block, such as FORMED flipping, starts no notification here.
        if (!oldState.is(this)) {
            OilfieldStructures.notifyChanged(level, pos);
        }
    }

    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston) {
        OilfieldStructures.notifyChanged(level, pos);
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighbourBlock, boolean movedByPiston) {
        // Unlike the other casings, this block also reports each neighbour change, with no filter
        // on the neighbour block.
        OilfieldStructures.notifyChanged(level, pos);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hitResult) {
        // useOnPart's result is returned unchanged, on both client and server.
        return OilfieldStructures.useOnPart(level, pos, player);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // PlantHitbox is asked only while the block is formed, and a null from it falls back to
        // super.
        VoxelShape shape = state.getValue(FORMED) ? PlantHitbox.shape(level, pos) : null;
        return shape != null ? shape : super.getShape(state, level, pos, context);
    }
}
