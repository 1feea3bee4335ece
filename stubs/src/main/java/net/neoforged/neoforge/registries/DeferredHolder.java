// Stand-in for NeoForge's DeferredHolder: a holder of a registry entry that resolves once the entry is registered.
package net.neoforged.neoforge.registries;

import java.util.Optional;
import java.util.function.Supplier;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.neoforged.neoforge.registries.datamaps.DataMapType;
import org.jspecify.annotations.Nullable;

/** A lazily bound holder of entry type {@code T} in a registry of {@code R}; {@link #get()} works after registration. */
public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    private final ResourceKey<R> key;
    private @Nullable Holder<R> holder;

    protected DeferredHolder(ResourceKey<R> key) {
        this.key = key;
    }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<? extends Registry<R>> registryKey, Identifier id) {
        return new DeferredHolder<>(ResourceKey.create(registryKey, id));
    }

    private @Nullable Holder<R> delegate() {
        if (holder == null) {
            Registry<R> registry = BuiltInRegistries.get(ResourceKey.<R>createRegistryKey(key.registry()));
            holder = registry != null ? registry.get(key.identifier()).orElse(null) : null;
        }
        return holder;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        return (T) value();
    }

    @Override
    public R value() {
        Holder<R> bound = delegate();
        if (bound == null) {
            throw new NullPointerException("Trying to access unbound value: " + key);
        }
        return bound.value();
    }

    public Identifier getId() {
        return key.identifier();
    }

    public ResourceKey<R> getKey() {
        return key;
    }

    @Override
    public boolean is(TagKey<R> tag) {
        Holder<R> bound = delegate();
        return bound != null && bound.is(tag);
    }

    @Override
    public Optional<ResourceKey<R>> unwrapKey() {
        return Optional.of(key);
    }

    @Override
    public <A> @Nullable A getData(DataMapType<R, A> type) {
        Holder<R> bound = delegate();
        return bound != null ? bound.getData(type) : null;
    }

    @Override
    public boolean equals(Object o) {
        // In this stub only another DeferredHolder with the same key instance counts as equal,
        // unlike NeoForge, whose DeferredHolder also equals any reference Holder carrying that
        // key.
        return this == o || (o instanceof DeferredHolder<?, ?> other && key == other.key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return "DeferredHolder{" + key + "}";
    }
}
