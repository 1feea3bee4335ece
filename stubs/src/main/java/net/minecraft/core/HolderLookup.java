// Stand-in for Minecraft's HolderLookup: holder getters per registry and across registries.
package net.minecraft.core;

import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;

/** A holder getter of one registry, or of several ({@link Provider}). */
public interface HolderLookup<T> extends HolderGetter<T> {
    Stream<Holder.Reference<T>> listElements();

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
    }
}
