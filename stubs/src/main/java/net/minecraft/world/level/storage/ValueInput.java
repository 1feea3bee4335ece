// Stand-in for Minecraft's ValueInput: where a block entity, entity or attachment loads its values from.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import java.util.Optional;
import net.minecraft.core.HolderLookup;

/** A readable tree of named values and children; missing or mistyped values read as empty or the fallback. */
public interface ValueInput {
    /** Decodes the value under {@code key}; empty when missing or invalid. */
    <T> Optional<T> read(String key, Codec<T> codec);

    /** Decodes this input's own fields with a map codec. */
    <T> Optional<T> read(MapCodec<T> codec);

    Optional<ValueInput> child(String key);

    /** The named child, or an empty input. */
    ValueInput childOrEmpty(String key);

    boolean getBooleanOr(String key, boolean fallback);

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
}
