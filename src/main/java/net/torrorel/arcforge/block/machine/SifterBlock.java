/*
 * Supplies the sifter's block entity, and on the server only, a ticker that runs that entity's
 * serverTick every game tick.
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
import net.torrorel.arcforge.blockentity.machine.SifterBlockEntity;
import net.torrorel.arcforge.registry.ModBlockEntityTypes;

import org.jspecify.annotations.Nullable;

/** The sifter machine block. */
public class SifterBlock extends MachineBlock {
    public SifterBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /**
     * Each placed sifter gets its own SifterBlockEntity, built from the position and state it sits
     * at.
     */
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SifterBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(
            Level level, BlockState state, BlockEntityType<T> type) {
        // The pattern match limits ticking to the server and also captures the level as a
        // ServerLevel for the lambda below.
        if (level instanceof ServerLevel serverLevel) {
            // createTickerHelper returns null unless the requested type is the registered sifter
            // type. The lambda ignores its own level argument and passes on the captured
            // ServerLevel.
            return createTickerHelper(type, ModBlockEntityTypes.SIFTER.get(),
                    (lvl, pos, st, machine) -> machine.serverTick(serverLevel, pos, st));
        }
        // A null ticker means the client never ticks this block entity.
        return null;
    }
}
