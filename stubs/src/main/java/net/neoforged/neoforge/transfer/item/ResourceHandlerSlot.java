// Stand-in for NeoForge's ResourceHandlerSlot: a menu slot showing one index of an item handler.
package net.neoforged.neoforge.transfer.item;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.transfer.ResourceHandler;
import org.jspecify.annotations.Nullable;

/**
 * A slot over {@code handler[index]}. {@link #getItem()} hands out a cached stack; menu code that
 * changes that stack and then calls {@link #setChanged()} has the change written back through the
 * setter, which bypasses the handler's insert/extract rules.
 */
public class ResourceHandlerSlot extends Slot {
    /** Writes a slot's contents directly. */
    @FunctionalInterface
    public interface Setter {
        void set(int index, ItemResource resource, int amount);
    }

    private final ResourceHandler<ItemResource> handler;
    private final Setter setter;
    private final int index;
    private @Nullable ItemStack cached;
    private ItemResource cachedResource = ItemResource.EMPTY;
    private int cachedAmount;

    public ResourceHandlerSlot(ResourceHandler<ItemResource> handler, Setter setter, int index, int x, int y) {
        super(new SimpleContainer(0), index, x, y);
        this.handler = handler;
        this.setter = setter;
        this.index = index;
    }

    @Override
    public ItemStack getItem() {
        ItemResource resource = handler.getResource(index);
        int amount = handler.getAmountAsInt(index);
        if (cached == null || !resource.equals(cachedResource) || amount != cachedAmount) {
            cachedResource = resource;
            cachedAmount = amount;
            cached = resource.isEmpty() || amount <= 0 ? ItemStack.EMPTY : resource.toStack(amount);
        }
        return cached;
    }

    /** Forgets the cached stack, so the next {@link #getItem()} reads the handler again. */
    protected void clearCachedReturnStack() {
        cached = null;
    }

    @Override
    public void set(ItemStack stack) {
        write(stack);
        setChanged();
    }

    @Override
    public void setChanged() {
        if (cached != null) {
            int amount = cached.isEmpty() ? 0 : cached.getCount();
            ItemResource resource = amount == 0 ? ItemResource.EMPTY : ItemResource.of(cached);
            if (!resource.equals(cachedResource) || amount != cachedAmount) {
                write(cached);
            }
        }
        super.setChanged();
    }

    private void write(ItemStack stack) {
        ItemResource resource = stack.isEmpty() ? ItemResource.EMPTY : ItemResource.of(stack);
        int amount = stack.isEmpty() ? 0 : stack.getCount();
        setter.set(index, resource, amount);
        cached = stack.isEmpty() ? ItemStack.EMPTY : stack;
        cachedResource = resource;
        cachedAmount = amount;
    }

    @Override
    public boolean mayPlace(ItemStack stack) {
        return !stack.isEmpty() && handler.isValid(index, ItemResource.of(stack));
    }

    @Override
    public int getMaxStackSize() {
        return handler.getCapacityAsInt(index, ItemResource.EMPTY);
    }

    @Override
    public int getMaxStackSize(ItemStack stack) {
        return handler.getCapacityAsInt(index, ItemResource.of(stack));
    }

    @Override
    public ItemStack remove(int amount) {
        ItemStack current = getItem();
        if (current.isEmpty()) {
            return ItemStack.EMPTY;
        }
        ItemStack taken = current.copyWithCount(Math.min(amount, current.getCount()));
        ItemStack rest = current.copyWithCount(current.getCount() - taken.getCount());
        write(rest);
        super.setChanged();
        return taken;
    }
}
