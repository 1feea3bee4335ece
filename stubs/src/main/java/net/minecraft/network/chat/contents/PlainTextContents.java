// Stand-in for Minecraft's PlainTextContents: literal text of a component.
package net.minecraft.network.chat.contents;

import net.minecraft.network.chat.ComponentContents;

/** Literal text. */
public interface PlainTextContents extends ComponentContents {
    PlainTextContents EMPTY = new LiteralContents("");

    String text();

    @Override
    default String resolveString() {
        return text();
    }

    /** A literal string. */
    record LiteralContents(String text) implements PlainTextContents {
    }
}
