// Stand-in for Minecraft's Registry: ids <-> values <-> int ids, with holders and tags.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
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

    default T byIdOrThrow(int id) {
        T value = byId(id);
        if (value == null) {
            throw new IllegalArgumentException("No value with id " + id + " in " + key().identifier());
        }
        return value;
    }

    int size();

    @Nullable T getValue(@Nullable ResourceKey<T> key);

    @Nullable T getValue(@Nullable Identifier id);

    default T getValueOrThrow(ResourceKey<T> key) {
        T value = getValue(key);
        if (value == null) {
            throw new IllegalStateException("Missing key in " + key().identifier() + ": " + key);
        }
        return value;
    }

    default Optional<T> getOptional(@Nullable Identifier id) {
        return Optional.ofNullable(getValue(id));
    }

    default Optional<T> getOptional(@Nullable ResourceKey<T> key) {
        return Optional.ofNullable(getValue(key));
    }

    Optional<Holder.Reference<T>> get(Identifier id);

    Optional<Holder.Reference<T>> get(int id);

    Set<Identifier> keySet();

    Set<ResourceKey<T>> registryKeySet();

    Set<Map.Entry<ResourceKey<T>, T>> entrySet();

    boolean containsKey(Identifier id);

    boolean containsKey(ResourceKey<T> key);

    Stream<T> stream();

    /** The registry's holder of a registered value, or a direct holder for an unregistered one. */
    Holder<T> wrapAsHolder(T value);

    /** The values in a tag, empty when the tag is unknown. */
    Iterable<Holder<T>> getTagOrEmpty(TagKey<T> tag);

    /** Every tag with its members. */
    Stream<HolderSet.Named<T>> getTags();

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

    static <T> T register(Registry<? super T> registry, String name, T value) {
        return register(registry, Identifier.parse(name), value);
    }

    static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
        return register(registry, ResourceKey.create(registry.key(), id), value);
    }

    static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        ((MappedRegistry<V>) registry).register(key, value);
        return value;
    }

    static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, Identifier id, T value) {
        return registerForHolder(registry, ResourceKey.create(registry.key(), id), value);
    }

    static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, ResourceKey<T> key, T value) {
        return ((MappedRegistry<T>) registry).register(key, value);
    }
}
