package net.torrorel.arcforge.multiblock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.torrorel.arcforge.conduit.ConduitType;
import net.torrorel.arcforge.conduit.ConnectionMode;
import net.torrorel.arcforge.heat.HeatHandler;
import net.torrorel.arcforge.machine.config.SideMode;
import net.torrorel.arcforge.machine.link.LinkableMachine;

import org.jspecify.annotations.Nullable;

/** The block entity that runs a multiblock structure. */
public interface MultiblockController {
    boolean isFormed();

    BlockPos getBlockPos();

    @Nullable Level getLevel();

    /** The structure's length; 0 unless the structure has one. */
    default int length() {
        return 0;
    }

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

    /** Whether {@code pos} is one of the structure's blocks; the whole box unless overridden. */
    default boolean isPart(BlockPos pos) {
        return isFormed() && isInside(pos);
    }

    /** How a conduit joins a port of the given mode. */
    ConnectionMode getConduitConnection(SideMode mode, ConduitType type);

    /** The mode of a part's face: the link's mode on the linked face, else the port set there. */
    default SideMode faceMode(BlockPos pos, Direction side) {
        if (this instanceof LinkableMachine machine && machine.isLinkFace(pos, side)) {
            SideMode forced = machine.forcedLinkMode();
            return forced != null ? forced : SideMode.MACHINE_LINK;
        }
        return MultiblockPorts.portAt(this, pos, side);
    }

    /** How a conduit joins a part's face. */
    default ConnectionMode conduitConnectionAt(BlockPos pos, Direction side, ConduitType type) {
        return getConduitConnection(faceMode(pos, side), type);
    }

    /** The item handler behind a port of the given mode; null mode is the unsided view. */
    default @Nullable ResourceHandler<ItemResource> getItemHandler(@Nullable SideMode mode) {
        return null;
    }

    /** The fluid handler behind a port of the given mode; null mode is the unsided view. */
    default @Nullable ResourceHandler<FluidResource> getFluidHandler(@Nullable SideMode mode) {
        return null;
    }

    default @Nullable EnergyHandler energyHandlerAt(BlockPos pos, @Nullable Direction side) {
        return null;
    }

    default @Nullable HeatHandler heatHandlerAt(BlockPos pos, @Nullable Direction side) {
        return null;
    }

    /** Called after a port changed. */
    default void onPortsChanged() {
    }
}
