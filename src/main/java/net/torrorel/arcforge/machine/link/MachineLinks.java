package net.torrorel.arcforge.machine.link;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.torrorel.arcforge.block.multiblock.PressureGlassBlock;
import net.torrorel.arcforge.blockentity.machine.MachineBlockEntity;
import net.torrorel.arcforge.conduit.ConduitConnectable;
import net.torrorel.arcforge.conduit.ConduitType;
import net.torrorel.arcforge.conduit.ConnectionMode;
import net.torrorel.arcforge.machine.config.SideMode;
import net.torrorel.arcforge.multiblock.MultiblockController;
import net.torrorel.arcforge.multiblock.MultiblockPart;
import net.torrorel.arcforge.multiblock.Multiblocks;

import org.jspecify.annotations.Nullable;

/**
 * Helpers for machine links: where a link may attach, which machine it
 * reaches, and what handlers and connections it exposes.
 */
public final class MachineLinks {
    private MachineLinks() {
    }

    /** A block a link may be placed on: any multiblock part, pressure glass,
        or any machine block entity. */
    public static boolean canAttach(BlockGetter level, BlockPos pos) {
        Block block = level.getBlockState(pos).getBlock();
        // The block type is checked first. The block entity lookup only runs for blocks that are
        // neither multiblock parts nor pressure glass.
        return block instanceof MultiblockPart
                || block instanceof PressureGlassBlock
                || level.getBlockEntity(pos) instanceof MachineBlockEntity;
    }

    /** The facing a machine orients its side configuration from. */
    public static Direction facing(LinkableMachine machine) {
        if (machine instanceof MultiblockController controller) {
            return controller.getStructureFacing();
        }
        // Any linkable that is neither a controller nor a machine block entity falls back to
        // NORTH.
        return machine instanceof MachineBlockEntity single
                ? single.getFacing()
                : Direction.NORTH;
    }

    /**
     * The machine at pos that a link on the given face reaches, or null. A
     * plain machine counts directly; a multiblock counts only when formed and
     * the face points out of the structure.
     */
    public static @Nullable LinkableMachine machineAt(Level level, BlockPos pos, Direction face) {
        BlockEntity blockEntity = level.getBlockEntity(pos);
        // Controllers are excluded here so they must pass the formed and outward-face checks
        // below.
        if (blockEntity instanceof MachineBlockEntity machine
                && !(blockEntity instanceof MultiblockController)) {
            return machine;
        }
        MultiblockController controller = Multiblocks.controllerAt(level, pos);
        // When no controller is found for pos, the block entity itself is used if it is a
        // controller.
        if (controller == null && blockEntity instanceof MultiblockController own) {
            controller = own;
        }
        // The face must lead out of the structure. For a part on the edge of a formed structure,
        // the outward face qualifies. A face pointing at another block inside the structure
        // returns null.
        if (controller instanceof LinkableMachine linkable
                && controller.isFormed()
                && controller.isInside(pos)
                && !controller.isInside(pos.relative(face))) {
            return linkable;
        }
        return null;
    }

    /** The capability behind a link, queried under the forced mode: the
        anchor's face first, the machine's own position as fallback when the
        anchor lies elsewhere. */
    public static <T> @Nullable T handler(Level level, LinkableMachine machine,
                                          MachineLink link,
                                          BlockCapability<T, @Nullable Direction> capability,
                                          SideMode mode) {
        return machine.withForcedMode(mode, () -> {
            T handler = level.getCapability(capability, link.anchor(), link.face());
            // The anchor is queried first. The machine's own position is tried only when it is a
            // different block, so one position is never queried twice.
            if (handler == null && !link.anchor().equals(machine.getBlockPos())) {
                handler = level.getCapability(capability, machine.getBlockPos(), link.face());
            }
            return handler;
        });
    }

    /** The conduit connection a linked face offers for the given mode and type,
        NONE when the machine cannot connect. */
    public static ConnectionMode connection(LinkableMachine machine, MachineLink link,
                                            SideMode mode, ConduitType type) {
        // Multiblocks answer per mode and type without the link face and without forcing the mode.
        if (machine instanceof MultiblockController controller) {
            return controller.getConduitConnection(mode, type);
        }
        if (machine instanceof ConduitConnectable connectable) {
            ConnectionMode connection = machine.withForcedMode(mode,
                    () -> connectable.getConduitConnection(link.face(), type));
            // A null answer from the machine is reported as NONE.
            return connection != null ? connection : ConnectionMode.NONE;
        }
        return ConnectionMode.NONE;
    }

    /** The modes a link's face cycles through: none, then the machine's allowed
        modes without duplicates, leaving Machine Link itself out. */
    public static List<SideMode> modes(LinkableMachine machine) {
        List<SideMode> modes = new ArrayList<>();
        // NONE always comes first. The other modes keep the order of getAllowedSideModes.
        modes.add(SideMode.NONE);
        for (SideMode mode : machine.getAllowedSideModes()) {
            if (mode != SideMode.NONE && mode != SideMode.MACHINE_LINK && !modes.contains(mode)) {
                modes.add(mode);
            }
        }
        return modes;
    }
}
