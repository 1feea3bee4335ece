// Stand-in for NeoForge's ItemResource: an item with components, without a count.
package net.neoforged.neoforge.transfer.item;

import java.util.Objects;

import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.transfer.Resource;
import org.jspecify.annotations.Nullable;

/** An immutable item kind: equal when item and components are. */
public final class ItemResource implements Resource, DataComponentGetter {
    public static final ItemResource EMPTY = new ItemResource(ItemStack.EMPTY);

    /** A one-item stack holding the item and components; never handed out. */
    private final ItemStack stack;

    private ItemResource(ItemStack stack) {
        this.stack = stack;
    }

    public static ItemResource of(ItemStack stack) {
        return stack.isEmpty() ? EMPTY : new ItemResource(stack.copyWithCount(1));
    }

    public static ItemResource of(ItemLike item) {
        return item.asItem() == Items.AIR ? EMPTY : new ItemResource(new ItemStack(item));
    }

    public static ItemResource of(ItemLike item, DataComponentPatch patch) {
        if (item.asItem() == Items.AIR) {
            return EMPTY;
        }
        ItemStack stack = new ItemStack(item);
        stack.applyComponents(patch);
        return new ItemResource(stack);
    }

    @Override
    public boolean isEmpty() {
        return stack.isEmpty();
    }

    public Item getItem() {
        return stack.getItem();
    }

    public boolean is(Item item) {
        return stack.is(item);
    }

    @Override
    public <T> @Nullable T get(DataComponentType<? extends T> type) {
        return stack.get(type);
    }

    public DataComponentPatch getComponentsPatch() {
        return stack.getComponentsPatch();
    }

    public int getMaxStackSize() {
        return stack.getMaxStackSize();
    }

    /** A new stack of {@code count} of this resource. */
    public ItemStack toStack(int count) {
        return stack.copyWithCount(count);
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof ItemResource other && ItemStack.isSameItemSameComponents(stack, other.stack));
    }

    @Override
    public int hashCode() {
        return Objects.hash(ItemStack.hashItemAndComponents(stack));
    }

    @Override
    public String toString() {
        return isEmpty() ? "ItemResource.EMPTY" : "ItemResource[" + stack.getItem() + stack.getComponentsPatch() + "]";
    }
}
