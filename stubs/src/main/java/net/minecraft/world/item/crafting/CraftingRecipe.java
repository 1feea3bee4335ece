// Stand-in for Minecraft's CraftingRecipe: a recipe of the crafting grid.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.NonNullList;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

/** A crafting-grid recipe. */
public interface CraftingRecipe extends Recipe<CraftingInput> {
    @Override
    default RecipeType<CraftingRecipe> getType() {
        return RecipeType.CRAFTING;
    }

    @Override
    default PlacementInfo placementInfo() {
        return PlacementInfo.NOT_PLACEABLE;
    }

    /**
     * This is always the misc crafting tab, whereas Minecraft picks the tab from the recipe's book
     * category.
     */
    @Override
    default RecipeBookCategory recipeBookCategory() {
        return RecipeBookCategories.CRAFTING_MISC;
    }

    /** What stays in the grid after crafting: the crafting remainder of each stack. */
    default NonNullList<ItemStack> getRemainingItems(CraftingInput input) {
        NonNullList<ItemStack> left = NonNullList.withSize(input.size(), ItemStack.EMPTY);
        for (int i = 0; i < input.size(); i++) {
            var remainder = input.getItem(i).getItem().getCraftingRemainder();
            left.set(i, remainder == null ? ItemStack.EMPTY : new ItemStack(remainder));
        }
        return left;
    }

    /** The recipe-book fields of a crafting recipe's data. */
    record CraftingBookInfo(String category, String group) {
        /**
         * The category may be any string and defaults to misc; Minecraft reads it as one of its
         * fixed crafting book categories.
         */
        public static final MapCodec<CraftingBookInfo> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Codec.STRING.optionalFieldOf("category", "misc").forGetter(CraftingBookInfo::category),
                Codec.STRING.optionalFieldOf("group", "").forGetter(CraftingBookInfo::group)
        ).apply(i, CraftingBookInfo::new));
        public static final StreamCodec<RegistryFriendlyByteBuf, CraftingBookInfo> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, CraftingBookInfo::category,
                ByteBufCodecs.STRING_UTF8, CraftingBookInfo::group,
                CraftingBookInfo::new);
    }
}
