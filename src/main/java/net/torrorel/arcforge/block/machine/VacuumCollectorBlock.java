/*
 * Creates the vacuum collector's block entity and picks a ticker by side. On the server, each tick
 * goes to the machine's serverTick. In any other level, a sound ticker from MachineSounds is used.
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
import net.torrorel.arcforge.blockentity.machine.VacuumCollectorBlockEntity;
import net.torrorel.arcforge.registry.ModBlockEntityTypes;
import net.torrorel.arcforge.sound.MachineSounds;

import org.jspecify.annotations.Nullable;

/** The vacuum collector machine block. */
public class VacuumCollectorBlock extends MachineBlock {
    public VacuumCollectorBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /**
     * Every placement yields a new VacuumCollectorBlockEntity at that position and state.
     */
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new VacuumCollectorBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(
            Level level, BlockState state, BlockEntityType<T> type) {
        // Only a ServerLevel takes this branch, and the matched level is captured for the lambda.
        if (level instanceof ServerLevel serverLevel) {
            // Returns a ticker only for the registered vacuum collector type, otherwise null. The
            // tick lambda uses the captured ServerLevel rather than its lvl parameter.
            return createTickerHelper(type, ModBlockEntityTypes.VACUUM_COLLECTOR.get(),
                    (lvl, pos, st, machine) -> machine.serverTick(serverLevel, pos, st));
        }
        // Client side: tick the machine's sound loop.
        return createTickerHelper(type, ModBlockEntityTypes.VACUUM_COLLECTOR.get(),
                MachineSounds.clientTicker());
    }
}
