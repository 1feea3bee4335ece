// Stand-in for NeoForge's DeferredItem: a deferred holder of an item, usable as an item-like.
package net.neoforged.neoforge.registries;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;

/** A deferred item holder. */
public class DeferredItem<I extends Item> extends DeferredHolder<Item, I> implements ItemLike {
    protected DeferredItem(ResourceKey<Item> key) {
        super(key);
    }

    @Override
    public Item asItem() {
        return get();
    }
}
