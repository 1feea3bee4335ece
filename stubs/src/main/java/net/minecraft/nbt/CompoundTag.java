// Stand-in for Minecraft's CompoundTag: an NBT map from names to tags.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import org.jspecify.annotations.Nullable;

/** Named tags, in insertion order. Typed getters return {@code Optional}s or take a default. */
public final class CompoundTag implements Tag {
    private final Map<String, Tag> tags;

    public CompoundTag() {
        // Entries keep insertion order here, and toString prints them in that order; vanilla backs
        // a compound with an unordered HashMap and sorts the keys when printing it.
        this(new LinkedHashMap<>());
    }

    private CompoundTag(Map<String, Tag> tags) {
        this.tags = tags;
    }

    @Override
    public byte getId() {
        return TAG_COMPOUND;
    }

    @Override
    public CompoundTag copy() {
        Map<String, Tag> copy = new LinkedHashMap<>();
        tags.forEach((k, v) -> copy.put(k, v.copy()));
        return new CompoundTag(copy);
    }

    public Set<Map.Entry<String, Tag>> entrySet() {
        return tags.entrySet();
    }

    public int size() {
        return tags.size();
    }

    public boolean isEmpty() {
        return tags.isEmpty();
    }

    public @Nullable Tag remove(String key) {
        return tags.remove(key);
    }

    /** Puts a tag, returning the previous one. */
    public @Nullable Tag put(String key, Tag tag) {
        if (tag == null) {
            throw new IllegalArgumentException("Invalid null NBT value with key " + key);
        }
        return tags.put(key, tag);
    }

    public void putInt(String key, int value) {
        tags.put(key, IntTag.valueOf(value));
    }

    public void putLong(String key, long value) {
        tags.put(key, LongTag.valueOf(value));
    }

    public void putFloat(String key, float value) {
        tags.put(key, FloatTag.valueOf(value));
    }

    public void putDouble(String key, double value) {
        tags.put(key, DoubleTag.valueOf(value));
    }

    public void putString(String key, String value) {
        tags.put(key, StringTag.valueOf(value));
    }

    public void putBoolean(String key, boolean value) {
        tags.put(key, ByteTag.valueOf(value));
    }

    public @Nullable Tag get(String key) {
        return tags.get(key);
    }

    public Optional<Integer> getInt(String key) {
        return getOptional(key).flatMap(Tag::asInt);
    }

    public int getIntOr(String key, int fallback) {
        return getInt(key).orElse(fallback);
    }

    public Optional<Long> getLong(String key) {
        return getOptional(key).flatMap(Tag::asLong);
    }

    public long getLongOr(String key, long fallback) {
        return getLong(key).orElse(fallback);
    }

    public float getFloatOr(String key, float fallback) {
        return getOptional(key).flatMap(Tag::asFloat).orElse(fallback);
    }

    public double getDoubleOr(String key, double fallback) {
        return getOptional(key).flatMap(Tag::asDouble).orElse(fallback);
    }

    public boolean getBooleanOr(String key, boolean fallback) {
        return getOptional(key).flatMap(Tag::asBoolean).orElse(fallback);
    }

    public Optional<String> getString(String key) {
        return getOptional(key).flatMap(Tag::asString);
    }

    public String getStringOr(String key, String fallback) {
        return getString(key).orElse(fallback);
    }

    public Optional<CompoundTag> getCompound(String key) {
        return tags.get(key) instanceof CompoundTag t ? Optional.of(t) : Optional.empty();
    }

    /** The child compound, or a new empty one (not stored) when absent. */
    public CompoundTag getCompoundOrEmpty(String key) {
        return getCompound(key).orElseGet(CompoundTag::new);
    }

    public Optional<ListTag> getList(String key) {
        return tags.get(key) instanceof ListTag t ? Optional.of(t) : Optional.empty();
    }

    /** The list, or a new empty one (not stored) when absent. */
    public ListTag getListOrEmpty(String key) {
        return getList(key).orElseGet(ListTag::new);
    }

    private Optional<Tag> getOptional(String key) {
        return Optional.ofNullable(tags.get(key));
    }

    /** Copies every entry of {@code other} into this one, merging nested compounds. */
    public CompoundTag merge(CompoundTag other) {
        for (Map.Entry<String, Tag> e : other.tags.entrySet()) {
            if (e.getValue() instanceof CompoundTag source && tags.get(e.getKey()) instanceof CompoundTag target) {
                target.merge(source);
            } else {
                tags.put(e.getKey(), e.getValue().copy());
            }
        }
        return this;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag other && tags.equals(other.tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder("{");
        boolean first = true;
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            if (!first) {
                b.append(',');
            }
            first = false;
            b.append(SnbtKeys.key(e.getKey())).append(':').append(e.getValue());
        }
        return b.append('}').toString();
    }
}
