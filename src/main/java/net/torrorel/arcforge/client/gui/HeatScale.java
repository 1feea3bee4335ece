package net.torrorel.arcforge.client.gui;

import net.minecraft.util.Mth;

/**
 * Presenter for the heat readout over a 20 °C..1600 °C scale: bar fill width and a gradient colour
 * for a given temperature.
 */
public final class HeatScale {
    public static final int MIN_CELSIUS = 20;
    public static final int MAX_CELSIUS = 1600;
    private static final int RANGE = MAX_CELSIUS - MIN_CELSIUS;

    // 0xAARRGGBB, evenly spaced along the scale, linearly interpolated between neighbours
    private static final int[] COLORS = {
        0xFF3C699A, // 20 °C
        0xFF465670, // ~218 °C
        0xFF5B363B, // 415 °C
        0xFF9D2A10, // ~613 °C
        0xFFCF3E15, // 810 °C
        0xFFF15E1F, // ~1008 °C
        0xFFFFA033, // 1205 °C
        0xFFFFCF61, // ~1403 °C
        0xFFFFF0BE, // 1600 °C
    };

    private HeatScale() {}

    // floating-point division so narrow tracks still fill proportionally
    public static int fillWidth(int trackWidth, int celsius) {
        // Worked example: on a 50-pixel track, 810 °C fills 50·790/1580 = 25. The clamp pins
        // anything below 20 °C to 0 and anything above 1600 °C to full.
        return Mth.clamp(Math.round(trackWidth * (float) (celsius - MIN_CELSIUS) / RANGE), 0, trackWidth);
    }

    public static int color(int celsius) {
        // t runs from 0 to 8 across the scale, one unit per colour step; 810 °C gives exactly 4.0,
        // COLORS[4].
        float t = Mth.clamp((float) (celsius - MIN_CELSIUS) / RANGE, 0f, 1f) * (COLORS.length - 1);
        // The cap keeps index + 1 inside the array. At 1600 °C t is 8, so index becomes 7 with
        // frac 1, giving the last colour.
        int index = Math.min(COLORS.length - 2, (int) t);
        float frac = t - index;
        // Alpha is forced opaque, and each channel is interpolated separately.
        return 0xFF000000
                | (((int) Mth.lerp(frac, (COLORS[index] >> 16) & 0xFF, (COLORS[index + 1] >> 16) & 0xFF)) << 16)
                | (((int) Mth.lerp(frac, (COLORS[index] >> 8) & 0xFF, (COLORS[index + 1] >> 8) & 0xFF)) << 8)
                | ((int) Mth.lerp(frac, COLORS[index] & 0xFF, COLORS[index + 1] & 0xFF));
    }
}
