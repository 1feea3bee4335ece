// Stand-in for Minecraft's BlockTintSource: computes a block's (or fluid's) tint colour.
package net.minecraft.client.color.block;

import java.util.Set;

import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.neoforged.neoforge.fluids.FluidStack;

/** A tint colour (ARGB) for a block state, in the world or as an item/stack. */
public interface BlockTintSource {
    int color(BlockState state);

    default int colorInWorld(BlockState state, BlockAndTintGetter level, BlockPos pos) {
        return color(state);
    }

    /** The tint of a fluid shown as a stack (tanks, GUIs); opaque white by default. */
    default int colorAsStack(FluidStack stack) {
        return 0xFFFFFFFF;
    }

    /** The state properties the colour depends on; a change of any re-tints the block. */
    default Set<Property<?>> relevantProperties() {
        return Set.of();
    }
}
