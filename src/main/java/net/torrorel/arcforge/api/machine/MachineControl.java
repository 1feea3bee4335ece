package net.torrorel.arcforge.api.machine;

import net.torrorel.arcforge.api.machine.settings.MachineSettings;
import net.torrorel.arcforge.api.machine.status.MachineListener;
import net.torrorel.arcforge.api.machine.status.MachineStatistics;
import net.torrorel.arcforge.api.machine.status.MachineStatus;

/** Outside control of one machine: its settings, status and statistics, switching it off and on, and listeners. */
public interface MachineControl {
    MachineSettings settings();

    /** The machine's status as of its last tick. */
    MachineStatus status();

    MachineStatistics statistics();

    boolean isEnabled();

    /** Switches the machine on or off; switched off, it does no work until switched on again. */
    void setEnabled(boolean enabled);

    /** Tells the listener of each completed operation, status change and fault of the machine until it is removed. */
    void addListener(MachineListener listener);

    void removeListener(MachineListener listener);
}
