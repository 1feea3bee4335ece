// Stand-in for Minecraft's NumericTag: the NBT number tags.
package net.minecraft.nbt;

import java.util.Optional;

/** A number tag (byte, short, int, long, float or double). */
public sealed interface NumericTag extends Tag permits ByteTag, ShortTag, IntTag, LongTag, FloatTag, DoubleTag {
    Number box();

    default byte byteValue() {
        return box().byteValue();
    }

    @Override
    default Optional<Number> asNumber() {
        return Optional.of(box());
    }
}
