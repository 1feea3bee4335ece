package net.torrorel.arcforge.menu.common;

import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.torrorel.arcforge.blockentity.machine.MachineBlockEntity;
import net.torrorel.arcforge.machine.config.RelativeSide;
import net.torrorel.arcforge.machine.config.SideMode;
import net.torrorel.arcforge.multiblock.MultiblockController;
import net.torrorel.arcforge.multiblock.MultiblockPorts;
import net.torrorel.arcforge.security.Owned;
import net.torrorel.arcforge.security.SecurityRules;

/** The buttons every machine screen shares: redstone, auto-eject, faces or ports, ownership and the creative clear. */
public final class MachineMenuButtons {
    public static final int REDSTONE = 0;
    public static final int AUTO_EJECT = 1;
    /** First face button: {@code SIDE_FIRST + side * 2} (the port's index on a multiblock), plus one to step back. */
    public static final int SIDE_FIRST = 10;
    public static final int CLEAR = 97;
    public static final int OWNERSHIP = 98;

    /** A block whose contents the creative clear button empties. */
    public interface Clearable {
        void clearContents();
    }

    private MachineMenuButtons() {
    }

    /** Handles a shared button pressed by a player; false when the id isn't shared or the player may not use the block. */
    public static boolean handle(ContainerLevelAccess access, Player player, int id) {
        return access.evaluate((level, pos) -> {
            Owned owned = SecurityRules.of(level, pos).orElse(null);
            if (owned != null && !SecurityRules.canAccess(player.getUUID(), owned)) {
                return false;
            }
            if (id == OWNERSHIP && owned != null) {
                owned.ownership().setOwner(owned.owner() == null ? player.getUUID() : null);
                return true;
            }
            return handle(access, id);
        }, false);
    }

    /** Handles a shared button without a player. */
    public static boolean handle(ContainerLevelAccess access, int id) {
        return access.evaluate((level, pos) -> {
            var blockEntity = level.getBlockEntity(pos);
            if (id == CLEAR && blockEntity instanceof Clearable clearable) {
                clearable.clearContents();
                return true;
            }
            if (!(blockEntity instanceof MachineBlockEntity machine)) {
                return false;
            }
            MultiblockController structure = MultiblockPorts.onScreen(level, pos).orElse(null);
            List<MultiblockPorts.Port> ports = structure == null ? null : MultiblockPorts.shown(level, structure);
            int by = (id - SIDE_FIRST) % 2 == 0 ? 1 : -1;
            if (id == REDSTONE) {
                machine.setRedstoneMode(machine.getRedstoneMode().next());
            } else if (id == AUTO_EJECT) {
                machine.setAutoEject(!machine.isAutoEject());
            } else if (ports != null && id >= SIDE_FIRST && id < SIDE_FIRST + ports.size() * 2) {
                MultiblockPorts.Port port = ports.get((id - SIDE_FIRST) / 2);
                MultiblockPorts.set(level, structure, port.pos(), step(machine, port.mode(), by, true), port.face());
            } else if (ports == null && id >= SIDE_FIRST && id < SIDE_FIRST + RelativeSide.values().length * 2) {
                RelativeSide side = RelativeSide.byId((id - SIDE_FIRST) / 2);
                machine.setSideMode(side, step(machine, machine.getSideMode(side), by, false));
            } else {
                return false;
            }
            return true;
        }, false);
    }

    /** The allowed mode after a face's current one, going forward or back, never Machine Link, nor None on a port. */
    private static SideMode step(MachineBlockEntity machine, SideMode current, int by, boolean port) {
        var modes = machine.getAllowedSideModes().stream()
                .filter(mode -> mode != SideMode.MACHINE_LINK && !(port && mode == SideMode.NONE)).toList();
        if (modes.isEmpty()) {
            return current;
        }
        int index = modes.indexOf(current);
        return modes.get(Math.floorMod(index < 0 ? 0 : index + by, modes.size()));
    }
}
