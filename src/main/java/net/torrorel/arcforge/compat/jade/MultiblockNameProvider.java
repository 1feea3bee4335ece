package net.torrorel.arcforge.compat.jade;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.torrorel.arcforge.block.nuclear.VesselInteriorBlock;
import net.torrorel.arcforge.multiblock.MultiblockController;
import net.torrorel.arcforge.multiblock.Multiblocks;

import org.jspecify.annotations.Nullable;

/** Finds the multiblock a looked-at block belongs to, for the rows that read the structure's controller. */
public final class MultiblockNameProvider {
    private MultiblockNameProvider() {
    }

    /** The controller of the structure that {@code block} at {@code pos} is part of (vessel interiors too), or null. */
    public static @Nullable MultiblockController controllerAt(Level level, BlockPos pos, Block block) {
        if (block instanceof VesselInteriorBlock interior) {
            return interior.structure().findController(level, pos);
        }
        return Multiblocks.controllerAt(level, pos);
    }
}
