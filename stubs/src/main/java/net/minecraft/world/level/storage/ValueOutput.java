// Stand-in for Minecraft's ValueOutput: where a block entity, entity or attachment saves its values.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

/** A writable tree of named values and children. */
public interface ValueOutput {
    /** Encodes {@code value} with {@code codec} under {@code key}. */
    <T> void store(String key, Codec<T> codec, T value);

    /** Encodes {@code value} with a map codec straight into this output's fields. */
    <T> void store(MapCodec<T> codec, T value);

    void putBoolean(String key, boolean value);

    void putInt(String key, int value);

    void putLong(String key, long value);

    void putFloat(String key, float value);

    void putDouble(String key, double value);

    void putString(String key, String value);

    void putIntArray(String key, int[] value);

    /** A new, empty child output under {@code key}. */
    ValueOutput child(String key);

    void discard(String key);
}
