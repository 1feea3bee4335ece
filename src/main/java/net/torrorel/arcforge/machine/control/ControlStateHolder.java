package net.torrorel.arcforge.machine.control;

/**
 * Implemented by controlled block entities to expose their
 * {@link MachineControlState}.
 */
public interface ControlStateHolder {
    /**
     * The control state of the block entity that implements this.
     */
    MachineControlState machineControlState();
}
