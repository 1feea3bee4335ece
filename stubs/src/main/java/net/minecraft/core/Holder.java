// Stand-in for Minecraft's Holder: a reference to a registry value (direct, or a registry entry with key and tags).
package net.minecraft.core;

import java.util.Collection;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.neoforged.neoforge.registries.datamaps.DataMapType;
import org.jspecify.annotations.Nullable;

/** A value, possibly with its registry key, tags and data maps. */
public interface Holder<T> {
    T value();

    boolean isBound();

    boolean is(Identifier id);

    boolean is(ResourceKey<T> key);

    boolean is(TagKey<T> tag);

    /** Same entry: equal keys for registry entries, same value otherwise. */
    boolean is(Holder<T> other);

    Stream<TagKey<T>> tags();

    Optional<ResourceKey<T>> unwrapKey();

    /** The key, or null for a direct holder. */
    default @Nullable ResourceKey<T> getKey() {
        return unwrapKey().orElse(null);
    }

    default String getRegisteredName() {
        return unwrapKey().map(k -> k.identifier().toString()).orElse("[unregistered]");
    }

    /** The data-map value attached to this entry, or null. */
    default <A> @Nullable A getData(DataMapType<T, A> type) {
        return null;
    }

    static <T> Holder<T> direct(T value) {
        return new Direct<>(value);
    }

    /** A holder of a bare value, with no key and no tags. */
    record Direct<T>(T value) implements Holder<T> {
        @Override
        public boolean isBound() {
            return true;
        }

        @Override
        public boolean is(Identifier id) {
            return false;
        }

        @Override
        public boolean is(ResourceKey<T> key) {
            return false;
        }

        @Override
        public boolean is(TagKey<T> tag) {
            return false;
        }

        @Override
        public boolean is(Holder<T> other) {
            return value == other.value();
        }

        @Override
        public Stream<TagKey<T>> tags() {
            return Stream.empty();
        }

        @Override
        public Optional<ResourceKey<T>> unwrapKey() {
            return Optional.empty();
        }
    }

    /** Looks up data-map values for registry entries; the data-map host installs one. */
    @FunctionalInterface
    interface DataMapLookup {
        @Nullable Object lookup(Reference<?> holder, DataMapType<?, ?> type);
    }

    /** A registry entry: key, value once bound, and the tags it is in. */
    class Reference<T> implements Holder<T> {
        private static volatile @Nullable DataMapLookup dataMaps;

        private final ResourceKey<T> key;
        private @Nullable T value;
        private Set<TagKey<T>> tags = Set.of();

        protected Reference(ResourceKey<T> key, @Nullable T value) {
            this.key = key;
            this.value = value;
        }

        /** A reference not (yet) owned by a registry. */
        public static <T> Reference<T> createStandAlone(ResourceKey<T> key, @Nullable T value) {
            return new Reference<>(key, value);
        }

        /** Installs the data-map lookup behind {@link #getData}. */
        public static void setDataMapLookup(@Nullable DataMapLookup lookup) {
            dataMaps = lookup;
        }

        public ResourceKey<T> key() {
            return key;
        }

        @Override
        public T value() {
            T v = value;
            if (v == null) {
                throw new IllegalStateException("Trying to access unbound value '" + key + "' from registry");
            }
            return v;
        }

        public void bindValue(T newValue) {
            this.value = newValue;
        }

        public void bindTags(Collection<TagKey<T>> newTags) {
            this.tags = Set.copyOf(newTags);
        }

        @Override
        public boolean isBound() {
            return value != null;
        }

        @Override
        public boolean is(Identifier id) {
            return key.identifier().equals(id);
        }

        @Override
        public boolean is(ResourceKey<T> otherKey) {
            return key == otherKey;
        }

        @Override
        public boolean is(TagKey<T> tag) {
            return tags.contains(tag);
        }

        @Override
        public boolean is(Holder<T> other) {
            return other.unwrapKey().map(k -> k == key).orElse(false);
        }

        @Override
        public Stream<TagKey<T>> tags() {
            return tags.stream();
        }

        @Override
        public Optional<ResourceKey<T>> unwrapKey() {
            return Optional.of(key);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <A> @Nullable A getData(DataMapType<T, A> type) {
            DataMapLookup lookup = dataMaps;
            return lookup != null ? (A) lookup.lookup(this, type) : null;
        }

        @Override
        public String toString() {
            return "Reference{" + key + "=" + value + "}";
        }
    }
}
