// Stand-in for DataFixerUpper's MapCodec: a codec for some of the fields of a map value.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.Optional;
import java.util.function.Function;

/** Reads and writes a value as entries of a map (a record's fields). */
public abstract class MapCodec<A> {
    /**
     * Only decode and encode are abstract here; the library's MapCodec also requires keys(ops) to
     * list the field names, which this stub does not have.
     */
    public abstract <T> DataResult<A> decode(DynamicOps<T> ops, MapLike<T> input);

    public abstract <T> RecordBuilder<T> encode(A input, DynamicOps<T> ops, RecordBuilder<T> prefix);

    /** This map codec as a codec of whole map values. */
    public Codec<A> codec() {
        MapCodec<A> self = this;
        return new MapCodecCodec<>(self);
    }

    /** A field of a record being built by {@link RecordCodecBuilder}. */
    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return RecordCodecBuilder.of(getter, this);
    }

    public <S> MapCodec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return flatXmap(a -> DataResult.success(to.apply(a)), s -> DataResult.success(from.apply(s)));
    }

    public <S> MapCodec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to,
                                    Function<? super S, ? extends DataResult<? extends A>> from) {
        MapCodec<A> self = this;
        return new MapCodec<>() {
            @Override
            @SuppressWarnings("unchecked")
            public <T> DataResult<S> decode(DynamicOps<T> ops, MapLike<T> input) {
                return self.decode(ops, input).flatMap(a -> (DataResult<S>) to.apply(a));
            }

            @Override
            @SuppressWarnings("unchecked")
            public <T> RecordBuilder<T> encode(S input, DynamicOps<T> ops, RecordBuilder<T> prefix) {
                DataResult<A> a = (DataResult<A>) from.apply(input);
                if (a.isError()) {
                    return prefix.withErrorsFrom(a);
                }
                return self.encode(a.getOrThrow(), ops, prefix);
            }
        };
    }

    public MapCodec<A> validate(Function<A, DataResult<A>> check) {
        return flatXmap(check, check);
    }

    /** A map codec that writes nothing and always reads the given value. */
    public static <A> MapCodec<A> unit(A value) {
        return new MapCodec<>() {
            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, MapLike<T> input) {
                return DataResult.success(value);
            }

            @Override
            public <T> RecordBuilder<T> encode(A input, DynamicOps<T> ops, RecordBuilder<T> prefix) {
                return prefix;
            }
        };
    }

    /** A map codec turned into a codec of map values. */
    public record MapCodecCodec<A>(MapCodec<A> mapCodec) implements Codec<A> {
        @Override
        public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getMap(input).flatMap(map -> mapCodec.decode(ops, map)).map(a -> Pair.of(a, input));
        }

        @Override
        public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
            return mapCodec.encode(input, ops, ops.mapBuilder()).build(prefix);
        }
    }

    /** A required field. */
    static final class FieldCodec<A> extends MapCodec<A> {
        private final String name;
        private final Codec<A> codec;

        FieldCodec(String name, Codec<A> codec) {
            this.name = name;
            this.codec = codec;
        }

        @Override
        public <T> DataResult<A> decode(DynamicOps<T> ops, MapLike<T> input) {
            T value = input.get(name);
            if (value == null) {
                return DataResult.error(() -> "No key " + name + " in " + input);
            }
            return codec.parse(ops, value).mapError(m -> name + ": " + m);
        }

        @Override
        public <T> RecordBuilder<T> encode(A input, DynamicOps<T> ops, RecordBuilder<T> prefix) {
            return prefix.add(name, codec.encodeStart(ops, input));
        }
    }

    /** An optional field. */
    static final class OptionalFieldCodec<A> extends MapCodec<Optional<A>> {
        private final String name;
        private final Codec<A> codec;
        private final boolean lenient;

        OptionalFieldCodec(String name, Codec<A> codec, boolean lenient) {
            this.name = name;
            this.codec = codec;
            this.lenient = lenient;
        }

        @Override
        public <T> DataResult<Optional<A>> decode(DynamicOps<T> ops, MapLike<T> input) {
            T value = input.get(name);
            if (value == null) {
                return DataResult.success(Optional.empty());
            }
            DataResult<A> parsed = codec.parse(ops, value);
            if (parsed.isSuccess()) {
                return parsed.map(Optional::of);
            }
            if (lenient) {
                return DataResult.success(Optional.empty());
            }
            return parsed.mapError(m -> name + ": " + m).map(Optional::of);
        }

        @Override
        public <T> RecordBuilder<T> encode(Optional<A> input, DynamicOps<T> ops, RecordBuilder<T> prefix) {
            if (input.isPresent()) {
                return prefix.add(name, codec.encodeStart(ops, input.get()));
            }
            return prefix;
        }
    }

    /** A map whose type field picks the map codec for the other fields. */
    static final class DispatchCodec<K, E> extends MapCodec<E> {
        private final String typeKey;
        private final Codec<K> typeCodec;
        private final Function<? super E, ? extends K> type;
        private final Function<? super K, ? extends MapCodec<? extends E>> codec;

        DispatchCodec(String typeKey, Codec<K> typeCodec, Function<? super E, ? extends K> type,
                      Function<? super K, ? extends MapCodec<? extends E>> codec) {
            this.typeKey = typeKey;
            this.typeCodec = typeCodec;
            this.type = type;
            this.codec = codec;
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> DataResult<E> decode(DynamicOps<T> ops, MapLike<T> input) {
            T typeValue = input.get(typeKey);
            if (typeValue == null) {
                return DataResult.error(() -> "Input does not contain a key [" + typeKey + "]: " + input);
            }
            return typeCodec.parse(ops, typeValue).flatMap(k -> {
                MapCodec<? extends E> sub = codec.apply(k);
                if (sub == null) {
                    return DataResult.error(() -> "No codec for type " + k);
                }
                return ((MapCodec<E>) sub).decode(ops, input);
            });
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> RecordBuilder<T> encode(E input, DynamicOps<T> ops, RecordBuilder<T> prefix) {
            K k = type.apply(input);
            MapCodec<E> sub = (MapCodec<E>) codec.apply(k);
            if (sub == null) {
                return prefix.addError("No codec for type " + k);
            }
            prefix.add(typeKey, typeCodec.encodeStart(ops, k));
            return sub.encode(input, ops, prefix);
        }
    }
}
