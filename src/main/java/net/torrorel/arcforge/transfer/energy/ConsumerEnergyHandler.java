package net.torrorel.arcforge.transfer.energy;

import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.transfer.energy.SimpleEnergyHandler;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

/** A machine's energy buffer: takes FE in up to a rate, gives none out, and spends it on work. */
public class ConsumerEnergyHandler extends SimpleEnergyHandler {
    private final Runnable changed;

    public ConsumerEnergyHandler(int capacity, int maxInput, Runnable changed) {
        super(capacity, maxInput, 0);
        this.changed = changed;
    }

    @Override
    protected void onRootCommit(Integer originalState) {
        changed.run();
    }

    @Override
    public int extract(int amount, TransactionContext transaction) {
        return 0;
    }

    /** Spends {@code amount} FE if the buffer holds that much; otherwise spends nothing. */
    public boolean consume(int amount) {
        if (amount > energy) return false;
        energy -= amount;
        if (amount > 0) changed.run();
        return true;
    }

    public void serialize(ValueOutput output) {
        output.putInt("amount", energy);
    }

    public void deserialize(ValueInput input) {
        energy = Math.min(capacity, input.getIntOr("amount", 0));
    }
}
