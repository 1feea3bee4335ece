// Stand-in for Minecraft's MappedRegistry: the writable registry implementation.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import org.jspecify.annotations.Nullable;

/** A registry backed by maps; int ids follow registration order. */
public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final List<Holder.Reference<T>> byId = new ArrayList<>();
    private final Map<T, Integer> toId = new IdentityHashMap<>();
    private final Map<Identifier, Holder.Reference<T>> byLocation = new LinkedHashMap<>();
    private final Map<ResourceKey<T>, Holder.Reference<T>> byKey = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Map<TagKey<T>, HolderSet.Named<T>> tags = new LinkedHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    /** Registers a value under a key; throws if the key or the value is already registered. */
    public synchronized Holder.Reference<T> register(ResourceKey<T> entryKey, T value) {
        if (byKey.containsKey(entryKey)) {
            throw new IllegalStateException("Adding duplicate key '" + entryKey + "' to registry " + key.identifier());
        }
        if (byValue.containsKey(value)) {
            throw new IllegalStateException("Adding duplicate value '" + value + "' to registry " + key.identifier());
        }
        Holder.Reference<T> holder = Holder.Reference.createStandAlone(entryKey, value);
        byKey.put(entryKey, holder);
        byLocation.put(entryKey.identifier(), holder);
        byValue.put(value, holder);
        toId.put(value, byId.size());
        byId.add(holder);
        return holder;
    }

    /** Replaces every tag of this registry with the given ones and updates the holders' tag sets. */
    public synchronized void bindTags(Map<TagKey<T>, List<Holder<T>>> newTags) {
        Map<Holder.Reference<T>, List<TagKey<T>>> perHolder = new IdentityHashMap<>();
        for (Holder.Reference<T> holder : byId) {
            perHolder.put(holder, new ArrayList<>());
        }
        for (HolderSet.Named<T> named : tags.values()) {
            named.bind(List.of());
        }
        for (Map.Entry<TagKey<T>, List<Holder<T>>> e : newTags.entrySet()) {
            List<Holder<T>> members = new ArrayList<>();
            for (Holder<T> member : e.getValue()) {
                Holder<T> resolved = member;
                if (member.unwrapKey().isPresent()) {
                    Holder.Reference<T> own = byKey.get(member.unwrapKey().get());
                    if (own != null) {
                        resolved = own;
                    }
                } else if (byValue.containsKey(member.value())) {
                    resolved = byValue.get(member.value());
                }
                if (resolved instanceof Holder.Reference<T> ref && perHolder.containsKey(ref)) {
                    perHolder.get(ref).add(e.getKey());
                }
                if (!members.contains(resolved)) {
                    members.add(resolved);
                }
            }
            getOrCreateTag(e.getKey()).bind(members);
        }
        perHolder.forEach(Holder.Reference::bindTags);
    }

    /** The named set of a tag, created empty if unknown. */
    public synchronized HolderSet.Named<T> getOrCreateTag(TagKey<T> tag) {
        return tags.computeIfAbsent(tag, HolderSet.Named::new);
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
        Holder.Reference<T> holder = byValue.get(value);
        return holder != null ? Optional.of(holder.key()) : Optional.empty();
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
    public int size() {
        return byId.size();
    }

    @Override
    public @Nullable T getValue(@Nullable ResourceKey<T> entryKey) {
        Holder.Reference<T> holder = entryKey != null ? byKey.get(entryKey) : null;
        return holder != null ? holder.value() : null;
    }

    @Override
    public @Nullable T getValue(@Nullable Identifier id) {
        Holder.Reference<T> holder = id != null ? byLocation.get(id) : null;
        return holder != null ? holder.value() : null;
    }

    @Override
    public Optional<Holder.Reference<T>> get(Identifier id) {
        return Optional.ofNullable(byLocation.get(id));
    }

    @Override
    public Optional<Holder.Reference<T>> get(int id) {
        return id >= 0 && id < byId.size() ? Optional.of(byId.get(id)) : Optional.empty();
    }

    @Override
    public Optional<Holder.Reference<T>> get(ResourceKey<T> entryKey) {
        return Optional.ofNullable(byKey.get(entryKey));
    }

    @Override
    public Optional<HolderSet.Named<T>> get(TagKey<T> tag) {
        return Optional.ofNullable(tags.get(tag));
    }

    @Override
    public Set<Identifier> keySet() {
        return Collections.unmodifiableSet(byLocation.keySet());
    }

    @Override
    public Set<ResourceKey<T>> registryKeySet() {
        return Collections.unmodifiableSet(byKey.keySet());
    }

    @Override
    public Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        Map<ResourceKey<T>, T> map = new LinkedHashMap<>();
        byKey.forEach((k, h) -> map.put(k, h.value()));
        return Collections.unmodifiableSet(map.entrySet());
    }

    @Override
    public boolean containsKey(Identifier id) {
        return byLocation.containsKey(id);
    }

    @Override
    public boolean containsKey(ResourceKey<T> entryKey) {
        return byKey.containsKey(entryKey);
    }

    @Override
    public Stream<T> stream() {
        return byId.stream().map(Holder.Reference::value);
    }

    @Override
    public Iterator<T> iterator() {
        return stream().iterator();
    }

    @Override
    public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder != null ? holder : Holder.direct(value);
    }

    @Override
    public Iterable<Holder<T>> getTagOrEmpty(TagKey<T> tag) {
        HolderSet.Named<T> named = tags.get(tag);
        return named != null ? named : List.of();
    }

    @Override
    public Stream<HolderSet.Named<T>> getTags() {
        return List.copyOf(tags.values()).stream();
    }

    @Override
    public Stream<Holder.Reference<T>> listElements() {
        return List.copyOf(byId).stream();
    }

    @Override
    public Stream<HolderSet.Named<T>> listTags() {
        return getTags();
    }

    @Override
    public String toString() {
        return "Registry[" + key.identifier() + " (" + byId.size() + ")]";
    }
}
