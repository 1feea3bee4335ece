/*
 * Creates the waste compactor's block entity and, only in a server level, a ticker that forwards
 * every tick to the compactor's serverTick. That ticker is first wrapped by
 * MachineBlockEntity.controlled.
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
import net.torrorel.arcforge.blockentity.machine.MachineBlockEntity;
import net.torrorel.arcforge.blockentity.machine.WasteCompactorBlockEntity;
import net.torrorel.arcforge.registry.ModBlockEntityTypes;

import org.jspecify.annotations.Nullable;

/** The waste compactor machine block. */
public class WasteCompactorBlock extends MachineBlock {
    public WasteCompactorBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /**
     * Every placement creates a fresh WasteCompactorBlockEntity tied to that position and state.
     */
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new WasteCompactorBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(
            Level level, BlockState state, BlockEntityType<T> type) {
        // The pattern match restricts ticking to the server and binds the level as a ServerLevel.
        if (level instanceof ServerLevel serverLevel) {
            // On a type mismatch with the registered waste compactor type, createTickerHelper
            // yields null, and that null is what controlled receives. On a match, the lambda ticks
            // with the captured ServerLevel.
            return MachineBlockEntity.controlled(createTickerHelper(type, ModBlockEntityTypes.WASTE_COMPACTOR.get(),
                    (lvl, pos, st, machine) -> machine.serverTick(serverLevel, pos, st)));
        }
        // Client levels get no ticker for the compactor.
        return null;
    }
}
