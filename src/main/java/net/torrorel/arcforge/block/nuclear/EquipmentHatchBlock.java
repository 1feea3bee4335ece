package net.torrorel.arcforge.block.nuclear;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.torrorel.arcforge.blockentity.nuclear.EquipmentHatchBlockEntity;

import org.jspecify.annotations.Nullable;

/**
 * An equipment hatch. It is a 3x3 group of blocks; all nine are the same block, distinguished
 * only by their {@code part} state (0..8) — the middle part (4) carries the
 * {@link EquipmentHatchBlockEntity}.
 *
 * <p>A part moves along the two axes perpendicular to its facing: column {@code c = part % 3 - 1}
 * is measured along {@code facing.getClockWise()} (the hatch's right), row {@code r = part / 3 - 1}
 * along {@code UP}.
 *
 * <p>The clicked position becomes the middle part; the hatch extends one block to each side and
 * one block above and below it.
 *
 * <p>The hatch opens and closes: using any part toggles every part's {@code open} together.
 */
public class EquipmentHatchBlock extends Block implements EntityBlock {
    /** Facing of the hatch (horizontal). */
    public static final EnumProperty<Direction> FACING = HorizontalDirectionalBlock.FACING;

    /**
     * Which of the 9 cells this block is: {@code part = (row + 1) * 3 + (column + 1)}.
     */
    public static final IntegerProperty PART = IntegerProperty.create("part", 0, 8);

    /** Whether the hatch is open. */
    public static final BooleanProperty OPEN = BooleanProperty.create("open");

    /** The middle cell — the part that carries the {@link EquipmentHatchBlockEntity}. */
    public static final int MIDDLE = 4;

