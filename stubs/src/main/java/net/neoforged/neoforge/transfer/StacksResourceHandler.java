// Stand-in for NeoForge's StacksResourceHandler: a transactional handler over a list of stacks, the base of item and fluid tanks.
package net.neoforged.neoforge.transfer;

import java.util.ArrayList;
import java.util.List;

import com.mojang.serialization.Codec;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.transfer.transaction.SnapshotJournal;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

/**
 * Slots of stacks {@code S} holding resources {@code R}. Stored stacks are never changed in place
 * (each change stores a new stack), so a slot's snapshot is the stack it held; every slot is its
 * own transaction participant and {@link #onContentsChanged} runs once the outermost transaction
 * commits.
 */
public abstract class StacksResourceHandler<S, R extends Resource> implements ResourceHandler<R> {
    private final S emptyStack;
    private final Codec<S> stackCodec;
    protected List<S> stacks;
    private List<SlotJournal> journals;

    protected StacksResourceHandler(int size, S emptyStack, Codec<S> stackCodec) {
        this.emptyStack = emptyStack;
        this.stackCodec = stackCodec;
        resize(size);
    }

    private void resize(int size) {
        this.stacks = new ArrayList<>(size);
        this.journals = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            stacks.add(emptyStack);
            journals.add(new SlotJournal(i));
        }
    }

    protected abstract R getResourceFrom(S stack);

    protected abstract int getAmountFrom(S stack);

    /** A new stack of {@code amount} of {@code resource} (the empty stack for none). */
    protected abstract S getStackFrom(R resource, int amount);

    /** The most a slot may hold of a resource. */
    protected abstract int getCapacity(int index, R resource);

    /** Called after the outermost transaction that changed a slot commits, and after {@link #set}. */
    protected void onContentsChanged(int index, S previousContents) {
    }

    @Override
    public int size() {
        return stacks.size();
    }

    @Override
    public R getResource(int index) {
        return getResourceFrom(stacks.get(index));
    }

    @Override
    public long getAmountAsLong(int index) {
        return getAmountFrom(stacks.get(index));
    }

    @Override
    public long getCapacityAsLong(int index, R resource) {
        return getCapacity(index, resource);
    }

    @Override
    public boolean isValid(int index, R resource) {
        return true;
    }

    @Override
    public int insert(int index, R resource, int amount, TransactionContext transaction) {
        if (resource.isEmpty() || amount <= 0 || !isValid(index, resource)) {
            return 0;
        }
        S current = stacks.get(index);
        int held = getAmountFrom(current);
        if (held > 0 && !resource.equals(getResourceFrom(current))) {
            return 0;
        }
        int inserted = Math.min(amount, getCapacity(index, resource) - held);
        if (inserted <= 0) {
            return 0;
        }
        journals.get(index).updateSnapshots(transaction);
        stacks.set(index, getStackFrom(resource, held + inserted));
        return inserted;
    }

    @Override
    public int extract(int index, R resource, int amount, TransactionContext transaction) {
        if (resource.isEmpty() || amount <= 0) {
            return 0;
        }
        S current = stacks.get(index);
        int held = getAmountFrom(current);
        if (held <= 0 || !resource.equals(getResourceFrom(current))) {
            return 0;
        }
        int extracted = Math.min(amount, held);
        journals.get(index).updateSnapshots(transaction);
        stacks.set(index, held == extracted ? emptyStack : getStackFrom(resource, held - extracted));
        return extracted;
    }

    /** Sets a slot directly, outside any transaction. */
    public void set(int index, R resource, int amount) {
        S previous = stacks.get(index);
        stacks.set(index, resource.isEmpty() || amount <= 0 ? emptyStack : getStackFrom(resource, amount));
        onContentsChanged(index, previous);
    }

    /** Writes the slots under {@code "stacks"}. */
    public void serialize(ValueOutput output) {
        output.store("stacks", stackCodec.listOf(), List.copyOf(stacks));
    }

    /** Reads the slots written by {@link #serialize}; the slot count follows what was saved. */
    public void deserialize(ValueInput input) {
        List<S> saved = input.read("stacks", stackCodec.listOf()).orElse(List.of());
        if (saved.size() != stacks.size() && !saved.isEmpty()) {
            resize(saved.size());
        }
        for (int i = 0; i < stacks.size(); i++) {
            stacks.set(i, i < saved.size() ? saved.get(i) : emptyStack);
        }
    }

    private final class SlotJournal extends SnapshotJournal<S> {
        private final int index;

        SlotJournal(int index) {
            this.index = index;
        }

        @Override
        protected S createSnapshot() {
            return stacks.get(index);
        }

        @Override
        protected void revertToSnapshot(S snapshot) {
            stacks.set(index, snapshot);
        }

        @Override
        protected void onRootCommit(S originalState) {
            onContentsChanged(index, originalState);
        }
    }
}
