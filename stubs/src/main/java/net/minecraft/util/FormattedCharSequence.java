// Stand-in for Minecraft's FormattedCharSequence: a line of styled text ready to draw.
package net.minecraft.util;

/** A laid-out line of text. */
@FunctionalInterface
public interface FormattedCharSequence {
    /** The plain text of the line. */
    String text();

    static FormattedCharSequence forward(String text) {
        return () -> text;
    }
}
