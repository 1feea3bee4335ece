// Stand-in for Minecraft's StairBlock: a stair built on a base block state.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A straight stair: a half slab plus a step on the side it faces. Corner shapes are not computed here. */
public class StairBlock extends Block {
    public static final EnumProperty<Direction> FACING = HorizontalDirectionalBlock.FACING;
    public static final EnumProperty<Half> HALF = BlockStateProperties.HALF;
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;

    protected final BlockState baseState;
    protected final Block base;

    public StairBlock(BlockState baseState, BlockBehaviour.Properties properties) {
        super(properties);
        this.baseState = baseState;
        this.base = baseState.getBlock();
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(HALF, Half.BOTTOM)
            .setValue(WATERLOGGED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, HALF, WATERLOGGED);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        Direction face = context.getClickedFace();
        BlockPos pos = context.getClickedPos();
        // HALF is TOP here only when the bottom face was clicked; vanilla also gives TOP when a
        // side face is clicked above the block's midpoint.
        return defaultBlockState()
            .setValue(FACING, context.getHorizontalDirection())
            .setValue(HALF, face == Direction.DOWN ? Half.TOP : Half.BOTTOM)
            .setValue(WATERLOGGED, context.getLevel().getFluidState(pos).is(Fluids.WATER));
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        boolean top = state.getValue(HALF) == Half.TOP;
        VoxelShape slab = top ? Block.box(0, 8, 0, 16, 16, 16) : Block.box(0, 0, 0, 16, 8, 16);
        double y1 = top ? 0 : 8;
        double y2 = top ? 8 : 16;
        VoxelShape step = switch (state.getValue(FACING)) {
            case SOUTH -> Block.box(0, y1, 8, 16, y2, 16);
            case WEST -> Block.box(0, y1, 0, 8, y2, 16);
            case EAST -> Block.box(8, y1, 0, 16, y2, 16);
            default -> Block.box(0, y1, 0, 16, y2, 8);
        };
        return Shapes.or(slab, step);
    }
}
