package net.torrorel.arcforge.machine;

/** Turns a generator's configured figure into the FE it makes. */
public final class PowerGeneration {
    private PowerGeneration() {
    }

    public static int fe(double fe) {
        return (int) Math.round(fe);
    }

    public static int fe(int fe) {
        return fe;
    }
}
