package net.torrorel.arcforge.api.machine.resource;

/** What a machine does with heat. */
public enum HeatRole {
    CONSUMER
}
