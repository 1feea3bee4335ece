package net.torrorel.arcforge.heat;

import java.util.function.IntConsumer;

import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Stored heat (HU). The temperature is 20 °C when empty and rises in step with the heat to the
 * buffer's maximum temperature when full.
 */
public class HeatBuffer {
    public static final int AMBIENT = 20;

    private final int capacity;
    private final int maxTemperature;
    private final Runnable changed;
    private int stored;

    public HeatBuffer(int capacity, int maxTemperature, Runnable changed) {
        this.capacity = capacity;
        this.maxTemperature = maxTemperature;
        this.changed = changed;
    }

    public int getStored() {
        return stored;
    }

    public int getCapacity() {
        return capacity;
    }

    public int getTemperature() {
        if (capacity <= 0) return AMBIENT;
        return AMBIENT + (int) ((long) (maxTemperature - AMBIENT) * stored / capacity);
    }

    /** The heat stored when the buffer is at {@code celsius}, within the buffer's range. */
    public int storedAt(int celsius) {
        if (maxTemperature <= AMBIENT) return 0;
        long heat = (long) capacity * (celsius - AMBIENT) / (maxTemperature - AMBIENT);
        return (int) Math.max(0, Math.min(capacity, heat));
    }

    /** Adds heat up to the capacity; returns what was added. */
    public int add(int amount) {
        int added = Math.max(0, Math.min(amount, capacity - stored));
        stored += added;
        if (added > 0) changed.run();
        return added;
    }

    /** Takes up to {@code amount}; returns what was taken. */
    public int remove(int amount) {
        int removed = Math.max(0, Math.min(amount, stored));
        stored -= removed;
        if (removed > 0) changed.run();
        return removed;
    }

    /** A handler that takes heat in, up to {@code maxRate} a call, and gives none out. */
    public HeatHandler input(int maxRate) {
        return handler(maxRate, 0, given -> { });
    }

    /** A handler that gives heat out, up to {@code maxRate} a call, telling {@code given} of each amount, and takes none in. */
    public HeatHandler output(int maxRate, IntConsumer given) {
        return handler(0, maxRate, given);
    }

    private HeatHandler handler(int maxIn, int maxOut, IntConsumer given) {
        return new HeatHandler() {
            @Override
            public int getHeat() {
                return stored;
            }

            @Override
            public int getMaxHeat() {
                return capacity;
            }

            @Override
            public int getTemperature() {
                return HeatBuffer.this.getTemperature();
            }

            @Override
            public int receiveHeat(int amount, boolean simulate) {
                int taken = Math.max(0, Math.min(Math.min(amount, maxIn), capacity - stored));
                return simulate ? taken : add(taken);
            }

            @Override
            public int extractHeat(int amount, boolean simulate) {
                int taken = Math.max(0, Math.min(Math.min(amount, maxOut), stored));
                if (simulate) return taken;
                int removed = remove(taken);
                given.accept(removed);
                return removed;
            }
        };
    }

    public void serialize(ValueOutput output) {
        output.putInt("heat", stored);
    }

    public void deserialize(ValueInput input) {
        stored = Math.max(0, Math.min(capacity, input.getIntOr("heat", 0)));
    }
}
