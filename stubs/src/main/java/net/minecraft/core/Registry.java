// Stand-in for Minecraft's Registry: ids <-> values <-> int ids, with holders and tags.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.Optional;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import org.jspecify.annotations.Nullable;

/** A registry: each value has an id, a key, a stable int id (registration order) and a holder with tags. */
public interface Registry<T> extends HolderLookup.RegistryLookup<T>, Iterable<T> {
    Identifier ROOT_REGISTRY_NAME = Identifier.withDefaultNamespace("root");

    @Override
    ResourceKey<? extends Registry<T>> key();

    @Nullable Identifier getKey(T value);

    Optional<ResourceKey<T>> getResourceKey(T value);

    /** The int id of a value, or -1. */
    int getId(@Nullable T value);

    @Nullable T byId(int id);

    @Nullable T getValue(@Nullable ResourceKey<T> key);

    @Nullable T getValue(@Nullable Identifier id);

    Optional<T> getOptional(@Nullable Identifier id);

    Optional<Holder.Reference<T>> get(Identifier id);

    boolean containsKey(Identifier id);

    /** The registry's holder of a registered value, or a direct holder for an unregistered one. */
    Holder<T> wrapAsHolder(T value);

    /** The values in a tag, empty when the tag is unknown. */
    Iterable<Holder<T>> getTagOrEmpty(TagKey<T> tag);

    /** Codec of values by id. */
    default Codec<T> byNameCodec() {
        return Identifier.CODEC.flatXmap(
                id -> getOptional(id).map(DataResult::success).orElseGet(() -> DataResult.error(() -> "Unknown registry key in " + key().identifier() + ": " + id)),
                value -> {
                    Identifier id = getKey(value);
                    return id != null ? DataResult.success(id) : DataResult.error(() -> "Unknown registry element in " + key().identifier() + ": " + value);
                });
    }

    /** Codec of holders by id. */
    default Codec<Holder<T>> holderByNameCodec() {
        return Identifier.CODEC.flatXmap(
                id -> get(id).<DataResult<Holder<T>>>map(DataResult::success).orElseGet(() -> DataResult.error(() -> "Unknown registry key in " + key().identifier() + ": " + id)),
                holder -> holder.unwrapKey().map(k -> DataResult.success(k.identifier()))
                        .orElseGet(() -> DataResult.error(() -> "Unregistered holder in " + key().identifier() + ": " + holder)));
    }

    static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
        return register(registry, ResourceKey.create(registry.key(), id), value);
    }

    static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        ((MappedRegistry<V>) registry).register(key, value);
        return value;
    }

    static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, Identifier id, T value) {
        return ((MappedRegistry<T>) registry).register(ResourceKey.create(registry.key(), id), value);
    }
}
