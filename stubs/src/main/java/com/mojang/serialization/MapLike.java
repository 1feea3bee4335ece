// Stand-in for DataFixerUpper's MapLike: a read view of a map value.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import java.util.stream.Stream;
import org.jspecify.annotations.Nullable;

/** The entries of a map value, keyed by string. */
public interface MapLike<T> {
    @Nullable
    T get(String key);

    Stream<Pair<String, T>> entries();

}
