// Stand-in for Minecraft's ExtraCodecs: extra stock codecs (checked number ranges).
package net.minecraft.util;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

/** Codecs for numbers with bounds. */
public final class ExtraCodecs {
    public static final Codec<Integer> NON_NEGATIVE_INT = intRangeWithMessage(0, Integer.MAX_VALUE, "Value must be non-negative");
    public static final Codec<Integer> POSITIVE_INT = intRangeWithMessage(1, Integer.MAX_VALUE, "Value must be positive");
    /**
     * Accepts positive infinity, which Minecraft's POSITIVE_FLOAT rejects because it caps values
     * at Float.MAX_VALUE.
     */
    public static final Codec<Float> POSITIVE_FLOAT = Codec.FLOAT.validate(v -> v > 0f ? DataResult.success(v)
            : DataResult.error(() -> "Value must be positive: " + v));

    private ExtraCodecs() {
    }

    private static Codec<Integer> intRangeWithMessage(int min, int max, String message) {
        return Codec.INT.validate(v -> v >= min && v <= max ? DataResult.success(v) : DataResult.error(() -> message + ": " + v));
    }
}
