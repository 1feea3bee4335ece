package net.torrorel.arcforge.multiblock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.torrorel.arcforge.conduit.ConduitType;
import net.torrorel.arcforge.conduit.ConnectionMode;
import net.torrorel.arcforge.machine.config.SideMode;

/** The block entity that runs a multiblock structure. */
public interface MultiblockController {
    boolean isFormed();

    Direction getStructureFacing();

    BlockPos getMinCorner();

    BlockPos getMaxCorner();

    /** Whether {@code pos} lies within the structure's box. */
    default boolean isInside(BlockPos pos) {
        BlockPos min = getMinCorner();
        BlockPos max = getMaxCorner();
        return pos.getX() >= min.getX() && pos.getX() <= max.getX()
                && pos.getY() >= min.getY() && pos.getY() <= max.getY()
                && pos.getZ() >= min.getZ() && pos.getZ() <= max.getZ();
    }

    /** How a conduit joins a port of the given mode. */
    ConnectionMode getConduitConnection(SideMode mode, ConduitType type);
}
