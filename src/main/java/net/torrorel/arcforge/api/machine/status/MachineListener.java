/*
 * Declares callbacks for status changes, finished operations and faults; every method has an empty
 * default body, so an implementer overrides only the events it handles.
 */
package net.torrorel.arcforge.api.machine.status;

import net.minecraft.network.chat.Component;
import net.torrorel.arcforge.api.machine.MachineControl;

/** Receives notifications as a machine changes, without polling. */
public interface MachineListener {
    default void onStatusChanged(MachineControl machine, MachineStatus previous, MachineStatus current) { }

    default void onOperationCompleted(MachineControl machine, CompletedOperation operation) { }

    default void onFault(MachineControl machine, Component reason) { }
}
