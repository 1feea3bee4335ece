// Stand-in for Minecraft's CompoundTag: an NBT map from names to tags.
package net.minecraft.nbt;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiConsumer;
import org.jspecify.annotations.Nullable;

/** Named tags, in insertion order. Typed getters return {@code Optional}s or take a default. */
public final class CompoundTag implements Tag {
    /** Any map value, converted to and from NBT. */
    public static final Codec<CompoundTag> CODEC = Codec.of(
            new com.mojang.serialization.Encoder<>() {
                @Override
                public <T> DataResult<T> encode(CompoundTag input, DynamicOps<T> ops, T prefix) {
                    T converted = NbtOps.INSTANCE.convertTo(ops, input);
                    if (prefix == null || prefix.equals(ops.empty())) {
                        return DataResult.success(converted);
                    }
                    return ops.getMap(converted).flatMap(m -> {
                        Map<String, T> entries = new LinkedHashMap<>();
                        m.entries().forEach(p -> entries.put(p.getFirst(), p.getSecond()));
                        return ops.mergeToMap(prefix, entries);
                    });
                }
            },
            new com.mojang.serialization.Decoder<>() {
                @Override
                public <T> DataResult<com.mojang.datafixers.util.Pair<CompoundTag, T>> decode(DynamicOps<T> ops, T input) {
                    Tag tag = ops.convertTo(NbtOps.INSTANCE, input);
                    if (tag instanceof CompoundTag compound) {
                        return DataResult.success(com.mojang.datafixers.util.Pair.of(compound, input));
                    }
                    return DataResult.error(() -> "Not a compound tag: " + tag);
                }
            },
            "CompoundTag");

    private final Map<String, Tag> tags;

    public CompoundTag() {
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

    @Override
    public Optional<CompoundTag> asCompound() {
        return Optional.of(this);
    }

    public Set<String> keySet() {
        return tags.keySet();
    }

    public Set<Map.Entry<String, Tag>> entrySet() {
        return tags.entrySet();
    }

    public Collection<Tag> values() {
        return tags.values();
    }

    public void forEach(BiConsumer<String, Tag> action) {
        tags.forEach(action);
    }

    public int size() {
        return tags.size();
    }

    public boolean isEmpty() {
        return tags.isEmpty();
    }

    public boolean contains(String key) {
        return tags.containsKey(key);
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

    public void putByte(String key, byte value) {
        tags.put(key, ByteTag.valueOf(value));
    }

    public void putShort(String key, short value) {
        tags.put(key, ShortTag.valueOf(value));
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

    public void putByteArray(String key, byte[] value) {
        tags.put(key, new ByteArrayTag(value));
    }

    public void putIntArray(String key, int[] value) {
        tags.put(key, new IntArrayTag(value));
    }

    public void putLongArray(String key, long[] value) {
        tags.put(key, new LongArrayTag(value));
    }

    public @Nullable Tag get(String key) {
        return tags.get(key);
    }

    public Optional<Byte> getByte(String key) {
        return getOptional(key).flatMap(Tag::asByte);
    }

    public byte getByteOr(String key, byte fallback) {
        return getByte(key).orElse(fallback);
    }

    public Optional<Short> getShort(String key) {
        return getOptional(key).flatMap(Tag::asShort);
    }

    public short getShortOr(String key, short fallback) {
        return getShort(key).orElse(fallback);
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

    public Optional<Float> getFloat(String key) {
        return getOptional(key).flatMap(Tag::asFloat);
    }

    public float getFloatOr(String key, float fallback) {
        return getFloat(key).orElse(fallback);
    }

    public Optional<Double> getDouble(String key) {
        return getOptional(key).flatMap(Tag::asDouble);
    }

    public double getDoubleOr(String key, double fallback) {
        return getDouble(key).orElse(fallback);
    }

    public Optional<Boolean> getBoolean(String key) {
        return getOptional(key).flatMap(Tag::asBoolean);
    }

    public boolean getBooleanOr(String key, boolean fallback) {
        return getBoolean(key).orElse(fallback);
    }

    public Optional<String> getString(String key) {
        return getOptional(key).flatMap(Tag::asString);
    }

    public String getStringOr(String key, String fallback) {
        return getString(key).orElse(fallback);
    }

    public Optional<byte[]> getByteArray(String key) {
        return tags.get(key) instanceof ByteArrayTag t ? Optional.of(t.getAsArray()) : Optional.empty();
    }

    public Optional<int[]> getIntArray(String key) {
        return tags.get(key) instanceof IntArrayTag t ? Optional.of(t.getAsArray()) : Optional.empty();
    }

    public Optional<long[]> getLongArray(String key) {
        return tags.get(key) instanceof LongArrayTag t ? Optional.of(t.getAsArray()) : Optional.empty();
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

    /** Encodes {@code value} with {@code codec} and stores it under {@code key}. */
    public <T> void store(String key, Codec<T> codec, T value) {
        store(key, codec, NbtOps.INSTANCE, value);
    }

    public <T> void store(String key, Codec<T> codec, DynamicOps<Tag> ops, T value) {
        codec.encodeStart(ops, value).result().ifPresent(tag -> tags.put(key, tag));
    }

    public <T> void storeNullable(String key, Codec<T> codec, @Nullable T value) {
        if (value != null) {
            store(key, codec, value);
        }
    }

    /** Encodes {@code value} with a map codec straight into this compound. */
    public <T> void store(MapCodec<T> codec, T value) {
        store(codec, NbtOps.INSTANCE, value);
    }

    public <T> void store(MapCodec<T> codec, DynamicOps<Tag> ops, T value) {
        codec.codec().encodeStart(ops, value).result().ifPresent(tag -> {
            if (tag instanceof CompoundTag compound) {
                merge(compound);
            }
        });
    }

    /** Decodes the value under {@code key} with {@code codec}. */
    public <T> Optional<T> read(String key, Codec<T> codec) {
        return read(key, codec, NbtOps.INSTANCE);
    }

    public <T> Optional<T> read(String key, Codec<T> codec, DynamicOps<Tag> ops) {
        Tag tag = tags.get(key);
        return tag == null ? Optional.empty() : codec.parse(ops, tag).result();
    }

    public <T> Optional<T> read(MapCodec<T> codec) {
        return read(codec, NbtOps.INSTANCE);
    }

    public <T> Optional<T> read(MapCodec<T> codec, DynamicOps<Tag> ops) {
        return codec.codec().parse(ops, this).result();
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
