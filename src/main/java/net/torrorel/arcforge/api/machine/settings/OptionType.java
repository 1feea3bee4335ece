package net.torrorel.arcforge.api.machine.settings;

/** The input a {@link MachineOption} presents. */
public enum OptionType { BOOLEAN, INTEGER, CHOICE }
