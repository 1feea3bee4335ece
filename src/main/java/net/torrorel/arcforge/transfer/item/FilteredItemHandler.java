package net.torrorel.arcforge.transfer.item;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.item.ItemStacksResourceHandler;

/** Item slots that take only what the filter allows in each slot, reporting each change. */
public class FilteredItemHandler extends ItemStacksResourceHandler {
    /** Whether a slot accepts an item. */
    @FunctionalInterface
    public interface SlotFilter {
        boolean test(int slot, ItemResource resource);
    }

    private final SlotFilter filter;
    private final Runnable changed;

    public FilteredItemHandler(int slots, SlotFilter filter, Runnable changed) {
        super(slots);
        this.filter = filter;
        this.changed = changed;
    }

    @Override
    public boolean isValid(int index, ItemResource resource) {
        return filter.test(index, resource);
    }

    @Override
    protected void onContentsChanged(int index, ItemStack previousContents) {
        changed.run();
    }

    /** Puts a stack into a slot directly, outside automation's filter. */
    public void setStack(int index, ItemStack stack) {
        set(index, ItemResource.of(stack), stack.getCount());
    }
}
