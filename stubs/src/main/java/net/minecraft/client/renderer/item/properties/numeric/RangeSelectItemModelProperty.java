// Stand-in for Minecraft's RangeSelectItemModelProperty: a numeric item-model property chosen by range.
package net.minecraft.client.renderer.item.properties.numeric;

import com.mojang.serialization.MapCodec;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/** A float computed from a stack, used to select an item model. */
public interface RangeSelectItemModelProperty {
    float get(ItemStack stack, @Nullable ClientLevel level, @Nullable ItemOwner owner, int seed);

    MapCodec<? extends RangeSelectItemModelProperty> type();
}
