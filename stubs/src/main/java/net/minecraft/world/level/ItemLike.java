// Stand-in for Minecraft's ItemLike: anything that stands for an item (items, blocks, holders).
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

/** Something that has an item form. */
public interface ItemLike {
    Item asItem();
}
