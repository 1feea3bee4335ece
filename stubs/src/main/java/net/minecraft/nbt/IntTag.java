// Stand-in for Minecraft's IntTag: an NBT int.
package net.minecraft.nbt;

/** A int tag. */
public record IntTag(int value) implements NumericTag {
    public static IntTag valueOf(int value) {
        return new IntTag(value);
    }

    @Override
    public byte getId() {
        return TAG_INT;
    }

    @Override
    public IntTag copy() {
        return this;
    }

    @Override
    public Number box() {
        return value;
    }

    @Override
    public String toString() {
        return Integer.toString(value);
    }
}
