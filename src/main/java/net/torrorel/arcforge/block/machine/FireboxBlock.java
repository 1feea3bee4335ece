/*
 * Firebox machine block: on top of MachineBlock it only creates a FireboxBlockEntity and supplies
 * a server-only ticker. createTickerHelper builds that ticker for the FIREBOX type, and
 * MachineBlockEntity.controlled wraps it before it calls serverTick.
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
import net.torrorel.arcforge.blockentity.machine.FireboxBlockEntity;
import net.torrorel.arcforge.blockentity.machine.MachineBlockEntity;
import net.torrorel.arcforge.registry.ModBlockEntityTypes;

import org.jspecify.annotations.Nullable;

/** The firebox machine block: burns solid fuel into heat. */
public class FireboxBlock extends MachineBlock {
    public FireboxBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new FireboxBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(
            Level level, BlockState state, BlockEntityType<T> type) {
        if (level instanceof ServerLevel serverLevel) {
            // The helper yields a ticker only for the FIREBOX type, and its result passes through
            // MachineBlockEntity.controlled before being returned.
            return MachineBlockEntity.controlled(createTickerHelper(type, ModBlockEntityTypes.FIREBOX.get(),
                    (lvl, pos, st, machine) -> machine.serverTick(serverLevel, pos, st)));
        }
        // Clients get no ticker, so the firebox only runs on the server.
        return null;
    }
}
