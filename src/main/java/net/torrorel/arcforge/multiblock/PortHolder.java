package net.torrorel.arcforge.multiblock;

import net.minecraft.world.level.block.state.BlockState;

/**
 * Something that may hold automation ports.
 */
public interface PortHolder {
    /** Whether ports are held; true unless overridden. */
    default boolean holdsPorts() {
        return true;
    }

    /**
     * Whether ports are held for a block in {@code state}; by default the same
     * as {@link #holdsPorts()}.
     */
    default boolean holdsPorts(BlockState state) {
        // Overriding only the no-argument form changes both answers, since this one delegates to
        // it.
        return holdsPorts();
    }
}
