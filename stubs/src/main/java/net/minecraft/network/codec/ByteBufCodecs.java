// Stand-in for Minecraft's ByteBufCodecs: the stock stream codecs (numbers, strings, lists, optionals, registries, codecs over NBT).
package net.minecraft.network.codec;

import com.mojang.serialization.Codec;
import io.netty.buffer.ByteBuf;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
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
    StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(FriendlyByteBuf::writeVarInt, FriendlyByteBuf::readVarInt);
    StreamCodec<ByteBuf, Long> VAR_LONG = StreamCodec.of(FriendlyByteBuf::writeVarLong, FriendlyByteBuf::readVarLong);
    StreamCodec<ByteBuf, Float> FLOAT = StreamCodec.of(ByteBuf::writeFloat, ByteBuf::readFloat);
    StreamCodec<ByteBuf, Double> DOUBLE = StreamCodec.of(ByteBuf::writeDouble, ByteBuf::readDouble);
    StreamCodec<ByteBuf, String> STRING_UTF8 = stringUtf8(FriendlyByteBuf.MAX_STRING_LENGTH);

    static StreamCodec<ByteBuf, String> stringUtf8(int maxLength) {
        return StreamCodec.of((buf, s) -> FriendlyByteBuf.writeUtf(buf, s, maxLength), buf -> FriendlyByteBuf.readUtf(buf, maxLength));
    }

    /** Sends a value through its codec as NBT, with registry-aware ops over the buffer's registries. */
    static <T> StreamCodec<RegistryFriendlyByteBuf, T> fromCodecWithRegistries(Codec<T> codec) {
        return StreamCodec.of((buf, value) -> FriendlyByteBuf.writeNbt(buf, codec.encodeStart(
                RegistryOps.create(NbtOps.INSTANCE, buf.registryAccess()), value).getOrThrow(m -> new IllegalStateException("Failed to encode " + value + ": " + m))),
                buf -> {
                    Tag read = FriendlyByteBuf.readNbt(buf);
                    Tag tag = read == null ? EndTag.INSTANCE : read;
                    return codec.parse(RegistryOps.create(NbtOps.INSTANCE, buf.registryAccess()), tag)
                            .getOrThrow(m -> new IllegalStateException("Failed to decode " + tag + ": " + m));
                });
    }

    /** A presence flag, then the value when present. */
    static <B extends ByteBuf, V> StreamCodec<B, Optional<V>> optional(StreamCodec<? super B, V> codec) {
        return StreamCodec.of((buf, value) -> {
            buf.writeBoolean(value.isPresent());
            value.ifPresent(v -> codec.encode(buf, v));
        }, buf -> buf.readBoolean() ? Optional.of(codec.decode(buf)) : Optional.empty());
    }

    static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list() {
        return list(Integer.MAX_VALUE);
    }

    /** A var-int size (at most {@code maxSize}), then the elements. */
    static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list(int maxSize) {
        return codec -> StreamCodec.of((buf, values) -> {
            if (values.size() > maxSize) {
                throw new IllegalStateException("List of " + values.size() + " elements is longer than " + maxSize);
            }
            FriendlyByteBuf.writeVarInt(buf, values.size());
            values.forEach(v -> codec.encode(buf, v));
        }, buf -> {
            int size = FriendlyByteBuf.readVarInt(buf);
            if (size < 0 || size > maxSize) {
                throw new IllegalStateException("List of " + size + " elements is longer than " + maxSize);
            }
            List<V> values = new ArrayList<>(Math.min(size, 1024));
            for (int i = 0; i < size; i++) {
                values.add(codec.decode(buf));
            }
            return values;
        });
    }

    /** A registry value, sent as its id in the buffer's registries. */
    static <T> StreamCodec<RegistryFriendlyByteBuf, T> registry(ResourceKey<? extends Registry<T>> registryKey) {
        return holderRegistry(registryKey).map(Holder::value, Holder::direct);
    }

    /** A holder of a registry entry, sent as its id in the buffer's registries. */
    static <T> StreamCodec<RegistryFriendlyByteBuf, Holder<T>> holderRegistry(ResourceKey<? extends Registry<T>> registryKey) {
        return StreamCodec.of((buf, holder) -> {
            HolderLookup.RegistryLookup<T> lookup = buf.registryAccess().lookupOrThrow(registryKey);
            ResourceKey<T> key = holder.unwrapKey().or(() -> lookup.listElements()
                    .filter(h -> h.value() == holder.value()).findFirst().map(Holder.Reference::key))
                    .orElseThrow(() -> new IllegalStateException("Unregistered value in " + registryKey.identifier() + ": " + holder.value()));
            // Minecraft sends a registry entry as its numeric id, a var-int; this stub sends the
            // identifier as a UTF-8 string, so its bytes do not match the game's.
            FriendlyByteBuf.writeUtf(buf, key.identifier().toString(), FriendlyByteBuf.MAX_STRING_LENGTH);
        }, buf -> {
            ResourceKey<T> key = ResourceKey.create(registryKey, Identifier.parse(FriendlyByteBuf.readUtf(buf, FriendlyByteBuf.MAX_STRING_LENGTH)));
            HolderLookup.RegistryLookup<T> lookup = buf.registryAccess().lookupOrThrow(registryKey);
            return lookup.get(key).orElseThrow(() -> new IllegalStateException("Unknown " + key));
        });
    }
}
