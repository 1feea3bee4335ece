package net.torrorel.arcforge.transfer.energy;

import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.transfer.energy.SimpleEnergyHandler;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

/**
 * A generator's energy buffer: filled only by {@link #generate}, emptied by automation up to a rate.
 * {@link #drained()} counts every FE handed out, for the output-limit check.
 */
public class GeneratorEnergyHandler extends SimpleEnergyHandler {
    private final Runnable changed;
    private long drained;

    public GeneratorEnergyHandler(int capacity, int maxOutput, Runnable changed) {
        super(capacity, 0, maxOutput);
        this.changed = changed;
    }

    @Override
    protected void onRootCommit(Integer originalState) {
        if (energy < originalState) drained += originalState - energy;
        changed.run();
    }

    @Override
    public int insert(int amount, TransactionContext transaction) {
        return 0;
    }

    /** Adds up to {@code amount} FE; returns what fitted. */
    public int generate(int amount) {
        int made = Math.max(0, Math.min(amount, capacity - energy));
        energy += made;
        if (made > 0) changed.run();
        return made;
    }

    /** The FE handed out since the buffer was made. */
    public long drained() {
        return drained;
    }

    public void serialize(ValueOutput output) {
        output.putInt("amount", energy);
    }

    public void deserialize(ValueInput input) {
        energy = Math.min(capacity, input.getIntOr("amount", 0));
    }
}
