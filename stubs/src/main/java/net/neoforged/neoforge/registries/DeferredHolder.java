// Stand-in for NeoForge's DeferredHolder: a holder of a registry entry that resolves once the entry is registered.
package net.neoforged.neoforge.registries;

import java.util.Optional;
import java.util.function.Supplier;
import java.util.stream.Stream;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.neoforged.neoforge.registries.datamaps.DataMapType;
import org.jspecify.annotations.Nullable;

/**
 * A lazily bound holder: {@link #get()} finds the entry in its registry on first use after registration.
 * @param <R> the registry's type
 * @param <T> the entry's own type
 */
public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    protected final ResourceKey<R> key;
    private @Nullable Holder<R> holder;

    protected DeferredHolder(ResourceKey<R> key) {
        this.key = key;
    }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<? extends Registry<R>> registryKey, Identifier id) {
        return create(ResourceKey.create(registryKey, id));
    }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<R> key) {
        return new DeferredHolder<>(key);
    }

    /** The registry's own holder, or null while the entry is not registered. */
    protected @Nullable Holder<R> getDelegate() {
        if (holder == null) {
            Registry<R> registry = BuiltInRegistries.get(registryKeyOf(key));
            if (registry != null) {
                holder = registry.get(key).orElse(null);
            }
        }
        return holder;
    }

    @SuppressWarnings("unchecked")
    private static <R> ResourceKey<? extends Registry<R>> registryKeyOf(ResourceKey<R> key) {
        return (ResourceKey<? extends Registry<R>>) (ResourceKey<?>) ResourceKey.createRegistryKey(key.registry());
    }

    private Holder<R> delegateOrThrow() {
        Holder<R> delegate = getDelegate();
        if (delegate == null) {
            throw new NullPointerException("Trying to access unbound value: " + key);
        }
        return delegate;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        return (T) delegateOrThrow().value();
    }

    @Override
    public R value() {
        return delegateOrThrow().value();
    }

    public Optional<T> asOptional() {
        return isBound() ? Optional.of(get()) : Optional.empty();
    }

    public Identifier getId() {
        return key.identifier();
    }

    @Override
    public ResourceKey<R> getKey() {
        return key;
    }

    @Override
    public boolean isBound() {
        Holder<R> delegate = getDelegate();
        return delegate != null && delegate.isBound();
    }

    @Override
    public boolean is(Identifier id) {
        return key.identifier().equals(id);
    }

    @Override
    public boolean is(ResourceKey<R> otherKey) {
        return key == otherKey;
    }

    @Override
    public boolean is(TagKey<R> tag) {
        Holder<R> delegate = getDelegate();
        return delegate != null && delegate.is(tag);
    }

    @Override
    public boolean is(Holder<R> other) {
        return other.unwrapKey().map(k -> k == key).orElse(false);
    }

    @Override
    public Stream<TagKey<R>> tags() {
        Holder<R> delegate = getDelegate();
        return delegate != null ? delegate.tags() : Stream.empty();
    }

    @Override
    public Optional<ResourceKey<R>> unwrapKey() {
        return Optional.of(key);
    }

    @Override
    public <A> @Nullable A getData(DataMapType<R, A> type) {
        Holder<R> delegate = getDelegate();
        return delegate != null ? delegate.getData(type) : null;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof Holder<?> h && h.unwrapKey().map(k -> k == key).orElse(false));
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
