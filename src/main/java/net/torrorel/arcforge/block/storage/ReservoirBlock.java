/*
 * Defines fluid or gas reservoir blocks whose block entities group with their face-joined
 * neighbours. Placing or removing one makes the block entity at that position and the entities of
 * its six neighbours forget their group, so each group is worked out again when it is next used.
 * The kind is fixed per block instance and read through getKind. Comparators read the block
 * entity's signal.
 */
package net.torrorel.arcforge.block.storage;


import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.torrorel.arcforge.blockentity.storage.ReservoirBlockEntity;
import net.torrorel.arcforge.blockentity.storage.ReservoirKind;

/** A Fluid or Gas Reservoir block: face-joined blocks of the same kind share their contents. */
public class ReservoirBlock extends BaseEntityBlock {
    /**
     * Fluid or gas, fixed when the block is constructed.
     */
    private final ReservoirKind kind;

    public ReservoirBlock(ReservoirKind kind, BlockBehaviour.Properties properties) {
        super(properties);
        this.kind = kind;
    }

    public ReservoirKind getKind() {
        return kind;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ReservoirBlockEntity(pos, state);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        // Replacing this block with another state of itself is not a new placement and leaves
        // groups alone.
        if (!oldState.is(this)) {
            regroup(level, pos);
        }
    }

    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston) {
        // When the position again holds this block, only the state changed and no regrouping is
        // needed.
        if (!level.getBlockState(pos).is(this)) {
            regroup(level, pos);
        }
    }

    /** The groups around a placed or removed block are found again on their next use. */
    private static void regroup(Level level, BlockPos pos) {
        // All six neighbours are cleared without comparing kinds; a neighbour that has no
        // ReservoirBlockEntity is skipped.
        for (Direction direction : Direction.values()) {
            if (level.getBlockEntity(pos.relative(direction)) instanceof ReservoirBlockEntity reservoir) {
                reservoir.forgetGroup();
            }
        }
        // Also clears this position's own entity when one is present, as after a placement.
        if (level.getBlockEntity(pos) instanceof ReservoirBlockEntity reservoir) {
            reservoir.forgetGroup();
        }
    }

    @Override
    protected boolean hasAnalogOutputSignal(BlockState state) {
        return true;
    }

    @Override
    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos) {
        // 0 when no reservoir entity is found at pos.
        return level.getBlockEntity(pos) instanceof ReservoirBlockEntity reservoir ? reservoir.getComparatorSignal() : 0;
    }
}
