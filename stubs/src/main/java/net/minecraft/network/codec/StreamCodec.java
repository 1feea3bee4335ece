// Stand-in for Minecraft's StreamCodec: encodes and decodes a value over a byte buffer.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;
import java.util.function.Function;
import java.util.function.Supplier;

/** Writes a {@code V} to a buffer of type {@code B} and reads it back. */
public interface StreamCodec<B, V> extends StreamDecoder<B, V>, StreamEncoder<B, V> {
    static <B, V> StreamCodec<B, V> of(StreamEncoder<B, V> encoder, StreamDecoder<B, V> decoder) {
        return new StreamCodec<>() {
            @Override
            public V decode(B buffer) {
                return decoder.decode(buffer);
            }

            @Override
            public void encode(B buffer, V value) {
                encoder.encode(buffer, value);
            }
        };
    }

    static <B, V> StreamCodec<B, V> ofMember(StreamMemberEncoder<B, V> encoder, StreamDecoder<B, V> decoder) {
        return of((buffer, value) -> encoder.encode(value, buffer), decoder);
    }

    /** Writes nothing and always reads {@code value}. */
    static <B, V> StreamCodec<B, V> unit(V value) {
        return of((buffer, v) -> {
            if (!value.equals(v)) {
                throw new IllegalStateException("Can't encode '" + v + "', expected '" + value + "'");
            }
        }, buffer -> value);
    }

    /** A codec created on first use, for codecs that contain themselves. */
    static <B, V> StreamCodec<B, V> recursive(java.util.function.UnaryOperator<StreamCodec<B, V>> factory) {
        return new StreamCodec<>() {
            private StreamCodec<B, V> inner;

            private StreamCodec<B, V> get() {
                if (inner == null) {
                    inner = factory.apply(this);
                }
                return inner;
            }

            @Override
            public V decode(B buffer) {
                return get().decode(buffer);
            }

            @Override
            public void encode(B buffer, V value) {
                get().encode(buffer, value);
            }
        };
    }

    static <B, V> StreamCodec<B, V> lazy(Supplier<StreamCodec<B, V>> supplier) {
        return recursive(self -> supplier.get());
    }

    default <O> StreamCodec<B, O> map(Function<? super V, ? extends O> to, Function<? super O, ? extends V> from) {
        StreamCodec<B, V> self = this;
        return of((buffer, o) -> self.encode(buffer, from.apply(o)), buffer -> to.apply(self.decode(buffer)));
    }

    /** This codec over another buffer type that can be turned into {@code B}. */
    default <O extends ByteBuf> StreamCodec<O, V> mapStream(Function<O, ? extends B> wrap) {
        StreamCodec<B, V> self = this;
        return of((buffer, v) -> self.encode(wrap.apply(buffer), v), buffer -> self.decode(wrap.apply(buffer)));
    }

    default <O> StreamCodec<B, O> apply(CodecOperation<B, V, O> operation) {
        return operation.apply(this);
    }

    /** Writes the type with this codec, then the value with the type's codec. */
    @SuppressWarnings("unchecked")
    default <U> StreamCodec<B, U> dispatch(Function<? super U, ? extends V> type,
                                           Function<? super V, ? extends StreamCodec<? super B, ? extends U>> codec) {
        StreamCodec<B, V> self = this;
        return of((buffer, u) -> {
            V key = type.apply(u);
            self.encode(buffer, key);
            ((StreamCodec<B, U>) codec.apply(key)).encode(buffer, u);
        }, buffer -> codec.apply(self.decode(buffer)).decode(buffer));
    }

    @SuppressWarnings("unchecked")
    default <S extends B> StreamCodec<S, V> cast() {
        return (StreamCodec<S, V>) this;
    }

    /** Turns a codec into another, such as a list codec. */
    @FunctionalInterface
    interface CodecOperation<B, S, T> {
        StreamCodec<B, T> apply(StreamCodec<B, S> codec);
    }

    static <B, C, T1> StreamCodec<B, C> composite(
            StreamCodec<? super B, T1> codec1, Function<C, T1> getter1,
            Function<T1, C> constructor) {
        return of((buffer, value) -> {
            codec1.encode(buffer, getter1.apply(value));
        }, buffer -> {
            T1 v1 = codec1.decode(buffer);
            return constructor.apply(v1);
        });
    }

