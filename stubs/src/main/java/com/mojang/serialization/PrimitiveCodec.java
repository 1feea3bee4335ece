// Stand-in for DataFixerUpper's PrimitiveCodec: a codec for a single scalar value.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import java.util.function.Function;

/** A codec that reads and writes one scalar value. */
public interface PrimitiveCodec<A> extends Codec<A> {
    <T> DataResult<A> read(DynamicOps<T> ops, T input);

    <T> T write(DynamicOps<T> ops, A value);

    @Override
    default <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
        return read(ops, input).map(a -> Pair.of(a, ops.empty()));
    }

    @Override
    default <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
        return DataResult.success(write(ops, input));
    }

    /** A number codec: writes through {@code writer}, reads any number and narrows it with {@code reader}. */
    static <A extends Number> PrimitiveCodec<A> numeric(Function<Number, A> reader, TypedWriter<A> writer) {
        return new PrimitiveCodec<>() {
            @Override
            public <T> DataResult<A> read(DynamicOps<T> ops, T input) {
                return ops.getNumberValue(input).map(reader);
            }

            @Override
            public <T> T write(DynamicOps<T> ops, A value) {
                return writer.write(ops, value);
            }
        };
    }

    /** Writes a boxed number through one of the ops' create methods. */
    @FunctionalInterface
    interface TypedWriter<A> {
        Object create(DynamicOps<Object> ops, A value);

        @SuppressWarnings("unchecked")
        default <T> T write(DynamicOps<T> ops, A value) {
            return (T) create((DynamicOps<Object>) ops, value);
        }
    }
}
