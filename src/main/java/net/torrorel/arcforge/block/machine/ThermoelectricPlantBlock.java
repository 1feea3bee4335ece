/*
 * Creates the thermoelectric plant's block entity and hands the game a server-only ticker that
 * forwards each tick to the plant's serverTick. Client levels get no ticker at all.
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
import net.torrorel.arcforge.blockentity.machine.ThermoelectricPlantBlockEntity;
import net.torrorel.arcforge.registry.ModBlockEntityTypes;

import org.jspecify.annotations.Nullable;

/** The thermoelectric plant machine block. */
public class ThermoelectricPlantBlock extends MachineBlock {
    public ThermoelectricPlantBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /**
     * Every placement creates a fresh ThermoelectricPlantBlockEntity bound to that position and
     * state.
     */
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ThermoelectricPlantBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(
            Level level, BlockState state, BlockEntityType<T> type) {
        // Any level that is not a ServerLevel falls through to the null return.
        if (level instanceof ServerLevel serverLevel) {
            // The helper yields a ticker only when the type asked for matches the registered
            // thermoelectric plant type. The lambda drops its level parameter in favour of the
            // ServerLevel captured above.
            return createTickerHelper(type, ModBlockEntityTypes.THERMOELECTRIC_PLANT.get(),
                    (lvl, pos, st, plant) -> plant.serverTick(serverLevel, pos, st));
        }
        // Without a client ticker, the plant's logic runs only on the server.
        return null;
    }
}
