// Stand-in for DataFixerUpper's Codec: a two-way conversion between a Java value and any tree format.
package com.mojang.serialization;

import com.mojang.datafixers.util.Either;
import com.mojang.datafixers.util.Pair;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

/** Encodes and decodes values of type {@code A} through a {@link DynamicOps}. */
public interface Codec<A> extends Encoder<A>, Decoder<A> {
    PrimitiveCodec<Boolean> BOOL = new PrimitiveCodec<>() {
        @Override
        public <T> DataResult<Boolean> read(DynamicOps<T> ops, T input) {
            return ops.getBooleanValue(input);
        }

        @Override
        public <T> T write(DynamicOps<T> ops, Boolean value) {
            return ops.createBoolean(value);
        }
    };
    PrimitiveCodec<Byte> BYTE = PrimitiveCodec.numeric(Number::byteValue, DynamicOps::createByte);
    PrimitiveCodec<Integer> INT = PrimitiveCodec.numeric(Number::intValue, DynamicOps::createInt);
    PrimitiveCodec<Long> LONG = PrimitiveCodec.numeric(Number::longValue, DynamicOps::createLong);
    PrimitiveCodec<Float> FLOAT = PrimitiveCodec.numeric(Number::floatValue, DynamicOps::createFloat);
    PrimitiveCodec<Double> DOUBLE = PrimitiveCodec.numeric(Number::doubleValue, DynamicOps::createDouble);
    PrimitiveCodec<String> STRING = new PrimitiveCodec<>() {
        @Override
        public <T> DataResult<String> read(DynamicOps<T> ops, T input) {
            return ops.getStringValue(input);
        }

        @Override
        public <T> T write(DynamicOps<T> ops, String value) {
            return ops.createString(value);
        }
    };

    /** A codec that writes nothing and always reads the given value. */
    static <A> Codec<A> unit(A value) {
        return MapCodec.unit(value).codec();
    }

