package net.torrorel.arcforge.api.machine;

import net.torrorel.arcforge.api.machine.settings.MachineSettings;

/** Outside control of one machine. */
public interface MachineControl {
    MachineSettings settings();
}