    static <B, C, T1, T2> StreamCodec<B, C> composite(
            StreamCodec<? super B, T1> codec1, Function<C, T1> getter1,
            StreamCodec<? super B, T2> codec2, Function<C, T2> getter2,
            java.util.function.BiFunction<T1, T2, C> constructor) {
        return of((buffer, value) -> {
            codec1.encode(buffer, getter1.apply(value));
            codec2.encode(buffer, getter2.apply(value));
        }, buffer -> {
            T1 v1 = codec1.decode(buffer);
            T2 v2 = codec2.decode(buffer);
            return constructor.apply(v1, v2);
        });
    }

    static <B, C, T1, T2, T3> StreamCodec<B, C> composite(
            StreamCodec<? super B, T1> codec1, Function<C, T1> getter1,
            StreamCodec<? super B, T2> codec2, Function<C, T2> getter2,
            StreamCodec<? super B, T3> codec3, Function<C, T3> getter3,
            com.mojang.datafixers.util.Function3<T1, T2, T3, C> constructor) {
        return of((buffer, value) -> {
            codec1.encode(buffer, getter1.apply(value));
            codec2.encode(buffer, getter2.apply(value));
            codec3.encode(buffer, getter3.apply(value));
        }, buffer -> {
            T1 v1 = codec1.decode(buffer);
            T2 v2 = codec2.decode(buffer);
            T3 v3 = codec3.decode(buffer);
            return constructor.apply(v1, v2, v3);
        });
    }

    static <B, C, T1, T2, T3, T4> StreamCodec<B, C> composite(
            StreamCodec<? super B, T1> codec1, Function<C, T1> getter1,
            StreamCodec<? super B, T2> codec2, Function<C, T2> getter2,
            StreamCodec<? super B, T3> codec3, Function<C, T3> getter3,
            StreamCodec<? super B, T4> codec4, Function<C, T4> getter4,
            com.mojang.datafixers.util.Function4<T1, T2, T3, T4, C> constructor) {
        return of((buffer, value) -> {
            codec1.encode(buffer, getter1.apply(value));
            codec2.encode(buffer, getter2.apply(value));
            codec3.encode(buffer, getter3.apply(value));
            codec4.encode(buffer, getter4.apply(value));
        }, buffer -> {
            T1 v1 = codec1.decode(buffer);
            T2 v2 = codec2.decode(buffer);
            T3 v3 = codec3.decode(buffer);
            T4 v4 = codec4.decode(buffer);
            return constructor.apply(v1, v2, v3, v4);
        });
    }

    static <B, C, T1, T2, T3, T4, T5> StreamCodec<B, C> composite(
            StreamCodec<? super B, T1> codec1, Function<C, T1> getter1,
            StreamCodec<? super B, T2> codec2, Function<C, T2> getter2,
            StreamCodec<? super B, T3> codec3, Function<C, T3> getter3,
            StreamCodec<? super B, T4> codec4, Function<C, T4> getter4,
            StreamCodec<? super B, T5> codec5, Function<C, T5> getter5,
            com.mojang.datafixers.util.Function5<T1, T2, T3, T4, T5, C> constructor) {
        return of((buffer, value) -> {
            codec1.encode(buffer, getter1.apply(value));
            codec2.encode(buffer, getter2.apply(value));
            codec3.encode(buffer, getter3.apply(value));
            codec4.encode(buffer, getter4.apply(value));
            codec5.encode(buffer, getter5.apply(value));
        }, buffer -> {
            T1 v1 = codec1.decode(buffer);
            T2 v2 = codec2.decode(buffer);
            T3 v3 = codec3.decode(buffer);
            T4 v4 = codec4.decode(buffer);
            T5 v5 = codec5.decode(buffer);
            return constructor.apply(v1, v2, v3, v4, v5);
        });
    }