    /** A codec created on first use, for codecs that refer to themselves or to later fields. */
    static <A> Codec<A> lazyInitialized(Supplier<Codec<A>> delegate) {
        return new Codec<>() {
            private volatile Codec<A> codec;

            private Codec<A> get() {
                Codec<A> c = codec;
                // Two threads that find the field null at the same time may each call the supplier
                // here, unlike DataFixerUpper's lazy codec, which memoizes the supplier so it runs
                // once.
                if (c == null) {
                    c = Objects.requireNonNull(delegate.get(), "lazy codec");
                    codec = c;
                }
                return c;
            }

            @Override
            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                return get().decode(ops, input);
            }

            @Override
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                return get().encode(input, ops, prefix);
            }
        };
    }

    static Codec<Integer> intRange(int min, int max) {
        return INT.validate(v -> v >= min && v <= max ? DataResult.success(v)
                : DataResult.error(() -> "Value " + v + " outside of range [" + min + ":" + max + "]", v));
    }

    static Codec<Float> floatRange(float min, float max) {
        return FLOAT.validate(v -> v >= min && v <= max ? DataResult.success(v)
                : DataResult.error(() -> "Value " + v + " outside of range [" + min + ":" + max + "]", v));
    }

    /** Reads the first form if it decodes, else the second. */
    static <F, S> Codec<Either<F, S>> either(Codec<F> first, Codec<S> second) {
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<Either<F, S>, T>> decode(DynamicOps<T> ops, T input) {
                DataResult<Pair<Either<F, S>, T>> left = first.decode(ops, input).map(p -> p.mapFirst(Either::left));
                if (left.isSuccess()) {
                    return left;
                }
                DataResult<Pair<Either<F, S>, T>> right = second.decode(ops, input).map(p -> p.mapFirst(Either::right));
                if (right.isSuccess()) {
                    return right;
                }
                // When both sides fail, any partial result either side produced is dropped and
                // only the joined error remains, unlike DataFixerUpper, which returns the first
                // side's partial result, or else the second's, before giving up.
                String a = left.error().orElseThrow().message();
                String b = right.error().orElseThrow().message();
                return DataResult.error(() -> "Failed to parse either. First: " + a + "; Second: " + b);
            }

            @Override
            public <T> DataResult<T> encode(Either<F, S> input, DynamicOps<T> ops, T prefix) {
                return input.map(l -> first.encode(l, ops, prefix), r -> second.encode(r, ops, prefix));
            }
        };
    }

    /** A map with keys encoded as strings. */
    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> elementCodec) {
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<Map<K, V>, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getMap(input).flatMap(map -> {
                    Map<K, V> out = new LinkedHashMap<>();
                    List<String> errors = new ArrayList<>();
                    map.entries().forEach(entry -> {
                        DataResult<K> key = keyCodec.parse(ops, ops.createString(entry.getFirst()));
                        DataResult<V> value = elementCodec.parse(ops, entry.getSecond());
                        if (key.isSuccess() && value.isSuccess()) {
                            out.put(key.getOrThrow(), value.getOrThrow());
                        } else {
                            key.error().ifPresent(e -> errors.add(e.message()));
                            value.error().ifPresent(e -> errors.add(entry.getFirst() + ": " + e.message()));
                        }
                    });
                    Map<K, V> result = Collections.unmodifiableMap(out);
                    if (!errors.isEmpty()) {
                        return DataResult.error(() -> String.join("; ", errors), Pair.of(result, input));
                    }
                    return DataResult.success(Pair.of(result, input));
                });
            }

            @Override
            public <T> DataResult<T> encode(Map<K, V> input, DynamicOps<T> ops, T prefix) {
                RecordBuilder<T> builder = ops.mapBuilder();
                for (Map.Entry<K, V> entry : input.entrySet()) {
                    // Keys must encode to a string here, or the entry is skipped and its error
                    // recorded; DataFixerUpper hands the encoded key to the record builder as it
                    // is.
                    DataResult<String> key = keyCodec.encodeStart(ops, entry.getKey()).flatMap(ops::getStringValue);
                    if (key.isError()) {
                        builder.withErrorsFrom(key);
                        continue;
                    }
                    builder.add(key.getOrThrow(), elementCodec.encodeStart(ops, entry.getValue()));
                }
                return builder.build(prefix);
            }
        };
    }

    // ---- instance combinators ----

    default Codec<List<A>> listOf() {
        return listOf(0, Integer.MAX_VALUE);
    }

    /** A list with between {@code min} and {@code max} elements. */
    default Codec<List<A>> listOf(int min, int max) {
        Codec<A> element = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<List<A>, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getList(input).flatMap(values -> {
                    if (values.size() < min) {
                        return DataResult.error(() -> "List is too short: " + values.size() + ", expected range [" + min + "-" + max + "]");
                    }
                    if (values.size() > max) {
                        return DataResult.error(() -> "List is too long: " + values.size() + ", expected range [" + min + "-" + max + "]");
                    }
                    List<A> out = new ArrayList<>(values.size());
                    List<String> errors = new ArrayList<>();
                    for (T value : values) {
                        DataResult<A> r = element.parse(ops, value);
                        r.resultOrPartial().ifPresent(out::add);
                        r.error().ifPresent(e -> errors.add(e.message()));
                    }
                    List<A> list = Collections.unmodifiableList(out);
                    if (!errors.isEmpty()) {
                        return DataResult.error(() -> String.join("; ", errors), Pair.of(list, input));
                    }
                    return DataResult.success(Pair.of(list, input));
                });
            }

            @Override
            public <T> DataResult<T> encode(List<A> input, DynamicOps<T> ops, T prefix) {
                if (input.size() < min) {
                    return DataResult.error(() -> "List is too short: " + input.size() + ", expected range [" + min + "-" + max + "]");
                }
                if (input.size() > max) {
                    return DataResult.error(() -> "List is too long: " + input.size() + ", expected range [" + min + "-" + max + "]");
                }
                List<T> out = new ArrayList<>(input.size());
                List<String> errors = new ArrayList<>();
                for (A value : input) {
                    DataResult<T> r = element.encodeStart(ops, value);
                    r.resultOrPartial().ifPresent(out::add);
                    r.error().ifPresent(e -> errors.add(e.message()));
                }
                // The prefix argument is ignored and a fresh list is returned, unlike
                // DataFixerUpper, whose list codec builds its result onto the prefix.
                T list = ops.createList(out.stream());
                if (!errors.isEmpty()) {
                    return DataResult.error(() -> String.join("; ", errors), list);
                }
                return DataResult.success(list);
            }
        };
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return flatXmap(a -> DataResult.success(to.apply(a)), s -> DataResult.success(from.apply(s)));
    }

    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends A> from) {
        return flatXmap(to, s -> DataResult.success(from.apply(s)));
    }

    default <S> Codec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to,
                                  Function<? super S, ? extends DataResult<? extends A>> from) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override
            @SuppressWarnings("unchecked")
            public <T> DataResult<Pair<S, T>> decode(DynamicOps<T> ops, T input) {
                return self.decode(ops, input).flatMap(p -> ((DataResult<S>) to.apply(p.getFirst())).map(s -> Pair.of(s, p.getSecond())));
            }

            @Override
            @SuppressWarnings("unchecked")
            public <T> DataResult<T> encode(S input, DynamicOps<T> ops, T prefix) {
                return ((DataResult<A>) from.apply(input)).flatMap(a -> self.encode(a, ops, prefix));
            }
        };
    }

    /** Checks each value read and written. */
    default Codec<A> validate(Function<A, DataResult<A>> check) {
        return flatXmap(check, check);
    }

    /** This codec as the value of the field {@code name} in a map. */
    default MapCodec<A> fieldOf(String name) {
        return new MapCodec.FieldCodec<>(name, this);
    }

    /** An optional field: missing reads as empty, empty is not written. */
    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        return new MapCodec.OptionalFieldCodec<>(name, this, false);
    }

    /** An optional field with a default: missing reads as the default, the default is not written. */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return optionalFieldOf(name).xmap(o -> o.orElse(defaultValue),
                a -> Objects.equals(a, defaultValue) ? Optional.empty() : Optional.of(a));
    }

    /** A map whose {@code "type"} field picks the codec for the rest of the map. */
    default <E> Codec<E> dispatch(Function<? super E, ? extends A> type, Function<? super A, ? extends MapCodec<? extends E>> codec) {
        return dispatch("type", type, codec);
    }

    default <E> Codec<E> dispatch(String typeKey, Function<? super E, ? extends A> type,
            Function<? super A, ? extends MapCodec<? extends E>> codec) {
        return new MapCodec.DispatchCodec<>(typeKey, this, type, codec).codec();
    }
}
