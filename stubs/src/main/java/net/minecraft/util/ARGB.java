// Stand-in for Minecraft's ARGB: packing and scaling of 32-bit ARGB colours.
package net.minecraft.util;

/** ARGB colour helpers. */
public final class ARGB {
    private ARGB() {}

    public static int color(int alpha, int red, int green, int blue) {
        return (alpha & 0xFF) << 24 | (red & 0xFF) << 16 | (green & 0xFF) << 8 | blue & 0xFF;
    }

    public static int color(int alpha, int rgb) {
        return (alpha & 0xFF) << 24 | rgb & 0xFFFFFF;
    }

    /** Scales the red, green and blue channels, keeping alpha. */
    public static int scaleRGB(int color, float scale) {
        return color(color >>> 24, Math.round((color >> 16 & 0xFF) * scale), Math.round((color >> 8 & 0xFF) * scale),
                Math.round((color & 0xFF) * scale));
    }
}
