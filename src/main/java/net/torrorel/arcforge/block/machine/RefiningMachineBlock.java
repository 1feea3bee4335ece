/*
 * Adds a fixed refining process and a block entity type, supplied later, to the shared machine
 * block. Each placed block gets a new RefiningMachineBlockEntity bound to that process. Only
 * server levels get a ticker, which runs the entity's serverTick through
 * MachineBlockEntity.controlled.
 */
package net.torrorel.arcforge.block.machine;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.torrorel.arcforge.blockentity.machine.MachineBlockEntity;
import net.torrorel.arcforge.blockentity.machine.RefiningMachineBlockEntity;
import net.torrorel.arcforge.recipe.RefiningProcess;

import org.jspecify.annotations.Nullable;

/** A single-block refiner running one {@link RefiningProcess}. */
public class RefiningMachineBlock extends MachineBlock {
    private final RefiningProcess process;
    /**
     * Read through the supplier only inside getTicker, never in the constructor.
     */
    private final Supplier<BlockEntityType<RefiningMachineBlockEntity>> type;

    public RefiningMachineBlock(RefiningProcess process, Supplier<BlockEntityType<RefiningMachineBlockEntity>> type,
            BlockBehaviour.Properties properties) {
        super(properties);
        this.process = process;
        this.type = type;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // The same process object is handed to every block entity this block creates.
        return new RefiningMachineBlockEntity(process, pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(
            Level level, BlockState state, BlockEntityType<T> blockEntityType) {
        if (level instanceof ServerLevel serverLevel) {
            // createTickerHelper yields a ticker only when the requested type matches type.get().
            // The captured serverLevel is passed to serverTick instead of the ticker's own level
            // argument.
            return MachineBlockEntity.controlled(createTickerHelper(blockEntityType, type.get(),
                    (lvl, pos, st, machine) -> machine.serverTick(serverLevel, pos, st)));
        }
        // Client levels get no ticker, so the entity does no client-side ticking.
        return null;
    }
}
