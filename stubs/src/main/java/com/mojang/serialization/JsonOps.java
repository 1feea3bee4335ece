// Stand-in for DataFixerUpper's JsonOps: the DynamicOps over gson's JSON tree.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.datafixers.util.Pair;
import java.util.Map;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

/** Lets codecs read and write gson {@link JsonElement}s. */
public final class JsonOps implements DynamicOps<JsonElement> {
    public static final JsonOps INSTANCE = new JsonOps();

    private JsonOps() {
    }

    @Override
    public JsonElement empty() {
        return JsonNull.INSTANCE;
    }

    @Override
    public JsonElement createNumeric(Number value) {
        return new JsonPrimitive(value);
    }

    @Override
    public JsonElement createBoolean(boolean value) {
        return new JsonPrimitive(value);
    }

    @Override
    public JsonElement createString(String value) {
        return new JsonPrimitive(value);
    }

    @Override
    public JsonElement createList(Stream<JsonElement> values) {
        JsonArray array = new JsonArray();
        values.forEach(array::add);
        return array;
    }

    @Override
    public JsonElement createMap(Map<String, JsonElement> entries) {
        JsonObject object = new JsonObject();
        entries.forEach(object::add);
        return object;
    }

    @Override
    public DataResult<Number> getNumberValue(JsonElement input) {
        if (input instanceof JsonPrimitive p) {
            if (p.isNumber()) {
                return DataResult.success(p.getAsNumber());
            }
            if (p.isBoolean()) {
                return DataResult.success(p.getAsBoolean() ? 1 : 0);
            }
        }
        return DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public DataResult<Boolean> getBooleanValue(JsonElement input) {
        if (input instanceof JsonPrimitive p) {
            if (p.isBoolean()) {
                return DataResult.success(p.getAsBoolean());
            }
            if (p.isNumber()) {
                return DataResult.success(p.getAsNumber().byteValue() != 0);
            }
        }
        return DataResult.error(() -> "Not a boolean: " + input);
    }

    @Override
    public DataResult<String> getStringValue(JsonElement input) {
        if (input instanceof JsonPrimitive p && (p.isString() || p.isNumber())) {
            return DataResult.success(p.getAsString());
        }
        return DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public DataResult<Stream<JsonElement>> getStream(JsonElement input) {
        if (input instanceof JsonArray array) {
            return DataResult.success(StreamSupport.stream(array.spliterator(), false));
        }
        return DataResult.error(() -> "Not a json array: " + input);
    }

    @Override
    public DataResult<MapLike<JsonElement>> getMap(JsonElement input) {
        if (input instanceof JsonObject object) {
            return DataResult.success(new MapLike<>() {
                @Override
                public JsonElement get(String key) {
                    JsonElement e = object.get(key);
                    return e instanceof JsonNull ? null : e;
                }

                @Override
                public Stream<Pair<String, JsonElement>> entries() {
                    return object.entrySet().stream().filter(e -> !(e.getValue() instanceof JsonNull)).map(e -> Pair.of(e.getKey(), e.getValue()));
                }

                @Override
                public String toString() {
                    return "MapLike[" + object + "]";
                }
            });
        }
        return DataResult.error(() -> "Not a JSON object: " + input);
    }

    @Override
    public DataResult<JsonElement> mergeToMap(JsonElement map, Map<String, JsonElement> entries) {
        JsonObject out;
        if (map == null || map instanceof JsonNull) {
            out = new JsonObject();
        } else if (map instanceof JsonObject object) {
            out = object.deepCopy();
        } else {
            return DataResult.error(() -> "mergeToMap called with not a map: " + map, map);
        }
        entries.forEach(out::add);
        return DataResult.success(out);
    }

    @Override
    public <U> U convertTo(DynamicOps<U> outOps, JsonElement input) {
        if (outOps == this) {
            @SuppressWarnings("unchecked")
            U same = (U) input;
            return same;
        }
        if (input == null || input instanceof JsonNull) {
            return outOps.empty();
        }
        if (input instanceof JsonObject) {
            return convertMap(outOps, input);
        }
        if (input instanceof JsonArray) {
            return convertList(outOps, input);
        }
        JsonPrimitive p = input.getAsJsonPrimitive();
        if (p.isString()) {
            return outOps.createString(p.getAsString());
        }
        if (p.isBoolean()) {
            return outOps.createBoolean(p.getAsBoolean());
        }
        java.math.BigDecimal number = p.getAsBigDecimal();
        try {
            long l = number.longValueExact();
            // Whole numbers become only int or long here. The library's JsonOps first tries byte
            // and then short, so a JSON 5 reaches outOps as an int in this stub but as a byte in
            // the library.
            if ((int) l == l) {
                return outOps.createInt((int) l);
            }
            return outOps.createLong(l);
        } catch (ArithmeticException e) {
            // Fractional or out-of-range numbers always become doubles here. The library's JsonOps
            // first checks whether the double survives a round trip through float and passes a
            // float if it does, so 0.5 arrives as a float there but as a double in this stub.
            return outOps.createDouble(number.doubleValue());
        }
    }
}
