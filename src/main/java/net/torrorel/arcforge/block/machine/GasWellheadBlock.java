/*
 * Gas wellhead block with one horizontal FACING property. Placement turns that face away from the
 * placer, and the block creates a GasWellheadBlockEntity. On server levels, a ticker calls that
 * entity's serverTick with the server level. Like the flare stack, it extends BaseEntityBlock
 * directly, and its ticker is not wrapped by MachineBlockEntity.controlled.
 */
package net.torrorel.arcforge.block.machine;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.torrorel.arcforge.blockentity.machine.GasWellheadBlockEntity;
import net.torrorel.arcforge.registry.ModBlockEntityTypes;

import org.jspecify.annotations.Nullable;

/** The gas wellhead: sits on a gas well and sends Natural Gas out of its FACING face. */
public class GasWellheadBlock extends BaseEntityBlock {
    /**
     * Vanilla horizontal facing, so the property never holds up or down.
     */
    public static final EnumProperty<Direction> FACING = HorizontalDirectionalBlock.FACING;

    public GasWellheadBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Faces north until placement sets the real direction.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Faces back toward the placer: a player looking north places it with FACING south.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new GasWellheadBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(
            Level level, BlockState state, BlockEntityType<T> type) {
        if (level instanceof ServerLevel serverLevel) {
            // Server levels only. serverTick receives just the server level, not the ticked
            // position or state, and other block entity types get no ticker.
            return createTickerHelper(type, ModBlockEntityTypes.GAS_WELLHEAD.get(),
                    (lvl, pos, st, wellhead) -> wellhead.serverTick(serverLevel));
        }
        return null;
    }
}
