// Stand-in for DataFixerUpper's Decoder: reads a value from a tree format.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

/** Decodes values of type {@code A}; the pair's second is the input left over. */
public interface Decoder<A> {
    <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input);

    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        return decode(ops, input).map(Pair::getFirst);
    }
}
