package net.torrorel.arcforge.multiblock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/** The greenhouse structure, as far as the controller lookup goes: no block of it exists yet. */
public final class GreenhouseStructure {
    private GreenhouseStructure() {
    }

    /** The controller owning {@code pos}; none while the greenhouse has no blocks. */
    public static @Nullable MultiblockController findController(Level level, BlockPos pos) {
        return null;
    }
}
