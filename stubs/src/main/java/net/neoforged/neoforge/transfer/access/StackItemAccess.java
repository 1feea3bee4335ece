// Stand-in for the ItemAccess that NeoForge's ItemAccess.forStack returns: changes one stack in place, with rollback.
package net.neoforged.neoforge.transfer.access;

import java.util.Map;
import java.util.Optional;

import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.SnapshotJournal;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

/** The {@link ItemAccess#forStack} access: the item is fixed, count and components change. */
final class StackItemAccess extends SnapshotJournal<StackItemAccess.State> implements ItemAccess {
    record State(int count, DataComponentPatch patch) {
    }

    private final ItemStack stack;
    private final Item item;

    StackItemAccess(ItemStack stack) {
        this.stack = stack;
        this.item = stack.getItem();
    }

    /** The resource held, remembered even while the count is 0. */
    private ItemResource kind() {
        return ItemResource.of(item, stack.getComponentsPatch());
    }

    @Override
    public ItemResource getResource() {
        return stack.getCount() > 0 ? kind() : ItemResource.EMPTY;
    }

    @Override
    public int getAmount() {
        return Math.max(0, stack.getCount());
    }

    @Override
    public int insert(ItemResource resource, int amount, TransactionContext transaction) {
        if (resource.isEmpty() || amount <= 0 || resource.getItem() != item) {
            return 0;
        }
        int count = Math.max(0, stack.getCount());
        if (!resource.equals(kind())) {
            if (count > 0) {
                return 0;
            }
            // An emptied stack may take another variant of its own item.
            updateSnapshots(transaction);
            setPatch(resource.getComponentsPatch());
        }
        int added = Math.min(amount, resource.getMaxStackSize() - count);
        if (added <= 0) {
            return 0;
        }
        updateSnapshots(transaction);
        stack.setCount(count + added);
        return added;
    }

    @Override
    public int extract(ItemResource resource, int amount, TransactionContext transaction) {
        if (resource.isEmpty() || amount <= 0 || stack.getCount() <= 0 || !resource.equals(kind())) {
            return 0;
        }
        int removed = Math.min(amount, stack.getCount());
        updateSnapshots(transaction);
        stack.setCount(stack.getCount() - removed);
        return removed;
    }

    @Override
    public int exchange(ItemResource newResource, int amount, TransactionContext transaction) {
        // A whole-stack exchange to a variant of the same item is done in place.
        if (!newResource.isEmpty() && newResource.getItem() == item && stack.getCount() > 0 && amount >= stack.getCount()) {
            updateSnapshots(transaction);
            setPatch(newResource.getComponentsPatch());
            return stack.getCount();
        }
        return ItemAccess.super.exchange(newResource, amount, transaction);
    }

    /** Makes the stack's patch exactly {@code patch}. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void setPatch(DataComponentPatch patch) {
        for (Map.Entry<DataComponentType<?>, Optional<?>> entry : stack.getComponentsPatch().entrySet()) {
            DataComponentType type = entry.getKey();
            Object base = item.components().get(type);
            if (base != null) {
                stack.set(type, base);
            } else {
                stack.remove(type);
            }
        }
        stack.applyComponents(patch);
    }

    @Override
    protected State createSnapshot() {
        return new State(stack.getCount(), stack.getComponentsPatch());
    }

    @Override
    protected void revertToSnapshot(State snapshot) {
        stack.setCount(snapshot.count());
        setPatch(snapshot.patch());
    }
}
