// Stand-in for Minecraft's LongTag: an NBT long.
package net.minecraft.nbt;

/** A long tag. */
public record LongTag(long value) implements NumericTag {
    public static LongTag valueOf(long value) {
        return new LongTag(value);
    }

    @Override
    public byte getId() {
        return TAG_LONG;
    }

    @Override
    public LongTag copy() {
        return this;
    }

    @Override
    public Number box() {
        return value;
    }

    @Override
    public String toString() {
        return value + "L";
    }
}
