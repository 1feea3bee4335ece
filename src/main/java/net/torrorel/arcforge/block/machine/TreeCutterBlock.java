/*
 * Builds the tree cutter's block entity and, only inside a server level, a ticker that calls the
 * machine's serverTick each tick. On the client, nothing ticks.
 */
package net.torrorel.arcforge.block.machine;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.torrorel.arcforge.blockentity.machine.TreeCutterBlockEntity;
import net.torrorel.arcforge.registry.ModBlockEntityTypes;

import org.jspecify.annotations.Nullable;

/** The tree cutter machine block. */
public class TreeCutterBlock extends MachineBlock {
    public TreeCutterBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /**
     * Each tree cutter placed gets its own TreeCutterBlockEntity for its position and state.
     */
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new TreeCutterBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(
            Level level, BlockState state, BlockEntityType<T> type) {
        // The instanceof check both gates ticking to the server and binds the level as a
        // ServerLevel.
        if (level instanceof ServerLevel serverLevel) {
            // Null comes back from createTickerHelper when the type is not the registered tree
            // cutter type. Otherwise the lambda passes on the captured ServerLevel, not its lvl
            // argument.
            return createTickerHelper(type, ModBlockEntityTypes.TREE_CUTTER.get(),
                    (lvl, pos, st, machine) -> machine.serverTick(serverLevel, pos, st));
        }
        // Client levels receive no ticker for this block.
        return null;
    }
}
