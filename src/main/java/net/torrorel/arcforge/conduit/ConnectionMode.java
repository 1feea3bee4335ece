package net.torrorel.arcforge.conduit;

/** How a conduit joins toward one side: not at all, to another conduit, or into or out of a machine. */
public enum ConnectionMode {
    NONE, PIPE, INPUT, OUTPUT
}
