// Stand-in for Minecraft's Mth: small math helpers.
package net.minecraft.util;

/** Math helpers: clamping, interpolation, rounding, colour conversion. */
public final class Mth {
    public static final float PI = (float) Math.PI;
    public static final float HALF_PI = (float) (Math.PI / 2);
    public static final float TWO_PI = (float) (Math.PI * 2);
    public static final float DEG_TO_RAD = (float) (Math.PI / 180.0);
    public static final float RAD_TO_DEG = (float) (180.0 / Math.PI);
    public static final float EPSILON = 1.0E-5F;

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

    public static double clampedLerp(double delta, double start, double end) {
        return delta < 0 ? start : delta > 1 ? end : lerp(delta, start, end);
    }

    public static float lerp(float delta, float start, float end) {
        return start + delta * (end - start);
    }

    public static double lerp(double delta, double start, double end) {
        return start + delta * (end - start);
    }

    /** Interpolates and rounds down, so the end is reached only at delta 1. */
    public static int lerpInt(float delta, int start, int end) {
        return start + floor(delta * (end - start));
    }

    /** Interpolates in whole steps: start at 0, end at 1, and every value between reached by an equal share. */
    public static int lerpDiscrete(float delta, int start, int end) {
        int span = end - start;
        return start + floor(delta * (span - 1)) + (delta > 0.0F ? 1 : 0);
    }

    public static double inverseLerp(double value, double start, double end) {
        return (value - start) / (end - start);
    }

    public static int floor(float value) {
        return (int) Math.floor(value);
    }

    public static int floor(double value) {
        return (int) Math.floor(value);
    }

    public static long lfloor(double value) {
        return (long) Math.floor(value);
    }

    public static int ceil(float value) {
        return (int) Math.ceil(value);
    }

    public static int ceil(double value) {
        return (int) Math.ceil(value);
    }

    public static float sqrt(float value) {
        return (float) Math.sqrt(value);
    }

    public static float sin(double value) {
        return (float) Math.sin(value);
    }

    public static float cos(double value) {
        return (float) Math.cos(value);
    }

    public static int abs(int value) {
        return Math.abs(value);
    }

    public static float abs(float value) {
        return Math.abs(value);
    }

    public static int positiveModulo(int value, int modulus) {
        return Math.floorMod(value, modulus);
    }

    public static double positiveModulo(double value, double modulus) {
        return (value % modulus + modulus) % modulus;
    }

    public static float frac(float value) {
        return value - floor(value);
    }

    public static double frac(double value) {
        return value - lfloor(value);
    }

    public static int square(int value) {
        return value * value;
    }

    public static double square(double value) {
        return value * value;
    }

    public static boolean equal(double a, double b) {
        return Math.abs(b - a) < EPSILON;
    }

    public static float wrapDegrees(float degrees) {
        float d = degrees % 360.0F;
        if (d >= 180.0F) {
            d -= 360.0F;
        }
        if (d < -180.0F) {
            d += 360.0F;
        }
        return d;
    }

    /** Hue, saturation and value in 0..1 to a packed 0xRRGGBB colour. */
    public static int hsvToRgb(float hue, float saturation, float value) {
        int sector = (int) (hue * 6.0F) % 6;
        float f = hue * 6.0F - (float) Math.floor(hue * 6.0F);
        float p = value * (1.0F - saturation);
        float q = value * (1.0F - f * saturation);
        float t = value * (1.0F - (1.0F - f) * saturation);
        float r;
        float g;
        float b;
        switch (sector < 0 ? sector + 6 : sector) {
            case 0 -> { r = value; g = t; b = p; }
            case 1 -> { r = q; g = value; b = p; }
            case 2 -> { r = p; g = value; b = t; }
            case 3 -> { r = p; g = q; b = value; }
            case 4 -> { r = t; g = p; b = value; }
            default -> { r = value; g = p; b = q; }
        }
        return (clamp((int) (r * 255.0F), 0, 255) << 16) | (clamp((int) (g * 255.0F), 0, 255) << 8) | clamp((int) (b * 255.0F), 0, 255);
    }

    public static int color(float r, float g, float b) {
        return (clamp((int) (r * 255.0F), 0, 255) << 16) | (clamp((int) (g * 255.0F), 0, 255) << 8) | clamp((int) (b * 255.0F), 0, 255);
    }
}
