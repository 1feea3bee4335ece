package net.torrorel.arcforge.client.gui;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvents;

/** Shared helpers of the mod's screens: sprite names, hit tests, the click sound and number formats. */
public final class ArcforgeGui {

    private ArcforgeGui() {
    }

    /** A GUI widget sprite, {@code arcforge:widget/<name>}. */
    public static Identifier widget(String name) {
        return sprite("widget/" + name);
    }

    /** A GUI sprite of the mod, {@code arcforge:<path>}. */
    public static Identifier sprite(String path) {
        return Identifier.fromNamespaceAndPath("arcforge", path);
    }

    /** Whether (x, y) lies in the rectangle, left and top edges included. */
    public static boolean isInside(double x, double y, int left, int top, int width, int height) {
        return x >= left && x < left + width && y >= top && y < top + height;
    }

    /** Plays the button click. */
    public static void playClickSound() {
        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
    }

    /** Digits grouped in threes: 12345 gives "12,345". */
    public static String grouped(long value) {
        return String.format(Locale.ROOT, "%,d", value);
    }

    /** A short form for large numbers: 999 stays, 12345 gives "12.3k", 2500000 gives "2.5M". */
    public static String compact(long value) {
        long magnitude = Math.abs(value);
        if (magnitude < 1000) {
            return Long.toString(value);
        }
        String[] units = {"k", "M", "G", "T"};
        double scaled = value;
        int unit = -1;
        // 999.5 rather than 1000, so a value that would round up to "1000k" reads "1.0M".
        while (Math.abs(scaled) >= 999.5 && unit < units.length - 1) {
            scaled /= 1000;
            unit++;
        }
        return String.format(Locale.ROOT, Math.abs(scaled) < 100 ? "%.1f%s" : "%.0f%s", scaled, units[unit]);
    }
}
