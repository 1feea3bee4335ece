// Stand-in for Minecraft's ByteBufCodecs: the stock stream codecs (numbers, strings, lists, optionals, registries, codecs over NBT).
package net.minecraft.network.codec;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DynamicOps;
import io.netty.buffer.ByteBuf;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.IntFunction;
import java.util.function.ToIntFunction;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.EndTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;

/** Stream codecs for common values. */
public interface ByteBufCodecs {
    StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);
    StreamCodec<ByteBuf, Byte> BYTE = StreamCodec.of((buf, v) -> buf.writeByte(v), ByteBuf::readByte);
    StreamCodec<ByteBuf, Short> SHORT = StreamCodec.of((buf, v) -> buf.writeShort(v), ByteBuf::readShort);
    StreamCodec<ByteBuf, Integer> UNSIGNED_SHORT = StreamCodec.of(ByteBuf::writeShort, ByteBuf::readUnsignedShort);
    StreamCodec<ByteBuf, Integer> INT = StreamCodec.of(ByteBuf::writeInt, ByteBuf::readInt);
    StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(FriendlyByteBuf::writeVarInt, FriendlyByteBuf::readVarInt);
    StreamCodec<ByteBuf, Long> LONG = StreamCodec.of(ByteBuf::writeLong, ByteBuf::readLong);
    StreamCodec<ByteBuf, Long> VAR_LONG = StreamCodec.of(FriendlyByteBuf::writeVarLong, FriendlyByteBuf::readVarLong);
    StreamCodec<ByteBuf, Float> FLOAT = StreamCodec.of(ByteBuf::writeFloat, ByteBuf::readFloat);
    StreamCodec<ByteBuf, Double> DOUBLE = StreamCodec.of(ByteBuf::writeDouble, ByteBuf::readDouble);
    StreamCodec<ByteBuf, byte[]> BYTE_ARRAY = StreamCodec.of((buf, bytes) -> {
        FriendlyByteBuf.writeVarInt(buf, bytes.length);
        buf.writeBytes(bytes);
    }, buf -> {
        byte[] bytes = new byte[FriendlyByteBuf.readVarInt(buf)];
        buf.readBytes(bytes);
        return bytes;
    });
    StreamCodec<ByteBuf, String> STRING_UTF8 = stringUtf8(FriendlyByteBuf.MAX_STRING_LENGTH);
    /** Any NBT tag (an end tag for "nothing"). */
    StreamCodec<ByteBuf, Tag> TAG = StreamCodec.of(FriendlyByteBuf::writeNbt, buf -> {
        Tag tag = FriendlyByteBuf.readNbt(buf);
        return tag == null ? EndTag.INSTANCE : tag;
    });
    StreamCodec<ByteBuf, CompoundTag> COMPOUND_TAG = TAG.map(tag -> {
        if (tag instanceof CompoundTag compound) {
            return compound;
        }
        throw new IllegalStateException("Not a compound tag: " + tag);
    }, tag -> tag);
    StreamCodec<ByteBuf, Optional<CompoundTag>> OPTIONAL_COMPOUND_TAG = optional(COMPOUND_TAG);

    static StreamCodec<ByteBuf, String> stringUtf8(int maxLength) {
        return StreamCodec.of((buf, s) -> FriendlyByteBuf.writeUtf(buf, s, maxLength), buf -> FriendlyByteBuf.readUtf(buf, maxLength));
    }

    /** Sends a value through its codec as NBT. */
    static <T> StreamCodec<ByteBuf, T> fromCodec(Codec<T> codec) {
        return fromCodec(NbtOps.INSTANCE, codec);
    }

    static <T> StreamCodec<ByteBuf, T> fromCodec(DynamicOps<Tag> ops, Codec<T> codec) {
        return TAG.map(tag -> codec.parse(ops, tag).getOrThrow(m -> new IllegalStateException("Failed to decode: " + m + " " + tag)),
                value -> codec.encodeStart(ops, value).getOrThrow(m -> new IllegalStateException("Failed to encode: " + m + " " + value)));
    }

    static <T> StreamCodec<ByteBuf, T> fromCodecTrusted(Codec<T> codec) {
        return fromCodec(codec);
    }

    /** Sends a value through its codec as NBT, with registry-aware ops from the buffer's registries. */
    static <T> StreamCodec<RegistryFriendlyByteBuf, T> fromCodecWithRegistries(Codec<T> codec) {
        return StreamCodec.of((buf, value) -> {
            RegistryOps<Tag> ops = RegistryOps.create(NbtOps.INSTANCE, buf.registryAccess());
            TAG.encode(buf, codec.encodeStart(ops, value).getOrThrow(m -> new IllegalStateException("Failed to encode: " + m + " " + value)));
        }, buf -> {
            RegistryOps<Tag> ops = RegistryOps.create(NbtOps.INSTANCE, buf.registryAccess());
            Tag tag = TAG.decode(buf);
            return codec.parse(ops, tag).getOrThrow(m -> new IllegalStateException("Failed to decode: " + m + " " + tag));
        });
    }

    static <T> StreamCodec<RegistryFriendlyByteBuf, T> fromCodecWithRegistriesTrusted(Codec<T> codec) {
        return fromCodecWithRegistries(codec);
    }

    /** A presence flag, then the value when present. */
    static <B extends ByteBuf, V> StreamCodec<B, Optional<V>> optional(StreamCodec<? super B, V> codec) {
        return StreamCodec.of((buf, value) -> {
            buf.writeBoolean(value.isPresent());
            value.ifPresent(v -> codec.encode(buf, v));
        }, buf -> buf.readBoolean() ? Optional.of(codec.decode(buf)) : Optional.empty());
    }

    static <B extends ByteBuf, V, C extends Collection<V>> StreamCodec<B, C> collection(IntFunction<C> factory, StreamCodec<? super B, V> codec) {
        return collection(factory, codec, Integer.MAX_VALUE);
    }

    /** A var-int size (at most {@code maxSize}), then the elements. */
    static <B extends ByteBuf, V, C extends Collection<V>> StreamCodec<B, C> collection(IntFunction<C> factory, StreamCodec<? super B, V> codec, int maxSize) {
        return StreamCodec.of((buf, values) -> {
            if (values.size() > maxSize) {
                throw new IllegalStateException("Collection of " + values.size() + " elements is larger than " + maxSize);
            }
            FriendlyByteBuf.writeVarInt(buf, values.size());
            for (V value : values) {
                codec.encode(buf, value);
            }
        }, buf -> {
            int size = FriendlyByteBuf.readVarInt(buf);
            if (size > maxSize) {
                throw new IllegalStateException("Collection of " + size + " elements is larger than " + maxSize);
            }
            C values = factory.apply(Math.min(size, 65536));
            for (int i = 0; i < size; i++) {
                values.add(codec.decode(buf));
            }
            return values;
        });
    }

    static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list() {
        return codec -> collection(ArrayList::new, codec);
    }

    static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list(int maxSize) {
        return codec -> collection(ArrayList::new, codec, maxSize);
    }

    /** A value sent as its int id. */
    static <T> StreamCodec<ByteBuf, T> idMapper(IntFunction<T> byId, ToIntFunction<T> toId) {
        return StreamCodec.of((buf, value) -> FriendlyByteBuf.writeVarInt(buf, toId.applyAsInt(value)), buf -> byId.apply(FriendlyByteBuf.readVarInt(buf)));
    }

    /** A registry value, sent as its id in the buffer's registries. */
    static <T> StreamCodec<RegistryFriendlyByteBuf, T> registry(ResourceKey<? extends Registry<T>> registryKey) {
        return holderRegistry(registryKey).map(Holder::value, value -> holderOf(registryKey, value, null));
    }

    /** A holder of a registry entry, sent as its id in the buffer's registries. */
    static <T> StreamCodec<RegistryFriendlyByteBuf, Holder<T>> holderRegistry(ResourceKey<? extends Registry<T>> registryKey) {
        return new StreamCodec<>() {
            @Override
            public Holder<T> decode(RegistryFriendlyByteBuf buf) {
                Identifier id = Identifier.parse(buf.readUtf());
                HolderLookup.RegistryLookup<T> lookup = buf.registryAccess().lookupOrThrow(registryKey);
                ResourceKey<T> key = ResourceKey.create(registryKey, id);
                return lookup.get(key).orElseThrow(() -> new IllegalStateException("Unknown " + key));
            }

            @Override
            public void encode(RegistryFriendlyByteBuf buf, Holder<T> holder) {
                ResourceKey<T> key = holder.unwrapKey().orElseGet(() -> {
                    Holder<T> found = holderOf(registryKey, holder.value(), buf.registryAccess());
                    return found.unwrapKey().orElseThrow(() -> new IllegalStateException("Unregistered value " + holder.value()));
                });
                buf.writeUtf(key.identifier().toString());
            }
        };
    }

    /** Finds the registered holder of a value, in the given registries or else in the built-in registry. */
    private static <T> Holder<T> holderOf(ResourceKey<? extends Registry<T>> registryKey, T value, HolderLookup.Provider registries) {
        HolderLookup.RegistryLookup<T> lookup = registries != null ? registries.lookupOrThrow(registryKey) : null;
        if (lookup instanceof Registry<T> registry) {
            return registry.getResourceKey(value).<Holder<T>>flatMap(key -> registry.get(key))
                    .orElseThrow(() -> new IllegalStateException("Unregistered value " + value + " in " + registryKey.identifier()));
        }
        if (lookup != null) {
            return lookup.listElements().filter(h -> h.value() == value).findFirst()
                    .orElseThrow(() -> new IllegalStateException("Unregistered value " + value + " in " + registryKey.identifier()));
        }
        return Holder.direct(value);
    }
}
