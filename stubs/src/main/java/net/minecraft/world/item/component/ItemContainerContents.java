// Stand-in for Minecraft's ItemContainerContents: the slots of a container item (a shulker box, the mod's boxes).
package net.minecraft.world.item.component;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.NonNullList;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

/** Immutable slot contents; equal when every slot holds the same item, components and count. */
public final class ItemContainerContents {
    public static final ItemContainerContents EMPTY = new ItemContainerContents(List.of());

    private record Slot(int index, ItemStack item) {
        static final Codec<Slot> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.intRange(0, 255).fieldOf("slot").forGetter(Slot::index),
                ItemStack.CODEC.fieldOf("item").forGetter(Slot::item)
        ).apply(i, Slot::new));
    }

    public static final Codec<ItemContainerContents> CODEC = Slot.CODEC.listOf(0, 256)
            .xmap(ItemContainerContents::fromSlots, ItemContainerContents::asSlots);
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemContainerContents> STREAM_CODEC =
            ItemStack.OPTIONAL_STREAM_CODEC.apply(ByteBufCodecs.list(256))
                    .map(ItemContainerContents::new, contents -> contents.items);

    /** The slots up to the last non-empty one. */
    private final List<ItemStack> items;

    /**
     * No size limit is checked here, while Minecraft's constructor throws IllegalArgumentException
     * for more than 256 slots.
     */
    private ItemContainerContents(List<ItemStack> items) {
        int size = items.size();
        while (size > 0 && items.get(size - 1).isEmpty()) {
            size--;
        }
        List<ItemStack> copies = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            copies.add(items.get(i).copy());
        }
        this.items = copies;
    }

    public static ItemContainerContents fromItems(List<ItemStack> items) {
        ItemContainerContents contents = new ItemContainerContents(items);
        return contents.items.isEmpty() ? EMPTY : contents;
    }

    private static ItemContainerContents fromSlots(List<Slot> slots) {
        int size = slots.stream().mapToInt(s -> s.index() + 1).max().orElse(0);
        List<ItemStack> items = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            items.add(ItemStack.EMPTY);
        }
        for (Slot slot : slots) {
            items.set(slot.index(), slot.item());
        }
        return fromItems(items);
    }

    private List<Slot> asSlots() {
        List<Slot> slots = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).isEmpty()) {
                slots.add(new Slot(i, items.get(i)));
            }
        }
        return slots;
    }

    /** Copies the slots into {@code target}, filling the rest with empty stacks. */
    public void copyInto(NonNullList<ItemStack> target) {
        for (int i = 0; i < target.size(); i++) {
            target.set(i, i < items.size() ? items.get(i).copy() : ItemStack.EMPTY);
        }
    }

    /** Copies of the non-empty slots. */
    public Stream<ItemStack> nonEmptyItemCopyStream() {
        return items.stream().filter(s -> !s.isEmpty()).map(ItemStack::copy);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ItemContainerContents other) || other.items.size() != items.size()) {
            return false;
        }
        for (int i = 0; i < items.size(); i++) {
            if (!ItemStack.matches(items.get(i), other.items.get(i))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 1;
        for (ItemStack stack : items) {
            hash = hash * 31 + ItemStack.hashItemAndComponents(stack) * 31 + stack.getCount();
        }
        return hash;
    }

    @Override
    public String toString() {
        return "ItemContainerContents" + items;
    }
}
