// Stand-in for NeoForge's ModelData: typed values a block entity hands to its block model.
package net.neoforged.neoforge.model.data;

import java.util.IdentityHashMap;
import java.util.Map;

import org.jspecify.annotations.Nullable;

/** An immutable map from {@link ModelProperty} to value. */
public final class ModelData {
    public static final ModelData EMPTY = new ModelData(Map.of());

    private final Map<ModelProperty<?>, Object> values;

    private ModelData(Map<ModelProperty<?>, Object> values) {
        this.values = values;
    }

    @SuppressWarnings("unchecked")
    public <T> @Nullable T get(ModelProperty<T> property) {
        return (T) values.get(property);
    }

    public boolean has(ModelProperty<?> property) {
        return values.containsKey(property);
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Collects model values. */
    public static final class Builder {
        private final Map<ModelProperty<?>, Object> values = new IdentityHashMap<>();

        private Builder() {
        }

        /**
         * No value is checked here, while NeoForge's builder rejects a value that its property's
         * predicate refuses; this stub's ModelProperty has no predicate.
         */
        public <T> Builder with(ModelProperty<T> property, @Nullable T value) {
            if (value == null) {
                values.remove(property);
            } else {
                values.put(property, value);
            }
            return this;
        }

        public ModelData build() {
            return values.isEmpty() ? EMPTY : new ModelData(Map.copyOf(values));
        }
    }
}
