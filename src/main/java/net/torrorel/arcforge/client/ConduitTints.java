package net.torrorel.arcforge.client;

import net.torrorel.arcforge.client.gui.HeatScale;

/** Tint colours of the conduits. */
public final class ConduitTints {

    private ConduitTints() {
    }

    /** The opaque glow colour of a pipe at the given temperature, on the same scale as the heat bars. */
    public static int heatColor(int celsius) {
        return HeatScale.color(celsius);
    }
}
