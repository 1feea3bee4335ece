/*
 * Supplies the vitrification plant's block entity and, on the server only, a ticker that forwards
 * each tick to the plant's serverTick. That ticker is passed through MachineBlockEntity.controlled
 * before it is returned.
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
import net.torrorel.arcforge.blockentity.machine.VitrificationPlantBlockEntity;
import net.torrorel.arcforge.registry.ModBlockEntityTypes;

import org.jspecify.annotations.Nullable;

/** The vitrification plant machine block. */
public class VitrificationPlantBlock extends MachineBlock {
    public VitrificationPlantBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /**
     * Each placed plant gets a new VitrificationPlantBlockEntity for its position and state.
     */
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new VitrificationPlantBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(
            Level level, BlockState state, BlockEntityType<T> type) {
        // A non-server level skips straight to the null return, so clients never tick this block.
        if (level instanceof ServerLevel serverLevel) {
            // createTickerHelper gives null when the requested type is not the registered
            // vitrification plant type, so controlled can receive null. The inner lambda uses the
            // captured ServerLevel instead of its lvl argument.
            return MachineBlockEntity.controlled(createTickerHelper(type, ModBlockEntityTypes.VITRIFICATION_PLANT.get(),
                    (lvl, pos, st, machine) -> machine.serverTick(serverLevel, pos, st)));
        }
        // Returning null on the client means no client-side ticking for this block entity.
        return null;
    }
}
