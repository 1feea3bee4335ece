package net.torrorel.arcforge.steam;

/**
 * The shared boiler contract: a boiler hands out its {@link BoilerCore} and accepts a resolved
 * pressure back.
 */
public interface Boiler {

    /** The shared pressure/steam-producing rules. */
    BoilerCore getCore();

    /** Writes a resolved pressure down to the boiler. */
    void setPressure(BoilerPressure pressure);
}
