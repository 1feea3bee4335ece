// Stand-in for NeoForge's DeferredBlock: a deferred holder of a block, usable as an item-like.
package net.neoforged.neoforge.registries;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;

/** A deferred block holder. */
public class DeferredBlock<B extends Block> extends DeferredHolder<Block, B> implements ItemLike {
    protected DeferredBlock(ResourceKey<Block> key) {
        super(key);
    }

    public static <B extends Block> DeferredBlock<B> createBlock(Identifier id) {
        return createBlock(ResourceKey.create(Registries.BLOCK, id));
    }

    public static <B extends Block> DeferredBlock<B> createBlock(ResourceKey<Block> key) {
        return new DeferredBlock<>(key);
    }

    @Override
    public Item asItem() {
        return get().asItem();
    }

    public ItemStack toStack() {
        return toStack(1);
    }

    public ItemStack toStack(int count) {
        return new ItemStack(this, count);
    }
}
