package net.torrorel.arcforge.block.nuclear;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;

import org.jspecify.annotations.Nullable;

/**
 * A wall pass-through block. Penetrations stacked along their facing axis form a chain that
 * {@link #through} follows to the first block past it.
 */
public class PenetrationBlock extends Block {
    /** Direction the pass-through faces. The chain extends along {@code facing.getAxis()}. */
    public static final EnumProperty<Direction> FACING = DirectionalBlock.FACING;

    /** Maximum chain length the search will consider — beyond this {@link #through} gives up. */
    public static final int MAX_CHAIN = 8;

    public PenetrationBlock(final BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(final StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public @Nullable BlockState getStateForPlacement(final BlockPlaceContext context) {
        // The block faces toward the player. The looking direction may be vertical, so up and down
        // facings are possible.
        return defaultBlockState().setValue(FACING, context.getNearestLookingDirection().getOpposite());
    }

    /**
     * Resolve the downstream position when entering the penetration at {@code pos} from
     * {@code side}, following further PenetrationBlocks on the same axis. Returns the first block
     * past the chain, or {@code null} if {@code side} is null or off the facing axis, or the chain
     * is longer than {@link #MAX_CHAIN}.
     */
    public static @Nullable BlockPos through(
            final Level level, final BlockPos pos, final BlockState state, final @Nullable Direction side) {
        // Either end of the axis can be the entry, because only the axis is compared and not the
        // direction.
        if (side == null || side.getAxis() != state.getValue(FACING).getAxis()) return null;
        final Direction onward = side.getOpposite();
        // The search starts one block past this penetration, so this block itself is never
        // returned.
        BlockPos at = pos.relative(onward);
        for (int i = 0; i < MAX_CHAIN; i++) {
            final BlockState there = level.getBlockState(at);
            // A penetration turned to another axis ends the chain and is returned like any other
            // block. Example: entering from NORTH walks SOUTH.
            if (!(there.getBlock() instanceof PenetrationBlock) || there.getValue(FACING).getAxis() != onward.getAxis()) {
                return at;
            }
            at = at.relative(onward);
        }
        // This is reached when all MAX_CHAIN (8) positions past this block are penetrations on the
        // same axis.
        return null;
    }
}
