// Stand-in for Minecraft's StringRepresentable: a value with a serialized name, and enum codecs by name.
package net.minecraft.util;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

/** A value that serializes as its name. */
public interface StringRepresentable {
    String getSerializedName();

    /** A codec that writes an enum constant as its serialized name and reads it back. */
    static <E extends Enum<E> & StringRepresentable> Codec<E> fromEnum(Supplier<E[]> values) {
        E[] constants = values.get();
        Map<String, E> byName = new HashMap<>();
        for (E constant : constants) {
            byName.put(constant.getSerializedName(), constant);
        }
        return Codec.STRING.flatXmap(name -> {
            E value = byName.get(name);
            return value != null ? DataResult.success(value) : DataResult.error(() -> "Unknown element name: " + name);
        }, value -> DataResult.success(value.getSerializedName()));
    }
}
