package net.torrorel.arcforge.block.logistics;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.torrorel.arcforge.blockentity.logistics.HeatPipeBlockEntity;
import net.torrorel.arcforge.config.ArcforgeConfig;
import net.torrorel.arcforge.registry.ModBlockEntityTypes;

import org.jspecify.annotations.Nullable;

/**
 * A straight heat pipe, laid along a single axis.
 *
 * <p>Pipes form straight <em>segments</em>: contiguous runs of pipe along one axis. Each segment
 * is split into groups of at most {@code HEAT_PIPE_MAX_LENGTH} blocks, and {@code NEG_END}/
 * {@code POS_END} record whether this block stands at the negative or positive end of its group;
 * only those ends face outward (see {@link #isEndFacing}).
 *
 * <p>Those state values are derived, not placed. {@link #update} recomputes and rewrites them
 * along a segment on placement and when a pipe is removed. The writes use flag {@code 2}, which
 * does not notify neighbours, and a state that is already correct is not rewritten.
 */
public class HeatPipeBlock extends BaseEntityBlock {
    /** Which axis the pipe runs along; the only orientation a straight pipe has. */
    public static final EnumProperty<Direction.Axis> AXIS = BlockStateProperties.AXIS;
    /** The block stands at the negative end of its group, so it faces out toward {@code -AXIS}. */
    public static final BooleanProperty NEG_END = BooleanProperty.create("neg_end");
    /** The block stands at the positive end of its group, so it faces out toward {@code +AXIS}. */
    public static final BooleanProperty POS_END = BooleanProperty.create("pos_end");
    /** Whether the pipe is lit. */
    public static final BooleanProperty LIT = BlockStateProperties.LIT;

    /** Bound on the segment scan, as a backstop against a runaway scan. */
    private static final int SEARCH_LIMIT = 4096;
    /** A full block shape. */
    private static final VoxelShape SHAPE = Shapes.block();

    public HeatPipeBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // A lone pipe is a group of one, so both ends face out until update recomputes them.
        this.registerDefaultState(this.stateDefinition.any()
            .setValue(AXIS, Direction.Axis.Z)
            .setValue(NEG_END, true)
            .setValue(POS_END, true)
            .setValue(LIT, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(AXIS, NEG_END, POS_END, LIT);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The pipe runs along the axis of the face it was placed against.
        return this.defaultBlockState().setValue(AXIS, context.getClickedFace().getAxis());
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        Direction.Axis axis = state.getValue(AXIS);
        // A Y pipe is unaffected by horizontal rotation, and a half turn keeps X or Z; only
        // quarter turns swap X and Z.
        if (axis == Direction.Axis.Y || (rotation != Rotation.CLOCKWISE_90 && rotation != Rotation.COUNTERCLOCKWISE_90)) {
            return state;
        }
        return state.setValue(AXIS, axis == Direction.Axis.X ? Direction.Axis.Z : Direction.Axis.X);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    /**
     * Whether this block faces outward on the given side: only the two ends of a group do, and
     * only on the segment's axis.
     */
    public static boolean isEndFacing(BlockState state, Direction side) {
        // The block check comes first because states of other blocks have no AXIS to read.
        if (!(state.getBlock() instanceof HeatPipeBlock) || side.getAxis() != state.getValue(AXIS)) return false;
        return state.getValue(side.getAxisDirection() == Direction.AxisDirection.NEGATIVE ? NEG_END : POS_END);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean isMoving) {
        super.onPlace(state, level, pos, oldState, isMoving);
        // Skipped when the old state is this block, so the state writes made by update itself
        // never schedule another update.
        if (!oldState.is(this) && !level.isClientSide()) level.scheduleTick(pos, this, 1);
    }

    /** Runs the segment update scheduled by {@link #onPlace}. */
    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Checked again because the pipe may have been removed during the one-tick delay.
        if (level.getBlockState(pos).is(this)) update(level, pos, state.getValue(AXIS));
    }

    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston) {
        super.affectNeighborsAfterRemoval(state, level, pos, movedByPiston);
        // A state change in place is not a removal; only a real removal splits the segment.
        if (level.getBlockState(pos).is(this)) return;
        Direction.Axis axis = state.getValue(AXIS);
        // Removal splits the run in two, so the pipe on each side along the axis rescans its own
        // segment.
        for (Direction.AxisDirection sign : Direction.AxisDirection.values()) {
            BlockPos neighbour = pos.relative(Direction.fromAxisAndDirection(axis, sign));
            if (isPipe(level.getBlockState(neighbour), axis)) update(level, neighbour, axis);
        }
    }

    private static boolean isPipe(BlockState state, Direction.Axis axis) {
        return state.getBlock() instanceof HeatPipeBlock && state.getValue(AXIS) == axis;
    }

    /**
     * Rewrites the {@link #NEG_END}/{@link #POS_END} cadence for the segment containing {@code pos}
     * along {@code axis}.
     */
    public static void update(Level level, BlockPos pos, Direction.Axis axis) {
        Direction neg = Direction.fromAxisAndDirection(axis, Direction.AxisDirection.NEGATIVE);
        Direction forward = neg.getOpposite();
        BlockPos start = pos;
        int back = 0;
        // Walks back to the first pipe of the segment. An unloaded neighbour ends the scan, so a
        // segment crossing unloaded chunks is treated as ending there.
        while (back < SEARCH_LIMIT && level.isLoaded(start.relative(neg))
            && isPipe(level.getBlockState(start.relative(neg)), axis)) {
            start = start.relative(neg);
            back++;
        }
        // Counts from start itself, so length is always at least 1 and at most SEARCH_LIMIT.
        int length = 1;
        while (length < SEARCH_LIMIT && level.isLoaded(start.relative(forward, length))
            && isPipe(level.getBlockState(start.relative(forward, length)), axis)) {
            length++;
        }
        // Clamped to at least 1 so the modulo below never divides by zero.
        int maxLength = Math.max(1, ArcforgeConfig.HEAT_PIPE_MAX_LENGTH.getAsInt());
        for (int i = 0; i < length; i++) {
            BlockPos at = start.relative(forward, i);
            BlockState state = level.getBlockState(at);
            // With maxLength 4 and length 10, groups are 0-3, 4-7 and 8-9: NEG_END at 0, 4, 8 and
            // POS_END at 3, 7, 9. The last block is always a positive end, even in a short group.
            boolean negEnd = i % maxLength == 0;
            boolean posEnd = i % maxLength == maxLength - 1 || i == length - 1;
            BlockState updated = state.setValue(NEG_END, negEnd).setValue(POS_END, posEnd);
            // Block states are shared instances, so an unchanged setValue returns the same object
            // and the write is skipped. The flag sends the change to clients without notifying
            // neighbours.
            if (updated != state) level.setBlock(at, updated, Block.UPDATE_CLIENTS);
            // Always notify the block entity, even when the state was already correct.
            if (level.getBlockEntity(at) instanceof HeatPipeBlockEntity pipe) pipe.structureChanged();
        }
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new HeatPipeBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(
        Level level, BlockState state, BlockEntityType<T> type
    ) {
        // Only the server ticks the pipe; clients get no ticker.
        return level instanceof ServerLevel serverLevel
            ? createTickerHelper(type, ModBlockEntityTypes.HEAT_PIPE.get(),
                (lvl, p, s, blockEntity) -> blockEntity.serverTick(serverLevel, p, s))
            : null;
    }
}
