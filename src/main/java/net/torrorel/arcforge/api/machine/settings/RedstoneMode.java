package net.torrorel.arcforge.api.machine.settings;

/**
 * How a machine responds to redstone: ignored, driven by a high or low signal, triggered by a
 * pulse, or throttled.
 */
public enum RedstoneMode { IGNORE, HIGH, LOW, PULSE, THROTTLE }
