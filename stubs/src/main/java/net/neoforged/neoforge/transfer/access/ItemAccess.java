// Stand-in for NeoForge's ItemAccess: a place holding one item stack, which item capabilities read and change.
package net.neoforged.neoforge.transfer.access;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.capabilities.ItemCapability;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;
import org.jspecify.annotations.Nullable;

/**
 * A slot-like holder of one stack. Item capability providers get it as their context, so a tank
 * item can swap its own components (its contents) through {@link #exchange}.
 */
public interface ItemAccess {
    ItemResource getResource();

    int getAmount();

    /** Adds {@code amount} of {@code resource}; returns the amount added. */
    int insert(ItemResource resource, int amount, TransactionContext transaction);

    /** Removes {@code amount} of {@code resource}; returns the amount removed. */
    int extract(ItemResource resource, int amount, TransactionContext transaction);

    /** Replaces {@code amount} of the held resource by {@code newResource}; returns the amount replaced. */
    default int exchange(ItemResource newResource, int amount, TransactionContext transaction) {
        ItemResource current = getResource();
        if (current.isEmpty() || newResource.isEmpty() || amount <= 0) {
            return 0;
        }
        try (Transaction tx = Transaction.open(transaction)) {
            int extracted = extract(current, amount, tx);
            if (extracted > 0 && insert(newResource, extracted, tx) == extracted) {
                tx.commit();
                return extracted;
            }
        }
        return 0;
    }

    /** The item capability of the held stack, with this access as context. */
    default <T> @Nullable T getCapability(ItemCapability<T, ItemAccess> capability) {
        ItemResource resource = getResource();
        if (resource.isEmpty()) {
            return null;
        }
        return capability.getCapability(resource.toStack(getAmount()), this);
    }

    /** An access that changes {@code stack} itself (count and components; the item stays). */
    static ItemAccess forStack(ItemStack stack) {
        return new StackItemAccess(stack);
    }
}
