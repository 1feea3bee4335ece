// Stand-in for Brigadier's ImmutableStringReader: read-only view of a string cursor.
package com.mojang.brigadier;

/** A read-only string cursor. */
public interface ImmutableStringReader {
    String getString();

    int getRemainingLength();

    int getTotalLength();

    int getCursor();

    String getRead();

    String getRemaining();

    boolean canRead(int length);

    boolean canRead();

    char peek();

    char peek(int offset);
}
