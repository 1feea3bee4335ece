package net.torrorel.arcforge.nuclear;

import java.util.Locale;

/**
 * Formats dose rates and doses for display.
 */
public final class RadiationText {
    private RadiationText() {
    }

    /** Rate, with fewer decimals as the value grows. */
    public static String rate(double mSvPerHour) {
        return number(mSvPerHour) + " mSv/h";
    }

    /** Dose: one decimal below 10 mSv, whole numbers above. */
    public static String dose(double mSv) {
        // Exactly 10 already prints whole, grouped: 12345.6 gives "12,346 mSv".
        return (mSv < 10 ? String.format(Locale.ROOT, "%.1f", mSv)
            : String.format(Locale.ROOT, "%,d", Math.round(mSv))) + " mSv";
    }

    private static String number(double value) {
        // Zero and negative rates print as "0".
        if (value <= 0) {
            return "0";
        }
        // Keeps tiny positive rates from printing as "0.000".
        if (value < 0.001) {
            return "<0.001";
        }
        if (value < 1) {
            return String.format(Locale.ROOT, "%.3f", value);
        }
        if (value < 10) {
            return String.format(Locale.ROOT, "%.2f", value);
        }
        // From 100 up, rounded and grouped: 1234.5 gives "1,235".
        return value < 100 ? String.format(Locale.ROOT, "%.1f", value)
            : String.format(Locale.ROOT, "%,d", Math.round(value));
    }
}
