// Stand-in for NeoForge's DeferredItem: a deferred holder of an item, usable as an item-like.
package net.neoforged.neoforge.registries;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/** A deferred item holder. */
public class DeferredItem<I extends Item> extends DeferredHolder<Item, I> implements ItemLike {
    protected DeferredItem(ResourceKey<Item> key) {
        super(key);
    }

    public static <I extends Item> DeferredItem<I> createItem(Identifier id) {
        return createItem(ResourceKey.create(Registries.ITEM, id));
    }

    public static <I extends Item> DeferredItem<I> createItem(ResourceKey<Item> key) {
        return new DeferredItem<>(key);
    }

    @Override
    public Item asItem() {
        return get();
    }

    public ItemStack toStack() {
        return toStack(1);
    }

    public ItemStack toStack(int count) {
        return new ItemStack(this, count);
    }
}
