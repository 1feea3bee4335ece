/*
 * Defines reservoir blocks that join into boxes, each box forming one shared item store. Real
 * placements and removals pass the position and this block to ItemReservoirStore.update, which
 * re-forms the boxes. Each block's state holds a formed flag and an axis. The block entity ticks
 * on the server, its menu opens on use, and its signal feeds comparators.
 */
package net.torrorel.arcforge.block.storage;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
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
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.torrorel.arcforge.blockentity.storage.ItemReservoirBlockEntity;
import net.torrorel.arcforge.blockentity.storage.ItemReservoirStore;
import net.torrorel.arcforge.registry.ModBlockEntityTypes;

import org.jspecify.annotations.Nullable;

/** An Item Reservoir block: blocks filling an allowed box form one store (see {@link ItemReservoirStore}). */
public class ItemReservoirBlock extends BaseEntityBlock {
    public static final BooleanProperty FORMED = BooleanProperty.create("formed");
    /**
     * Defaults to Y; nothing in this class sets another axis.
     */
    public static final EnumProperty<Direction.Axis> AXIS = BlockStateProperties.AXIS;

    public ItemReservoirBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FORMED, false).setValue(AXIS, Direction.Axis.Y));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FORMED, AXIS);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ItemReservoirBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state,
            BlockEntityType<T> type) {
        // Server only; the lambda hands the captured serverLevel to serverTick instead of its own
        // level argument.
        if (level instanceof ServerLevel serverLevel) {
            return createTickerHelper(type, ModBlockEntityTypes.ITEM_RESERVOIR.get(),
                    (lvl, pos, st, reservoir) -> reservoir.serverTick(serverLevel));
        }
        return null;
    }

    /** Only a real placement re-forms the boxes; the state changes {@code update} makes itself don't. */
    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        if (!oldState.is(this)) {
            ItemReservoirStore.update(level, pos, this);
        }
    }

    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston) {
        // After removal, if the position holds this block again because only the state was
        // swapped, the boxes are left as they are.
        if (!level.getBlockState(pos).is(this)) {
            ItemReservoirStore.update(level, pos, this);
        }
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hitResult) {
        // The client opens nothing but still returns SUCCESS; the server opens the reservoir's
        // menu and sends pos along for the client-side menu.
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof ItemReservoirBlockEntity reservoir) {
            player.openMenu(reservoir, pos);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected boolean hasAnalogOutputSignal(BlockState state) {
        // Every reservoir block can feed a comparator, even one with no entity.
        return true;
    }

    @Override
    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos) {
        // 0 when no reservoir entity is at pos.
        return level.getBlockEntity(pos) instanceof ItemReservoirBlockEntity reservoir ? reservoir.getComparatorSignal() : 0;
    }
}
