// Stand-in for Minecraft's HolderLookup: listable holder getters, per registry and across registries.
package net.minecraft.core;

import com.mojang.serialization.DynamicOps;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.RegistryOps;
import net.minecraft.tags.TagKey;

/** A holder getter that can list its elements and tags. */
public interface HolderLookup<T> extends HolderGetter<T> {
    Stream<Holder.Reference<T>> listElements();

    Stream<HolderSet.Named<T>> listTags();

    default Stream<ResourceKey<T>> listElementIds() {
        return listElements().map(Holder.Reference::key);
    }

    default Stream<TagKey<T>> listTagIds() {
        return listTags().map(HolderSet.Named::key);
    }

    /** The lookup of one registry. */
    interface RegistryLookup<T> extends HolderLookup<T> {
        ResourceKey<? extends Registry<? extends T>> key();
    }

    /** Lookups of several registries, e.g. the registry access of a level. */
    interface Provider {
        Stream<ResourceKey<? extends Registry<?>>> listRegistryKeys();

        <T> Optional<? extends RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> registryKey);

        default <T> RegistryLookup<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> registryKey) {
            return this.<T>lookup(registryKey).orElseThrow(() -> new IllegalStateException("Registry " + registryKey.identifier() + " not found"));
        }

        default <V> RegistryOps<V> createSerializationContext(DynamicOps<V> ops) {
            return RegistryOps.create(ops, this);
        }

        /** A provider over the given registry lookups. */
        static Provider create(Stream<? extends RegistryLookup<?>> lookups) {
            Map<ResourceKey<? extends Registry<?>>, RegistryLookup<?>> map = new LinkedHashMap<>();
            lookups.forEach(l -> map.put(l.key(), l));
            List<ResourceKey<? extends Registry<?>>> keys = List.copyOf(map.keySet());
            return new Provider() {
                @Override
                public Stream<ResourceKey<? extends Registry<?>>> listRegistryKeys() {
                    return keys.stream();
                }

                @Override
                @SuppressWarnings("unchecked")
                public <T> Optional<? extends RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> registryKey) {
                    return Optional.ofNullable((RegistryLookup<T>) map.get(registryKey));
                }
            };
        }
    }
}
