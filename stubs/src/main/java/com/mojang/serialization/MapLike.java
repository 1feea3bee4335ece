// Stand-in for DataFixerUpper's MapLike: a read view of a map value.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import java.util.Map;
import java.util.stream.Stream;
import org.jspecify.annotations.Nullable;

/** The entries of a map value, keyed by string. */
public interface MapLike<T> {
    @Nullable
    T get(String key);

    Stream<Pair<String, T>> entries();

    static <T> MapLike<T> forMap(Map<String, T> map) {
        return new MapLike<>() {
            @Override
            public @Nullable T get(String key) {
                return map.get(key);
            }

            @Override
            public Stream<Pair<String, T>> entries() {
                return map.entrySet().stream().map(e -> Pair.of(e.getKey(), e.getValue()));
            }

            @Override
            public String toString() {
                return "MapLike" + map;
            }
        };
    }
}
