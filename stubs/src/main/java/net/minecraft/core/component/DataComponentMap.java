// Stand-in for Minecraft's DataComponentMap: a set of typed data component values.
package net.minecraft.core.component;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.jspecify.annotations.Nullable;

/** Typed component values keyed by {@link DataComponentType}. */
public interface DataComponentMap extends DataComponentGetter {
    DataComponentMap EMPTY = new Simple(Map.of());

    Set<DataComponentType<?>> keySet();

    default boolean has(DataComponentType<?> type) {
        return get(type) != null;
    }

    static Builder builder() {
        return new Builder();
    }

    /** Collects component values into an immutable map. */
    final class Builder {
        private final Map<DataComponentType<?>, Object> values = new LinkedHashMap<>();

        Builder() {
        }

        public <T> Builder set(DataComponentType<T> type, @Nullable T value) {
            if (value == null) {
                values.remove(type);
            } else {
                values.put(type, value);
            }
            return this;
        }

        public Builder addAll(DataComponentMap map) {
            for (DataComponentType<?> type : map.keySet()) {
                values.put(type, map.get(type));
            }
            return this;
        }

        public DataComponentMap build() {
            return values.isEmpty() ? EMPTY : new Simple(new LinkedHashMap<>(values));
        }
    }

    /** An immutable map of values. */
    record Simple(Map<DataComponentType<?>, Object> values) implements DataComponentMap {
        @SuppressWarnings("unchecked")
        @Override
        public <T> @Nullable T get(DataComponentType<? extends T> type) {
            return (T) values.get(type);
        }

        @Override
        public Set<DataComponentType<?>> keySet() {
            return Collections.unmodifiableSet(values.keySet());
        }
    }
}
