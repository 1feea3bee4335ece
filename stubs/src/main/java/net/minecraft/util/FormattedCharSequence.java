// Stand-in for Minecraft's FormattedCharSequence: a line of styled text ready to draw.
package net.minecraft.util;

import net.minecraft.network.chat.Component;

/** A sequence of characters with styles, as a font lays out a line. */
@FunctionalInterface
public interface FormattedCharSequence {
    FormattedCharSequence EMPTY = () -> "";

    /** The plain text of the line. */
    String text();

    static FormattedCharSequence forward(String text) {
        return () -> text;
    }

    static FormattedCharSequence of(Component component) {
        return component::getString;
    }
}
