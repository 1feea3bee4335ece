package net.torrorel.arcforge.api.machine.settings;

/** An upgrade type installed in a machine, and how many copies. */
public record InstalledUpgrade(String type, int count) {
}
