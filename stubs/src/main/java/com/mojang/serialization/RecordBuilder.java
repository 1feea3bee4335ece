// Stand-in for DataFixerUpper's RecordBuilder: collects the fields of a map value while encoding.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Gathers encoded fields and errors, then builds the map value. */
public class RecordBuilder<T> {
    private final DynamicOps<T> ops;
    private final Map<String, T> fields = new LinkedHashMap<>();
    private final List<String> errors = new ArrayList<>();

    public RecordBuilder(DynamicOps<T> ops) {
        this.ops = ops;
    }

    /**
     * Keys are only strings in this class; DataFixerUpper's RecordBuilder is an interface whose
     * add also takes keys of type T.
     */
    public RecordBuilder<T> add(String key, T value) {
        fields.put(key, value);
        return this;
    }

    public RecordBuilder<T> add(String key, DataResult<T> value) {
        value.resultOrPartial().ifPresent(v -> fields.put(key, v));
        value.error().ifPresent(e -> errors.add(e.message()));
        return this;
    }

    public RecordBuilder<T> withErrorsFrom(DataResult<?> result) {
        result.error().ifPresent(e -> errors.add(e.message()));
        return this;
    }

    public RecordBuilder<T> addError(String message) {
        errors.add(message);
        return this;
    }

    public DataResult<T> build(T prefix) {
        DataResult<T> built = ops.mergeToMap(prefix, fields);
        if (errors.isEmpty()) {
            return built;
        }
        String message = String.join("; ", errors);
        return built.result().<DataResult<T>>map(v -> DataResult.error(() -> message, v))
                .orElseGet(() -> DataResult.error(() -> message));
    }
}
