// Stand-in for NeoForge's DataMapType: a kind of data attached to registry entries from data packs.
package net.neoforged.neoforge.registries.datamaps;

import com.mojang.serialization.Codec;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * Values of type {@code T} for entries of registry {@code R}, read from
 * {@code data/<ns>/data_maps/<registry>/<path>.json} for the type {@code <ns>:<path>}.
 */
public final class DataMapType<R, T> {
    private final Identifier id;
    private final ResourceKey<? extends Registry<R>> registryKey;
    private final Codec<T> codec;

    private DataMapType(Identifier id, ResourceKey<? extends Registry<R>> registryKey, Codec<T> codec) {
        this.id = id;
        this.registryKey = registryKey;
        this.codec = codec;
    }

    public static <R, T> Builder<R, T> builder(Identifier id, ResourceKey<? extends Registry<R>> registry, Codec<T> codec) {
        return new Builder<>(id, registry, codec);
    }

    public Identifier id() {
        return id;
    }

    public ResourceKey<? extends Registry<R>> registryKey() {
        return registryKey;
    }

    public Codec<T> codec() {
        return codec;
    }

    /** Builds a data-map type. */
    public static final class Builder<R, T> {
        private final Identifier id;
        private final ResourceKey<? extends Registry<R>> registry;
        private final Codec<T> codec;

        private Builder(Identifier id, ResourceKey<? extends Registry<R>> registry, Codec<T> codec) {
            this.id = id;
            this.registry = registry;
            this.codec = codec;
        }

        public DataMapType<R, T> build() {
            return new DataMapType<>(id, registry, codec);
        }
    }
}
