package net.torrorel.arcforge.machine.output;

/** A machine that tracks whether its output is limited. */
public interface OutputLimited {
    /**
     * The tracker that holds the limited state and readout for this machine's output.
     */
    OutputLimit getOutputLimit();
}
