/*
 * Adds a charge level from 0 to 4 to a tiered storage block, so its model can light that many
 * segments. It also gives the block a ticker that runs the energy cell's serverTick on each server
 * tick. Nothing in this file changes the charge after its default of zero.
 */
package net.torrorel.arcforge.block.storage;

import java.util.function.Supplier;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.torrorel.arcforge.blockentity.storage.EnergyCellBlockEntity;
import net.torrorel.arcforge.conduit.ConduitTier;
import net.torrorel.arcforge.registry.ModBlockEntityTypes;

import org.jspecify.annotations.Nullable;

/** An energy cell; {@link #CHARGE} lights its segments. */
public class EnergyCellBlock extends StorageBlock {
    /** Lit charge segments, 0 to 4. */
    public static final IntegerProperty CHARGE = IntegerProperty.create("charge", 0, 4);

    public EnergyCellBlock(ConduitTier tier, boolean creative, Supplier<? extends BlockEntityType<?>> type,
            BlockBehaviour.Properties properties) {
        super(tier, creative, type, properties);
        registerDefaultState(stateDefinition.any().setValue(CHARGE, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(CHARGE);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state,
            BlockEntityType<T> type) {
        // Clients get no ticker (null), so the cell's tick logic runs only on the server.
        if (level instanceof ServerLevel) {
            // createTickerHelper returns a ticker only when the requested type is the registered
            // energy cell type, so the lambda always receives an energy cell entity.
            return createTickerHelper(type, ModBlockEntityTypes.ENERGY_CELL.get(),
                    (lvl, pos, st, cell) -> cell.serverTick());
        }
        return null;
    }
}
