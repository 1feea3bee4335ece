// Stand-in for Minecraft's ValueOutput: where a block entity, entity or attachment saves its values.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import org.jspecify.annotations.Nullable;

/** A writable tree of named values and children. */
public interface ValueOutput {
    /** Encodes {@code value} with {@code codec} under {@code key}. */
    <T> void store(String key, Codec<T> codec, T value);

    <T> void storeNullable(String key, Codec<T> codec, @Nullable T value);

    /** Encodes {@code value} with a map codec straight into this output's fields. */
    <T> void store(MapCodec<T> codec, T value);

    void putBoolean(String key, boolean value);

    void putByte(String key, byte value);

    void putShort(String key, short value);

    void putInt(String key, int value);

    void putLong(String key, long value);

    void putFloat(String key, float value);

    void putDouble(String key, double value);

    void putString(String key, String value);

    void putIntArray(String key, int[] value);

    /** A named child output (created empty, replacing any value under that key). */
    ValueOutput child(String key);

    /** A named list of child outputs. */
    ValueOutputList childrenList(String key);

    /** A named list of values written with {@code codec}. */
    <T> TypedOutputList<T> list(String key, Codec<T> codec);

    /** Removes the value or child under {@code key}. */
    void discard(String key);

    boolean isEmpty();

    /** A list of child outputs. */
    interface ValueOutputList {
        ValueOutput addChild();

        void discardLast();

        boolean isEmpty();
    }

    /** A list of values of one codec. */
    interface TypedOutputList<T> {
        void add(T value);

        boolean isEmpty();
    }
}