    static <B, C, T1, T2, T3, T4, T5, T6> StreamCodec<B, C> composite(
            StreamCodec<? super B, T1> codec1, Function<C, T1> getter1,
            StreamCodec<? super B, T2> codec2, Function<C, T2> getter2,
            StreamCodec<? super B, T3> codec3, Function<C, T3> getter3,
            StreamCodec<? super B, T4> codec4, Function<C, T4> getter4,
            StreamCodec<? super B, T5> codec5, Function<C, T5> getter5,
            StreamCodec<? super B, T6> codec6, Function<C, T6> getter6,
            com.mojang.datafixers.util.Function6<T1, T2, T3, T4, T5, T6, C> constructor) {
        return of((buffer, value) -> {
            codec1.encode(buffer, getter1.apply(value));
            codec2.encode(buffer, getter2.apply(value));
            codec3.encode(buffer, getter3.apply(value));
            codec4.encode(buffer, getter4.apply(value));
            codec5.encode(buffer, getter5.apply(value));
            codec6.encode(buffer, getter6.apply(value));
        }, buffer -> {
            T1 v1 = codec1.decode(buffer);
            T2 v2 = codec2.decode(buffer);
            T3 v3 = codec3.decode(buffer);
            T4 v4 = codec4.decode(buffer);
            T5 v5 = codec5.decode(buffer);
            T6 v6 = codec6.decode(buffer);
            return constructor.apply(v1, v2, v3, v4, v5, v6);
        });
    }

    static <B, C, T1, T2, T3, T4, T5, T6, T7> StreamCodec<B, C> composite(
            StreamCodec<? super B, T1> codec1, Function<C, T1> getter1,
            StreamCodec<? super B, T2> codec2, Function<C, T2> getter2,
            StreamCodec<? super B, T3> codec3, Function<C, T3> getter3,
            StreamCodec<? super B, T4> codec4, Function<C, T4> getter4,
            StreamCodec<? super B, T5> codec5, Function<C, T5> getter5,
            StreamCodec<? super B, T6> codec6, Function<C, T6> getter6,
            StreamCodec<? super B, T7> codec7, Function<C, T7> getter7,
            com.mojang.datafixers.util.Function7<T1, T2, T3, T4, T5, T6, T7, C> constructor) {
        return of((buffer, value) -> {
            codec1.encode(buffer, getter1.apply(value));
            codec2.encode(buffer, getter2.apply(value));
            codec3.encode(buffer, getter3.apply(value));
            codec4.encode(buffer, getter4.apply(value));
            codec5.encode(buffer, getter5.apply(value));
            codec6.encode(buffer, getter6.apply(value));
            codec7.encode(buffer, getter7.apply(value));
        }, buffer -> {
            T1 v1 = codec1.decode(buffer);
            T2 v2 = codec2.decode(buffer);
            T3 v3 = codec3.decode(buffer);
            T4 v4 = codec4.decode(buffer);
            T5 v5 = codec5.decode(buffer);
            T6 v6 = codec6.decode(buffer);
            T7 v7 = codec7.decode(buffer);
            return constructor.apply(v1, v2, v3, v4, v5, v6, v7);
        });
    }

    static <B, C, T1, T2, T3, T4, T5, T6, T7, T8> StreamCodec<B, C> composite(
            StreamCodec<? super B, T1> codec1, Function<C, T1> getter1,
            StreamCodec<? super B, T2> codec2, Function<C, T2> getter2,
            StreamCodec<? super B, T3> codec3, Function<C, T3> getter3,
            StreamCodec<? super B, T4> codec4, Function<C, T4> getter4,
            StreamCodec<? super B, T5> codec5, Function<C, T5> getter5,
            StreamCodec<? super B, T6> codec6, Function<C, T6> getter6,
            StreamCodec<? super B, T7> codec7, Function<C, T7> getter7,
            StreamCodec<? super B, T8> codec8, Function<C, T8> getter8,
            com.mojang.datafixers.util.Function8<T1, T2, T3, T4, T5, T6, T7, T8, C> constructor) {
        return of((buffer, value) -> {
            codec1.encode(buffer, getter1.apply(value));
            codec2.encode(buffer, getter2.apply(value));
            codec3.encode(buffer, getter3.apply(value));
            codec4.encode(buffer, getter4.apply(value));
            codec5.encode(buffer, getter5.apply(value));
            codec6.encode(buffer, getter6.apply(value));
            codec7.encode(buffer, getter7.apply(value));
            codec8.encode(buffer, getter8.apply(value));
        }, buffer -> {
            T1 v1 = codec1.decode(buffer);
            T2 v2 = codec2.decode(buffer);
            T3 v3 = codec3.decode(buffer);
            T4 v4 = codec4.decode(buffer);
            T5 v5 = codec5.decode(buffer);
            T6 v6 = codec6.decode(buffer);
            T7 v7 = codec7.decode(buffer);
            T8 v8 = codec8.decode(buffer);
            return constructor.apply(v1, v2, v3, v4, v5, v6, v7, v8);
        });
    }
}
