// Stand-in for Minecraft's StreamDecoder: reads a value from a buffer.
package net.minecraft.network.codec;

/** Reads a {@code T} from a buffer of type {@code I}. */
@FunctionalInterface
public interface StreamDecoder<I, T> {
    T decode(I buffer);
}
