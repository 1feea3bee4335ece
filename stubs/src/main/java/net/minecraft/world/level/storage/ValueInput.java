// Stand-in for Minecraft's ValueInput: where a block entity, entity or attachment loads its values from.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.core.HolderLookup;

/** A readable tree of named values and children; missing or mistyped values read as empty or the default. */
public interface ValueInput {
    /** Decodes the value under {@code key} with {@code codec}; empty when missing or invalid. */
    <T> Optional<T> read(String key, Codec<T> codec);

    /** Decodes this input's own fields with a map codec. */
    <T> Optional<T> read(MapCodec<T> codec);

    Optional<ValueInput> child(String key);

    /** The named child, or an empty input. */
    ValueInput childOrEmpty(String key);

    Optional<ValueInputList> childrenList(String key);

    ValueInputList childrenListOrEmpty(String key);

    <T> Optional<TypedInputList<T>> list(String key, Codec<T> codec);

    <T> TypedInputList<T> listOrEmpty(String key, Codec<T> codec);

    boolean getBooleanOr(String key, boolean fallback);

    byte getByteOr(String key, byte fallback);

    short getShortOr(String key, short fallback);

    Optional<Integer> getInt(String key);

    int getIntOr(String key, int fallback);

    Optional<Long> getLong(String key);

    long getLongOr(String key, long fallback);

    float getFloatOr(String key, float fallback);

    double getDoubleOr(String key, double fallback);

    Optional<String> getString(String key);

    String getStringOr(String key, String fallback);

    Optional<int[]> getIntArray(String key);

    /** The registries available while loading. */
    HolderLookup.Provider lookup();

    /** A list of child inputs. */
    interface ValueInputList extends Iterable<ValueInput> {
        Stream<ValueInput> stream();

        boolean isEmpty();
    }

    /** A list of decoded values (invalid elements are skipped). */
    interface TypedInputList<T> extends Iterable<T> {
        Stream<T> stream();

        boolean isEmpty();
    }
}
