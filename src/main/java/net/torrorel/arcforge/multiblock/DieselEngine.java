package net.torrorel.arcforge.multiblock;

import java.util.Locale;

/** Diesel engine sizes, keyed by length. */
public enum DieselEngine {

    /**
     * Length is the lookup key for of(), so no two engines may share one.
     */
    V8(5, 8, 2),
    V12(7, 12, 2),
    V16(9, 16, 4);

    public final int length;
    public final int cylinders;
    public final int turbos;

    DieselEngine(int length, int cylinders, int turbos) {
        this.length = length;
        this.cylinders = cylinders;
        this.turbos = turbos;
    }

    /** Unknown lengths fall back to the smallest engine. */
    public static DieselEngine of(int length) {
        // Linear search; for example, of(6) gives V8.
        for (DieselEngine engine : values()) {
            if (engine.length == length) return engine;
        }
        return V8;
    }

    /** Cylinders per bank. */
    public int perBank() {
        // Integer division. Every cylinder count here is even, giving 4, 6 and 8.
        return cylinders / 2;
    }

    /** Lower-case id: v8, v12, v16. */
    public String id() {
        // Locale.ROOT keeps the id independent of the default locale.
        return name().toLowerCase(Locale.ROOT);
    }
}
