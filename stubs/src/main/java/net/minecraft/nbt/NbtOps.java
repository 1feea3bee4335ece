// Stand-in for Minecraft's NbtOps: the DynamicOps over NBT tags.
package net.minecraft.nbt;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapLike;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;
import java.util.stream.LongStream;
import java.util.stream.Stream;

/** Lets codecs read and write {@link Tag}s. Booleans are bytes; lists are list tags (arrays read as lists too). */
public final class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    private NbtOps() {
    }

    @Override
    public Tag empty() {
        return EndTag.INSTANCE;
    }

    @Override
    public Tag createNumeric(Number value) {
        // Minecraft's NbtOps turns every number given here into a DoubleTag; this stub keeps the
        // boxed type, so an Integer 5 becomes IntTag 5, and only Number kinds other than the six
        // listed fall through to a DoubleTag.
        return switch (value) {
            case Byte b -> ByteTag.valueOf(b);
            case Short s -> ShortTag.valueOf(s);
            case Integer i -> IntTag.valueOf(i);
            case Long l -> LongTag.valueOf(l);
            case Float f -> FloatTag.valueOf(f);
            default -> DoubleTag.valueOf(value.doubleValue());
        };
    }

    @Override
    public Tag createByte(byte value) {
        return ByteTag.valueOf(value);
    }

    @Override
    public Tag createShort(short value) {
        return ShortTag.valueOf(value);
    }

    @Override
    public Tag createInt(int value) {
        return IntTag.valueOf(value);
    }

    @Override
    public Tag createLong(long value) {
        return LongTag.valueOf(value);
    }

    @Override
    public Tag createFloat(float value) {
        return FloatTag.valueOf(value);
    }

    @Override
    public Tag createDouble(double value) {
        return DoubleTag.valueOf(value);
    }

    @Override
    public Tag createBoolean(boolean value) {
        return ByteTag.valueOf(value);
    }

    @Override
    public Tag createString(String value) {
        return StringTag.valueOf(value);
    }

    @Override
    public Tag createList(Stream<Tag> values) {
        return new ListTag(new ArrayList<>(values.toList()));
    }

    @Override
    public Tag createMap(Map<String, Tag> entries) {
        CompoundTag tag = new CompoundTag();
        entries.forEach(tag::put);
        return tag;
    }

    @Override
    public DataResult<Number> getNumberValue(Tag input) {
        return input instanceof NumericTag n ? DataResult.success(n.box()) : DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public DataResult<Boolean> getBooleanValue(Tag input) {
        return input instanceof NumericTag n ? DataResult.success(n.byteValue() != 0) : DataResult.error(() -> "Not a boolean: " + input);
    }

    @Override
    public DataResult<String> getStringValue(Tag input) {
        return input instanceof StringTag s ? DataResult.success(s.value()) : DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public DataResult<Stream<Tag>> getStream(Tag input) {
        return switch (input) {
            case ListTag l -> DataResult.success(l.stream());
            case ByteArrayTag a -> {
                List<Tag> out = new ArrayList<>();
                for (byte b : a.getAsArray()) {
                    out.add(ByteTag.valueOf(b));
                }
                yield DataResult.success(out.stream());
            }
            case IntArrayTag a -> DataResult.success(IntStream.of(a.getAsArray()).mapToObj(IntTag::valueOf));
            case LongArrayTag a -> DataResult.success(LongStream.of(a.getAsArray()).mapToObj(LongTag::valueOf));
            default -> DataResult.error(() -> "Not a list: " + input);
        };
    }

    @Override
    public DataResult<MapLike<Tag>> getMap(Tag input) {
        if (input instanceof CompoundTag c) {
            return DataResult.success(new MapLike<>() {
                @Override
                public Tag get(String key) {
                    return c.get(key);
                }

                @Override
                public Stream<com.mojang.datafixers.util.Pair<String, Tag>> entries() {
                    return c.entrySet().stream().map(e -> com.mojang.datafixers.util.Pair.of(e.getKey(), e.getValue()));
                }

                @Override
                public String toString() {
                    return "MapLike[" + c + "]";
                }
            });
        }
        return DataResult.error(() -> "Not a map: " + input);
    }

    @Override
    public DataResult<Tag> mergeToMap(Tag map, Map<String, Tag> entries) {
        CompoundTag out;
        if (map == null || map instanceof EndTag) {
            out = new CompoundTag();
        } else if (map instanceof CompoundTag c) {
            out = c.copy();
        } else {
            return DataResult.error(() -> "mergeToMap called with not a map: " + map, map);
        }
        entries.forEach(out::put);
        return DataResult.success(out);
    }

    @Override
    public <U> U convertTo(DynamicOps<U> outOps, Tag input) {
        if (outOps == this) {
            @SuppressWarnings("unchecked")
            U same = (U) input;
            return same;
        }
        return switch (input) {
            case EndTag e -> outOps.empty();
            case ByteTag t -> outOps.createByte(t.value());
            case ShortTag t -> outOps.createShort(t.value());
            case IntTag t -> outOps.createInt(t.value());
            case LongTag t -> outOps.createLong(t.value());
            case FloatTag t -> outOps.createFloat(t.value());
            case DoubleTag t -> outOps.createDouble(t.value());
            case StringTag t -> outOps.createString(t.value());
            case ByteArrayTag t -> convertList(outOps, input);
            case IntArrayTag t -> convertList(outOps, input);
            case LongArrayTag t -> convertList(outOps, input);
            case ListTag t -> convertList(outOps, input);
            case CompoundTag t -> convertMap(outOps, input);
        };
    }
}
