/*
 * Keeps a table from block entity type to MachineControlSpec and hands out MachineControl views of
 * machines found in the world. control looks up the block entity at a position and wraps it in a
 * fresh Control record when it is a MachineBlockEntity or of a registered type. Control reads and
 * writes the MachineControlState that the block entity holds, and its settings are a Sided view
 * that edits a single-block machine's face modes.
 */
package net.torrorel.arcforge.machine.control;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.torrorel.arcforge.api.machine.MachineControl;
import net.torrorel.arcforge.api.machine.settings.MachineSettings;
import net.torrorel.arcforge.api.machine.settings.MachineSide;
import net.torrorel.arcforge.api.machine.settings.SettingResult;
import net.torrorel.arcforge.api.machine.status.MachineListener;
import net.torrorel.arcforge.api.machine.status.MachineStatistics;
import net.torrorel.arcforge.api.machine.status.MachineStatus;
import net.torrorel.arcforge.blockentity.machine.MachineBlockEntity;
import net.torrorel.arcforge.machine.config.RelativeSide;
import net.torrorel.arcforge.machine.config.SideMode;
import net.torrorel.arcforge.multiblock.MultiblockController;

import org.jspecify.annotations.Nullable;

/** The machine-control API's registry of machine kinds, and the lookup of a machine's control by position. */
public final class MachineControls {
    /**
     * Concurrent so registrations and lookups may run on different threads; a type registered
     * twice keeps the later spec.
     */
    private static final Map<BlockEntityType<?>, MachineControlSpec<?>> SPECS = new ConcurrentHashMap<>();

    private MachineControls() {
    }

    public static <T extends BlockEntity> void register(BlockEntityType<? extends T> type, MachineControlSpec<T> spec) {
        SPECS.put(type, spec);
    }

    /** The control of the machine at a position: any machine block entity or registered kind; null otherwise. */
    public static @Nullable MachineControl control(Level level, BlockPos pos) {
        BlockEntity blockEntity = level.getBlockEntity(pos);
        // A MachineBlockEntity passes even when its type is unregistered; a missing block entity,
        // or another type that isn't registered, yields null.
        if (!(blockEntity instanceof MachineBlockEntity) && (blockEntity == null || !SPECS.containsKey(blockEntity.getType()))) {
            return null;
        }
        // Each call wraps a new record; records compare by block entity, so two controls of the
        // same machine are equal.
        return new Control(blockEntity);
    }

    /** A machine's control: its side settings, and the status, statistics, switch and listeners of its state. */
    private record Control(BlockEntity blockEntity) implements MachineControl {
        private MachineControlState state() {
            // Requires the block entity to implement ControlStateHolder; otherwise the cast throws
            // ClassCastException.
            return ((ControlStateHolder) blockEntity).machineControlState();
        }

        @Override
        public MachineSettings settings() {
            return new Sided(blockEntity);
        }

        @Override
        public MachineStatus status() {
            return StatusMapping.toApi(state().status());
        }

        @Override
        public MachineStatistics statistics() {
            return state();
        }

        @Override
        public boolean isEnabled() {
            return state().isEnabled();
        }

        @Override
        public void setEnabled(boolean enabled) {
            state().setEnabled(enabled);
            // Marks the block entity changed so the new switch is written with its next save.
            blockEntity.setChanged();
        }

        @Override
        public void addListener(MachineListener listener) {
            // The state keys listeners by the listener, so adding one again through another
            // control replaces the control it is told of.
            state().addListener(this, listener);
        }

        @Override
        public void removeListener(MachineListener listener) {
            state().removeListener(listener);
        }
    }

    /** Side settings of a single-block machine; other machines have none. */
    private record Sided(BlockEntity blockEntity) implements MachineSettings {
        private @Nullable MachineBlockEntity machine() {
            // Multiblock controllers are machine block entities too but are excluded, so they
            // report None on every face and refuse changes as unsupported.
            return blockEntity instanceof MachineBlockEntity machine && !(blockEntity instanceof MultiblockController)
                    ? machine : null;
        }

        @Override
        public String sideMode(MachineSide side) {
            MachineBlockEntity machine = machine();
            return (machine != null ? machine.getSideMode(relative(side)) : SideMode.NONE).getSerializedName();
        }

        @Override
        public SettingResult setSideMode(MachineSide side, String name) {
            MachineBlockEntity machine = machine();
            if (machine == null) {
                return SettingResult.UNSUPPORTED;
            }
            RelativeSide relative = relative(side);
            // A face that serves as a machine link can't be changed through the API.
            if (machine.isLinkFace(machine.getBlockPos(), relative.toDirection(machine.getFacing()))) {
                return SettingResult.REJECTED;
            }
            SideMode mode = null;
            // Scans every mode by its serialized name; an unknown name leaves mode null.
            for (SideMode candidate : SideMode.values()) {
                if (candidate.getSerializedName().equals(name)) {
                    mode = candidate;
                }
            }
            // Machine Link can't be set by name even where the machine allows it.
            if (mode == null || mode == SideMode.MACHINE_LINK || !machine.getAllowedSideModes().contains(mode)) {
                return SettingResult.INVALID;
            }
            // Checked before writing so a request for the current mode doesn't call setSideMode.
            if (machine.getSideMode(relative) == mode) {
                return SettingResult.UNCHANGED;
            }
            machine.setSideMode(relative, mode);
            return SettingResult.APPLIED;
        }

        private static RelativeSide relative(MachineSide side) {
            // Maps by constant name, so each MachineSide needs a RelativeSide constant of the same
            // name or valueOf throws.
            return RelativeSide.valueOf(side.name());
        }
    }
}
