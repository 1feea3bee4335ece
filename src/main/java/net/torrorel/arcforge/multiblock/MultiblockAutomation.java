package net.torrorel.arcforge.multiblock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.torrorel.arcforge.block.conduit.ConduitBlock;

/** Automation shared by multiblock structures. */
public final class MultiblockAutomation {
    private MultiblockAutomation() {
    }

    /** Invalidates the capabilities of a structure's box and refreshes the conduits around it. */
    public static void refresh(Level level, BlockPos min, BlockPos max) {
        for (BlockPos pos : BlockPos.betweenClosed(min, max)) {
            level.invalidateCapabilities(pos);
            ConduitBlock.refreshAround(level, pos);
        }
    }
}
