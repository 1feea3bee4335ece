package net.torrorel.arcforge.api.machine.settings;

/** A face of a machine, named relative to the machine rather than the world. */
public enum MachineSide { TOP, BOTTOM, LEFT, RIGHT, BACK, FRONT }
