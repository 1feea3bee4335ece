package net.torrorel.arcforge.block.multiblock;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.torrorel.arcforge.multiblock.MultiblockController;
import net.torrorel.arcforge.multiblock.Multiblocks;

import org.jspecify.annotations.Nullable;

/** Pressure glass: a window block shared by several multiblock structures. */
public class PressureGlassBlock extends Block {
    public static final BooleanProperty FORMED = BooleanProperty.create("formed");
    /** How many glass blocks the master search walks through. */
    private static final int REACH = 27;

    public PressureGlassBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FORMED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FORMED);
    }

    /** Whether {@code state} is pressure glass built into a structure. */
    public static boolean isFormed(BlockState state) {
        return state.getBlock() instanceof PressureGlassBlock && state.getValue(FORMED);
    }

    /**
     * The formed structure the glass at {@code pos} belongs to: found by walking through the
     * connected formed glass to a neighbouring part whose structure holds the glass.
     */
    public static @Nullable MultiblockController findMaster(Level level, BlockPos pos) {
        if (!isFormed(level.getBlockState(pos))) {
            return null;
        }
        Set<BlockPos> seen = new HashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        seen.add(pos.immutable());
        queue.add(pos.immutable());
        int walked = 0;
        while (!queue.isEmpty() && walked++ < REACH) {
            BlockPos at = queue.poll();
            for (Direction direction : Direction.values()) {
                BlockPos next = at.relative(direction);
                if (!seen.add(next) || !level.isLoaded(next)) {
                    continue;
                }
                if (isFormed(level.getBlockState(next))) {
                    queue.add(next);
                } else {
                    MultiblockController controller = Multiblocks.controllerAt(level, next);
                    if (controller != null && controller.isFormed() && controller.isInside(pos)) {
                        return controller;
                    }
                }
            }
        }
        return null;
    }
}
