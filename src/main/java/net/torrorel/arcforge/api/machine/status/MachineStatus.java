package net.torrorel.arcforge.api.machine.status;

/** Coarse state of a machine. */
public enum MachineStatus {
    /**
     * Apart from IDLE and RUNNING, each constant names a reason no operation is progressing.
     */
    IDLE,           // no operation in progress
    RUNNING,        // an operation is in progress
    NO_POWER,       // waiting for energy
    NO_INPUT,       // waiting for inputs
    OUTPUT_BLOCKED, // outputs cannot be placed
    DISABLED,       // the machine has been disabled
    /** Structure not formed. */
    NOT_FORMED,
    FAULT;          // the machine has faulted
}
