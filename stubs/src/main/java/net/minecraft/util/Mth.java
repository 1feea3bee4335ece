// Stand-in for Minecraft's Mth: small math helpers.
package net.minecraft.util;

/** Math helpers: clamping, interpolation, rounding, colour conversion. */
public final class Mth {
    private Mth() {
    }

    public static int clamp(int value, int min, int max) {
        return Math.min(Math.max(value, min), max);
    }

    public static long clamp(long value, long min, long max) {
        return Math.min(Math.max(value, min), max);
    }

    public static float clamp(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }

    public static double clamp(double value, double min, double max) {
        return value < min ? min : Math.min(value, max);
    }

    public static float lerp(float delta, float start, float end) {
        return start + delta * (end - start);
    }

    /** 0 at delta 0, then whole steps 1..(end - start) spread over (0, 1]. */
    public static int lerpDiscrete(float delta, int start, int end) {
        return start + floor(delta * (end - start - 1)) + (delta > 0.0F ? 1 : 0);
    }

    public static int floor(double value) {
        return (int) Math.floor(value);
    }

    public static int ceil(double value) {
        return (int) Math.ceil(value);
    }

    /** Hue, saturation and value in 0..1 to a packed 0xRRGGBB colour. */
    public static int hsvToRgb(float hue, float saturation, float value) {
        float h = (hue - (float) Math.floor(hue)) * 6.0F;
        int sector = (int) h % 6;
        float f = h - (int) h;
        float p = value * (1.0F - saturation);
        float q = value * (1.0F - f * saturation);
        float t = value * (1.0F - (1.0F - f) * saturation);
        float[] rgb = switch (sector) {
            case 0 -> new float[] {value, t, p};
            case 1 -> new float[] {q, value, p};
            case 2 -> new float[] {p, value, t};
            case 3 -> new float[] {p, q, value};
            case 4 -> new float[] {t, p, value};
            default -> new float[] {value, p, q};
        };
        return (clamp((int) (rgb[0] * 255.0F), 0, 255) << 16) | (clamp((int) (rgb[1] * 255.0F), 0, 255) << 8)
                | clamp((int) (rgb[2] * 255.0F), 0, 255);
    }
}
