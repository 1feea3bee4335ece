/*
 * Layered dust block with 1 to 8 layers, each two pixels tall. A precomputed table gives the drawn
 * shape for a layer count and the collision shape for one layer fewer, so a single layer has no
 * collision at all. It stays only on a sturdy top face or on a full 8-layer pile of itself, and
 * turns to air whenever a neighbour update finds it unsupported.
 */
package net.torrorel.arcforge.block.nuclear;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Fallout dust: snow-like layers 1..8 that collide a layer lower than drawn and never melt. */
public class FalloutBlock extends Block {
    public static final IntegerProperty LAYERS = IntegerProperty.create("layers", 1, 8);

    /** The shape of 0..8 layers, two pixels each. */
    private static final VoxelShape[] SHAPES = new VoxelShape[9];

    static {
        // Index 0 exists for the collision lookup, which reads SHAPES[layers - 1]: one layer
        // collides as empty.
        SHAPES[0] = Shapes.empty();
        for (int layers = 1; layers <= 8; layers++) {
            // The height is layers * 2 pixels: 4 layers give 8, half a block, and 8 layers give
            // 16, a full block.
            SHAPES[layers] = Block.box(0, 0, 0, 16, layers * 2, 16);
        }
    }

    public FalloutBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(LAYERS, 1));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(LAYERS);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPES[state.getValue(LAYERS)];
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // One layer lower than drawn: 3 layers draw 6 pixels high but collide at 4.
        return SHAPES[state.getValue(LAYERS) - 1];
    }

    /** Lies on a full top face, or on a full pile of itself. */
    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        BlockState below = level.getBlockState(pos.below());
        // On itself it needs a full pile, so 7 layers below are not enough. On any other block it
        // needs a sturdy upward face.
        return below.is(this) ? below.getValue(LAYERS) == 8 : below.isFaceSturdy(level, pos.below(), Direction.UP);
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
            Direction direction, BlockPos neighbourPos, BlockState neighbourState, RandomSource random) {
        // Every neighbour update rechecks support, and losing support turns the block into air
        // with no drop handling here.
        return canSurvive(state, level, pos) ? state : Blocks.AIR.defaultBlockState();
    }
}