    /**
     * A fresh state is the closed middle part facing north; placement replaces the facing and then
     * spreads the other eight parts from it.
     */
    public EquipmentHatchBlock(final BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(PART, MIDDLE)
                .setValue(OPEN, false));
    }

    @Override
    protected void createBlockStateDefinition(final StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, PART, OPEN);
    }

    // --- the 3x3 layout helpers ---

    /** The column of a given part along the facing's clockwise (right) axis, in {-1, 0, 1}. */
    public static int column(final int part) {
        // Example: parts 0, 3 and 6 give -1, parts 1, 4 and 7 give 0, and parts 2, 5 and 8 give 1.
        return (part % 3) - 1;
    }

    /** The row of a given part vertically, in {-1, 0, 1}. */
    public static int row(final int part) {
        // Example: parts 0 to 2 give -1, parts 3 to 5 give 0, and parts 6 to 8 give 1.
        return (part / 3) - 1;
    }

    /** The world position of {@code part} given the facing and the middle part's position. */
    public static BlockPos partPos(final BlockPos middle, final Direction facing, final int part) {
        // Example: part 0 lies one block to the left of the middle (counter-clockwise of facing)
        // and one block below it.
        return middle.relative(facing.getClockWise(), column(part)).above(row(part));
    }

    /** The middle part's position given a part position and its state. */
    public static BlockPos middleOf(final BlockPos pos, final BlockState state) {
        final int part = state.getValue(PART);
        // This is the inverse of partPos. Example: from part 8, step one block left and one block
        // down to reach the middle.
        return pos.relative(state.getValue(FACING).getClockWise(), -column(part)).below(row(part));
    }

    @Override
    public @Nullable BlockState getStateForPlacement(final BlockPlaceContext context) {
        // The hatch faces back toward the placing player.
        final Direction facing = context.getHorizontalDirection().getOpposite();
        final BlockPos middle = context.getClickedPos();
        final Level level = context.getLevel();
        // All nine cells are checked before anything is placed. A cell outside the build height or
        // blocked by a non-replaceable block cancels placement by returning null.
        for (int part = 0; part < 9; part++) {
            final BlockPos pos = partPos(middle, facing, part);
            if (pos.getY() > level.getMaxY()
                    || pos.getY() < level.getMinY()
                    || !level.getBlockState(pos).canBeReplaced(context)) {
                return null;
            }
        }
        // PART stays at MIDDLE from the default state, so the clicked position becomes the middle
        // part.
        return defaultBlockState().setValue(FACING, facing);
    }

    @Override
    public void setPlacedBy(
            final Level level, final BlockPos pos, final BlockState state,
            final @Nullable LivingEntity placer, final ItemStack stack) {
        final Direction facing = state.getValue(FACING);
        for (int part = 0; part < 9; part++) {
            if (part != MIDDLE) {
                // The middle was already placed at pos. The other eight copy its facing and open
                // value and differ only in PART.
                level.setBlock(partPos(pos, facing, part), state.setValue(PART, part), Block.UPDATE_ALL);
            }
        }
    }

    // --- removal: every part is linked, so destroying any part takes down the whole hatch ---

    @Override
    protected BlockState updateShape(
            final BlockState state,
            final LevelReader level,
            final ScheduledTickAccess ticks,
            final BlockPos pos,
            final Direction direction,
            final BlockPos neighborPos,
            final BlockState neighborState,
            final RandomSource random) {
        final Direction facing = state.getValue(FACING);
        // If the neighbor is one of the 9 positions in the hatch's 3x3 grid, it must be the
        // corresponding part with the same facing. Otherwise break.
        if (direction.getAxis() != facing.getAxis()) {
            final int part = state.getValue(PART);
            final int column = column(part);
            final int row = row(part);
            final Direction right = facing.getClockWise();
            final int dc = direction == right ? 1 : direction == right.getOpposite() ? -1 : 0;
            final int dr = direction == Direction.UP ? 1 : direction == Direction.DOWN ? -1 : 0;
            final int nc = column + dc;
            final int nr = row + dr;
            // A neighbour outside the 3x3 grid, such as the right side of a column-1 part, is not
            // checked.
            if (Math.abs(nc) <= 1 && Math.abs(nr) <= 1) {
                // This uses the same formula as PART. Example: part 4 with its right neighbour
                // expects 5.
                final int expected = (nc + 1) + (nr + 1) * 3;
                if (!neighborState.is(this)
                        || neighborState.getValue(PART) != expected
                        || neighborState.getValue(FACING) != facing) {
                    // Turning into air triggers this same check in the surrounding parts, so the
                    // whole hatch comes down part by part.
                    return Blocks.AIR.defaultBlockState();
                }
                // Keep OPEN in sync with the neighbouring part.
                if (neighborState.getValue(OPEN) != state.getValue(OPEN)) {
                    return state.setValue(OPEN, neighborState.getValue(OPEN));
                }
            }
        }
        return super.updateShape(state, level, ticks, pos, direction, neighborPos, neighborState, random);
    }

    @Override
    public BlockState playerWillDestroy(final Level level, final BlockPos pos, final BlockState state, final Player player) {
        // This runs only on the server, only for players who drop no blocks, and only when a
        // non-middle part is broken. Breaking the middle itself needs no extra step.
        if (!level.isClientSide() && player.preventsBlockDrops() && state.getValue(PART) != MIDDLE) {
            final BlockPos middle = middleOf(pos, state);
            if (level.getBlockState(middle).is(this)) {
                // Players that don't drop blocks: remove the middle part without drops; the
                // remaining parts then break through their shape updates.
                level.setBlock(middle, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL | Block.UPDATE_SUPPRESS_DROPS);
            }
        }
        return super.playerWillDestroy(level, pos, state, player);
    }

    // --- interaction: using any part toggles the whole hatch ---

    @Override
    protected InteractionResult useWithoutItem(
            final BlockState state, final Level level, final BlockPos pos, final Player player, final BlockHitResult hitResult) {
        // The client only reports success. The server changes the state, and the block updates
        // reach clients.
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        // The new value comes from the clicked part, so all parts end up matching even if they had
        // drifted apart.
        final boolean open = !state.getValue(OPEN);
        final BlockPos middle = middleOf(pos, state);
        final Direction facing = state.getValue(FACING);
        // Parts are found from the middle, so any part can be used. Positions no longer holding
        // this block are skipped.
        for (int part = 0; part < 9; part++) {
            final BlockPos partPos = partPos(middle, facing, part);
            final BlockState partState = level.getBlockState(partPos);
            if (partState.is(this)) {
                // Every part is set here directly, so neighbour shape updates are skipped.
                level.setBlock(partPos, partState.setValue(OPEN, open),
                        Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
            }
        }
        // The sound plays at the middle, whichever part was used. Pitch 0.6 lowers the iron door
        // sound.
        level.playSound(null, middle, open ? SoundEvents.IRON_DOOR_OPEN : SoundEvents.IRON_DOOR_CLOSE,
                SoundSource.BLOCKS, 1.0f, 0.6f);
        player.sendOverlayMessage(Component.translatable(
                open ? "message.arcforge.equipment_hatch.opened"
                        : "message.arcforge.equipment_hatch.closed"));
        return InteractionResult.SUCCESS;
    }

    // --- shape: full block when closed; a reduced outline when open ---

    @Override
    protected VoxelShape getShape(final BlockState state, final BlockGetter level, final BlockPos pos, final CollisionContext context) {
        return state.getValue(OPEN) ? frame(state) : Shapes.block();
    }

    /** Open hatches have no collision; closed ones collide as a full block. */
    @Override
    protected VoxelShape getCollisionShape(final BlockState state, final BlockGetter level, final BlockPos pos, final CollisionContext context) {
        // Entities pass straight through an open hatch, even though it still shows an outline.
        return state.getValue(OPEN) ? Shapes.empty() : Shapes.block();
    }

    private static VoxelShape frame(final BlockState state) {
        final int part = state.getValue(PART);
        // The middle cell of an open hatch is a floor plate; the other cells shrink to an
        // inset box.
        if (part == MIDDLE) {
            // This is a full-width plate one pixel (1/16 of a block) high.
            return Block.box(0.0, 0.0, 0.0, 16.0, 1.0, 16.0);
        }
        // This is a 12-pixel cube inset two pixels from every face.
        return Block.box(2.0, 2.0, 2.0, 14.0, 14.0, 14.0);
    }

    // --- the block entity lives on the middle part ---

    @Override
    public @Nullable BlockEntity newBlockEntity(final BlockPos pos, final BlockState state) {
        // Only the middle part gets a block entity; the other eight get none.
        return state.getValue(PART) == MIDDLE ? new EquipmentHatchBlockEntity(pos, state) : null;
    }
}
