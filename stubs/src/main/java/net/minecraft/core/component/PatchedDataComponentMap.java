// Stand-in for Minecraft's PatchedDataComponentMap: an item's default components with a stack's patch on top.
package net.minecraft.core.component;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import org.jspecify.annotations.Nullable;

/** Mutable components over a fixed prototype; only differences from the prototype are kept. */
public final class PatchedDataComponentMap implements DataComponentMap {
    private final DataComponentMap prototype;
    private final Map<DataComponentType<?>, Optional<?>> patch;

    public PatchedDataComponentMap(DataComponentMap prototype) {
        this(prototype, new LinkedHashMap<>());
    }

    private PatchedDataComponentMap(DataComponentMap prototype, Map<DataComponentType<?>, Optional<?>> patch) {
        this.prototype = prototype;
        this.patch = patch;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> @Nullable T get(DataComponentType<? extends T> type) {
        Optional<?> change = patch.get(type);
        if (change != null) {
            return (T) change.orElse(null);
        }
        return prototype.get(type);
    }

    /** Sets a value (null removes it); returns the previous value. */
    public <T> @Nullable T set(DataComponentType<T> type, @Nullable T value) {
        if (value == null) {
            return remove(type);
        }
        T previous = get(type);
        if (Objects.equals(prototype.get(type), value)) {
            patch.remove(type);
        } else {
            patch.put(type, Optional.of(value));
        }
        return previous;
    }

    /** Removes a value; returns the previous value. */
    public <T> @Nullable T remove(DataComponentType<? extends T> type) {
        T previous = get(type);
        if (prototype.has(type)) {
            patch.put(type, Optional.empty());
        } else {
            patch.remove(type);
        }
        return previous;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void applyPatch(DataComponentPatch changes) {
        for (Map.Entry<DataComponentType<?>, Optional<?>> entry : changes.entrySet()) {
            if (entry.getValue().isPresent()) {
                set((DataComponentType) entry.getKey(), entry.getValue().get());
            } else {
                remove(entry.getKey());
            }
        }
    }

    /** Sets every value of {@code components}. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void setAll(DataComponentMap components) {
        for (DataComponentType<?> type : components.keySet()) {
            set((DataComponentType) type, components.get(type));
        }
    }

    public DataComponentPatch asPatch() {
        return patch.isEmpty() ? DataComponentPatch.EMPTY : new DataComponentPatch(new LinkedHashMap<>(patch));
    }

    public PatchedDataComponentMap copy() {
        return new PatchedDataComponentMap(prototype, new LinkedHashMap<>(patch));
    }

    @Override
    public Set<DataComponentType<?>> keySet() {
        Set<DataComponentType<?>> keys = new LinkedHashSet<>(prototype.keySet());
        for (Map.Entry<DataComponentType<?>, Optional<?>> entry : patch.entrySet()) {
            if (entry.getValue().isPresent()) {
                keys.add(entry.getKey());
            } else {
                keys.remove(entry.getKey());
            }
        }
        return keys;
    }

}
