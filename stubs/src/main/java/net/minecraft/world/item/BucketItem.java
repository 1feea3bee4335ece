// Stand-in for Minecraft's BucketItem: a bucket holding one fluid (or none).
package net.minecraft.world.item;

import net.minecraft.world.level.material.Fluid;

/** A bucket of a fluid; the empty bucket holds {@code Fluids.EMPTY}. */
public class BucketItem extends Item {
    public final Fluid content;

    public BucketItem(Fluid content, Properties properties) {
        super(properties);
        this.content = content;
    }

}
