// Stand-in for DataFixerUpper's DynamicOps: how codecs read and write one tree format (JSON, NBT, ...).
package com.mojang.serialization;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/** Creates and reads values of the tree type {@code T}. Map keys are strings. */
public interface DynamicOps<T> {
    T empty();

    default T emptyMap() {
        return createMap(Map.of());
    }

    T createNumeric(Number value);

    default T createByte(byte value) {
        return createNumeric(value);
    }

    default T createShort(short value) {
        return createNumeric(value);
    }

    default T createInt(int value) {
        return createNumeric(value);
    }

    default T createLong(long value) {
        return createNumeric(value);
    }

    default T createFloat(float value) {
        return createNumeric(value);
    }

    default T createDouble(double value) {
        return createNumeric(value);
    }

    T createBoolean(boolean value);

    T createString(String value);

    T createList(Stream<T> values);

    /** Creates a map from string keys, keeping their order. */
    T createMap(Map<String, T> entries);

    DataResult<Number> getNumberValue(T input);

    default DataResult<Boolean> getBooleanValue(T input) {
        return getNumberValue(input).map(n -> n.byteValue() != 0);
    }

    DataResult<String> getStringValue(T input);

    /** The elements of a list value. */
    DataResult<Stream<T>> getStream(T input);

    default DataResult<List<T>> getList(T input) {
        return getStream(input).map(Stream::toList);
    }

    /** The entries of a map value. */
    DataResult<MapLike<T>> getMap(T input);

    /** Adds entries to a map value (or to {@link #empty()}), giving a new map value. */
    DataResult<T> mergeToMap(T map, Map<String, T> entries);

    /** Copies a value of this format into another format. */
    <U> U convertTo(DynamicOps<U> outOps, T input);

    /** Converts a map value, for {@link #convertTo} implementations. */
    default <U> U convertMap(DynamicOps<U> outOps, T input) {
        Map<String, U> map = new LinkedHashMap<>();
        getMap(input).getOrThrow().entries().forEach(p -> map.put(p.getFirst(), convertTo(outOps, p.getSecond())));
        return outOps.createMap(map);
    }

    /** Converts a list value, for {@link #convertTo} implementations. */
    default <U> U convertList(DynamicOps<U> outOps, T input) {
        return outOps.createList(getStream(input).getOrThrow().map(e -> convertTo(outOps, e)));
    }

    default RecordBuilder<T> mapBuilder() {
        return new RecordBuilder<>(this);
    }
}
