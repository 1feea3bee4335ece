// Stand-in for Minecraft's MappedRegistry: the writable registry implementation.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import org.jspecify.annotations.Nullable;

/** A registry backed by maps; int ids follow registration order. */
public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final List<Holder.Reference<T>> byId = new ArrayList<>();
    private final Map<Identifier, Holder.Reference<T>> byLocation = new HashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Map<T, Integer> toId = new IdentityHashMap<>();
    private Map<TagKey<T>, List<Holder<T>>> tags = Map.of();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    /** Registers a value under a key; throws if the key or the value is already registered. */
    public synchronized Holder.Reference<T> register(ResourceKey<T> entryKey, T value) {
        // This stub has no frozen state, so registration succeeds at any time. Minecraft throws
        // once the registry is frozen. Both reject a duplicate key or value.
        if (byLocation.containsKey(entryKey.identifier()) || byValue.containsKey(value)) {
            throw new IllegalStateException("Adding duplicate '" + entryKey.identifier() + "' to registry " + key.identifier());
        }
        Holder.Reference<T> holder = Holder.Reference.createStandAlone(entryKey, value);
        byLocation.put(entryKey.identifier(), holder);
        byValue.put(value, holder);
        toId.put(value, byId.size());
        byId.add(holder);
        return holder;
    }

    /** Replaces every tag of this registry and updates the holders' tag sets. */
    public synchronized void bindTags(Map<TagKey<T>, List<Holder<T>>> newTags) {
        Map<TagKey<T>, List<Holder<T>>> bound = new HashMap<>();
        Map<Holder.Reference<T>, List<TagKey<T>>> perHolder = new IdentityHashMap<>();
        for (Holder.Reference<T> holder : byId) {
            perHolder.put(holder, new ArrayList<>());
        }
        newTags.forEach((tag, members) -> {
            List<Holder<T>> resolved = new ArrayList<>();
            for (Holder<T> member : members) {
                Holder.Reference<T> own = member.unwrapKey().map(k -> byLocation.get(k.identifier())).orElse(null);
                Holder<T> holder = own != null ? own : member;
                if (own != null && !perHolder.get(own).contains(tag)) {
                    perHolder.get(own).add(tag);
                }
                if (!resolved.contains(holder)) {
                    resolved.add(holder);
                }
            }
            bound.put(tag, List.copyOf(resolved));
        });
        tags = bound;
        perHolder.forEach(Holder.Reference::bindTags);
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    @Override
    public @Nullable Identifier getKey(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder != null ? holder.key().identifier() : null;
    }

    @Override
    public Optional<ResourceKey<T>> getResourceKey(T value) {
        return Optional.ofNullable(byValue.get(value)).map(Holder.Reference::key);
    }

    @Override
    public int getId(@Nullable T value) {
        Integer id = value != null ? toId.get(value) : null;
        return id != null ? id : -1;
    }

    @Override
    public @Nullable T byId(int id) {
        return id >= 0 && id < byId.size() ? byId.get(id).value() : null;
    }

    @Override
    public @Nullable T getValue(@Nullable ResourceKey<T> entryKey) {
        return entryKey != null ? getValue(entryKey.identifier()) : null;
    }

    @Override
    public @Nullable T getValue(@Nullable Identifier id) {
        Holder.Reference<T> holder = id != null ? byLocation.get(id) : null;
        return holder != null ? holder.value() : null;
    }

    @Override
    public Optional<T> getOptional(@Nullable Identifier id) {
        return Optional.ofNullable(id != null ? byLocation.get(id) : null).map(Holder.Reference::value);
    }

    @Override
    public Optional<Holder.Reference<T>> get(Identifier id) {
        return Optional.ofNullable(byLocation.get(id));
    }

    @Override
    public Optional<Holder.Reference<T>> get(ResourceKey<T> entryKey) {
        return get(entryKey.identifier());
    }

    @Override
    public boolean containsKey(Identifier id) {
        return byLocation.containsKey(id);
    }

    @Override
    public Stream<Holder.Reference<T>> listElements() {
        return List.copyOf(byId).stream();
    }

    @Override
    public Iterator<T> iterator() {
        return byId.stream().map(Holder.Reference::value).toList().iterator();
    }

    @Override
    public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder != null ? holder : Holder.direct(value);
    }

    @Override
    public Iterable<Holder<T>> getTagOrEmpty(TagKey<T> tag) {
        return tags.getOrDefault(tag, List.of());
    }

    @Override
    public String toString() {
        return "Registry[" + key.identifier() + "]";
    }
}
