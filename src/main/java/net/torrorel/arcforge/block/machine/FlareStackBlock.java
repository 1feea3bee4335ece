/*
 * Flare stack block with a single LIT property that starts false. Its block entity is a
 * FlareStackBlockEntity, and on server levels a ticker calls that entity's serverTick with the
 * server level. It extends BaseEntityBlock directly rather than MachineBlock, and its ticker is
 * returned without passing through MachineBlockEntity.controlled.
 */
package net.torrorel.arcforge.block.machine;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.torrorel.arcforge.blockentity.machine.FlareStackBlockEntity;
import net.torrorel.arcforge.registry.ModBlockEntityTypes;

import org.jspecify.annotations.Nullable;

/** The flare stack: burns off the gas piped into it, lit while flaring. */
public class FlareStackBlock extends BaseEntityBlock {
    /**
     * The vanilla lit property, added in createBlockStateDefinition and false in the default
     * state.
     */
    public static final BooleanProperty LIT = BlockStateProperties.LIT;

    public FlareStackBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Unlit by default; nothing in this class sets it to true.
        registerDefaultState(stateDefinition.any().setValue(LIT, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(LIT);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new FlareStackBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(
            Level level, BlockState state, BlockEntityType<T> type) {
        if (level instanceof ServerLevel serverLevel) {
            // Server levels only. serverTick gets just the server level, not the ticked position
            // or state, and other block entity types get no ticker.
            return createTickerHelper(type, ModBlockEntityTypes.FLARE_STACK.get(),
                    (lvl, pos, st, flare) -> flare.serverTick(serverLevel));
        }
        return null;
    }
}
