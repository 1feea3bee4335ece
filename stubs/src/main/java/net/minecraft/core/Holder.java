// Stand-in for Minecraft's Holder: a reference to a registry value (direct, or a registry entry with key and tags).
package net.minecraft.core;

import java.util.Collection;
import java.util.Optional;
import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.neoforged.neoforge.registries.datamaps.DataMapType;
import org.jspecify.annotations.Nullable;

/** A value, possibly with its registry key, tags and data maps. */
public interface Holder<T> {
    T value();

    boolean is(TagKey<T> tag);

    default boolean is(ResourceKey<T> key) {
        return unwrapKey().map(k -> k == key).orElse(false);
    }

    Optional<ResourceKey<T>> unwrapKey();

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
        public boolean is(TagKey<T> tag) {
            return false;
        }

        @Override
        public Optional<ResourceKey<T>> unwrapKey() {
            return Optional.empty();
        }
    }

    /** Looks up data-map values of registry entries; the data-map loader installs one. */
    @FunctionalInterface
    interface DataMapLookup {
        @Nullable Object lookup(Reference<?> holder, DataMapType<?, ?> type);
    }

    /** A registry entry: key, value, and the tags it is in. */
    class Reference<T> implements Holder<T> {
        private static volatile @Nullable DataMapLookup dataMaps;

        private final ResourceKey<T> key;
        private final T value;
        private Set<TagKey<T>> tags = Set.of();

        protected Reference(ResourceKey<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        public static <T> Reference<T> createStandAlone(ResourceKey<T> key, T value) {
            return new Reference<>(key, value);
        }

        /** Installs the lookup behind {@link #getData}. */
        public static void setDataMapLookup(@Nullable DataMapLookup lookup) {
            dataMaps = lookup;
        }

        public ResourceKey<T> key() {
            return key;
        }

        @Override
        public T value() {
            return value;
        }

        public void bindTags(Collection<TagKey<T>> newTags) {
            this.tags = Set.copyOf(newTags);
        }

        @Override
        public boolean is(TagKey<T> tag) {
            return tags.contains(tag);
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
