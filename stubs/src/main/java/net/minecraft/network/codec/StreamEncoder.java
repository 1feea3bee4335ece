// Stand-in for Minecraft's StreamEncoder: writes a value to a buffer.
package net.minecraft.network.codec;

/** Writes a {@code T} to a buffer of type {@code O}. */
@FunctionalInterface
public interface StreamEncoder<O, T> {
    void encode(O buffer, T value);
}
