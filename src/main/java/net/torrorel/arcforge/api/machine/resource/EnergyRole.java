package net.torrorel.arcforge.api.machine.resource;

/** Whether a machine takes or makes energy. */
public enum EnergyRole {
    CONSUMER, GENERATOR
}
