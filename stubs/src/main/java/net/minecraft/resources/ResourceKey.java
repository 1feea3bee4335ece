// Stand-in for Minecraft's ResourceKey: a typed (registry id, element id) pair, interned.
package net.minecraft.resources;

import com.mojang.serialization.Codec;
import io.netty.buffer.ByteBuf;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import net.minecraft.core.Registry;
import net.minecraft.network.codec.StreamCodec;

/** Key of an element in a registry; interned, so keys compare with {@code ==}. */
public final class ResourceKey<T> {
    /**
     * Minecraft holds interned keys weakly, so unused ones can be collected; this stub keeps every
     * key it creates for as long as the class is loaded.
     */
    private static final ConcurrentMap<Identifier, ConcurrentMap<Identifier, ResourceKey<?>>> VALUES = new ConcurrentHashMap<>();

    private final Identifier registryName;
    private final Identifier identifier;

    private ResourceKey(Identifier registryName, Identifier identifier) {
        this.registryName = registryName;
        this.identifier = identifier;
    }

    @SuppressWarnings("unchecked")
    public static <T> ResourceKey<T> create(ResourceKey<? extends Registry<T>> registryKey, Identifier id) {
        return (ResourceKey<T>) VALUES.computeIfAbsent(registryKey.identifier, k -> new ConcurrentHashMap<>())
                .computeIfAbsent(id, k -> new ResourceKey<>(registryKey.identifier, id));
    }

    @SuppressWarnings("unchecked")
    public static <T> ResourceKey<Registry<T>> createRegistryKey(Identifier id) {
        return (ResourceKey<Registry<T>>) (ResourceKey<?>) VALUES
                .computeIfAbsent(Registry.ROOT_REGISTRY_NAME, k -> new ConcurrentHashMap<>())
                .computeIfAbsent(id, k -> new ResourceKey<>(Registry.ROOT_REGISTRY_NAME, id));
    }

    public static <T> Codec<ResourceKey<T>> codec(ResourceKey<? extends Registry<T>> registryKey) {
        return Identifier.CODEC.xmap(id -> create(registryKey, id), ResourceKey::identifier);
    }

    public static <T> StreamCodec<ByteBuf, ResourceKey<T>> streamCodec(ResourceKey<? extends Registry<T>> registryKey) {
        return Identifier.STREAM_CODEC.map(id -> create(registryKey, id), ResourceKey::identifier);
    }

    /** The element's id. */
    public Identifier identifier() {
        return identifier;
    }

    /** The id of the registry this key belongs to. */
    public Identifier registry() {
        return registryName;
    }

    @Override
    public String toString() {
        return "ResourceKey[" + registryName + " / " + identifier + "]";
    }
}
