package net.torrorel.arcforge.menu.data;

import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;

/**
 * {@link ContainerData} widener used by menus whose values exceed 16 bits.
 *
 * <p>Vanilla {@link ContainerData} transports 16-bit values while syncing.
 * This helper therefore splits each logical integer across two 16-bit slots,
 * then recombines those slots when menus read values.
 */
public abstract class WideIntContainerData implements ContainerData {
    private final int valueCount;

    /**
     * @param valueCount logical integer values; each stored on two container slots
     */
    protected WideIntContainerData(int valueCount) {
        this.valueCount = valueCount;
    }

    /** The full int a logical value reports. */
    protected abstract int getValue(int logicalIndex);

    @Override
    public int get(int dataId) {
        // Each logical value spans two slots: an even dataId holds the low 16 bits and an odd one
        // the high 16. For example, 0x12345 gives slot 0 = 0x2345 and slot 1 = 0x0001.
        int logicalIndex = dataId / 2;
        int value = getValue(logicalIndex);
        // The unsigned shift and mask keep both halves in 0..0xFFFF, so negative values split
        // without sign bits.
        return dataId % 2 == 0 ? value & 0xFFFF : (value >>> 16) & 0xFFFF;
    }

    /** Writes are ignored; values always come from {@link #getValue}. */
    @Override
    public void set(int dataId, int value) {
    }

    @Override
    public int getCount() {
        return valueCount * 2;
    }

    /** A blank widened container for a client menu awaiting server sync. */
    public static ContainerData client(int valueCount) {
        // The size must match getCount on the server, or the slot indices will not line up.
        return new SimpleContainerData(valueCount * 2);
    }

    /** Recombine a widened pair from any {@link ContainerData} back into an int. */
    public static int read(ContainerData data, int logicalIndex) {
        // The masks drop any sign extension from 16-bit transport before the halves are rejoined,
        // so negative ints survive the round trip.
        return (data.get(logicalIndex * 2) & 0xFFFF)
                | ((data.get(logicalIndex * 2 + 1) & 0xFFFF) << 16);
    }
}
