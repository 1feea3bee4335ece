package net.torrorel.arcforge.steam;

/** The pressure a boiler has resolved to run at. */
public enum BoilerPressure {
    LOW, HIGH
}
