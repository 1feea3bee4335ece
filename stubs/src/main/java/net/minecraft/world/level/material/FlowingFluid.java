// Stand-in for Minecraft's FlowingFluid: a fluid with a source form and a flowing form.
package net.minecraft.world.level.material;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.block.LiquidBlock;

/** A fluid that has a source and a flowing variant (two registered fluids). */
public abstract class FlowingFluid extends Fluid {
    private final Map<Integer, FluidState> flowingStates = new HashMap<>();

    public abstract Fluid getFlowing();

    public abstract Fluid getSource();

    /** The source state of this fluid. */
    public FluidState getSource(boolean falling) {
        return ((FlowingFluid) getSource()).defaultFluidState();
    }

    /** A flowing state with the given amount (1 to 8). */
    public FluidState getFlowing(int amount, boolean falling) {
        FlowingFluid flowing = (FlowingFluid) getFlowing();
        int clamped = Math.max(1, Math.min(8, amount));
        return flowing.flowingStates.computeIfAbsent(clamped * 2 + (falling ? 1 : 0),
            key -> new FluidState(flowing, clamped, falling));
    }

    @Override
    protected FluidState createDefaultState() {
        return new FluidState(this, 8, false);
    }

    @Override
    public boolean isSame(Fluid other) {
        return other == getSource() || other == getFlowing();
    }

    @Override
    public int getAmount(FluidState state) {
        return isSource(state) ? 8 : state.storedAmount();
    }

    /** The LiquidBlock LEVEL of a state: 0 for a source, 8 when falling, else 8 minus the amount. */
    protected static int getLegacyLevel(FluidState state) {
        if (state.isSource()) return 0;
        return state.isFalling() ? 8 : 8 - Math.min(state.getAmount(), 8);
    }

    /** The block state of a fluid state, given the fluid's liquid block. */
    protected static net.minecraft.world.level.block.state.BlockState legacyBlockOf(
            net.minecraft.world.level.block.Block block, FluidState state) {
        return block instanceof LiquidBlock
            ? block.defaultBlockState().setValue(LiquidBlock.LEVEL, getLegacyLevel(state))
            : block.defaultBlockState();
    }
}
