// Stand-in for Minecraft's SmeltingRecipe: a furnace recipe.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.level.Level;

/** Smelts one ingredient into its result. */
public record SmeltingRecipe(Ingredient ingredient, ItemStackTemplate result, float experience, int cookingTime)
        implements Recipe<SingleRecipeInput> {
    public static final MapCodec<SmeltingRecipe> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Ingredient.CODEC.fieldOf("ingredient").forGetter(SmeltingRecipe::ingredient),
            ItemStackTemplate.CODEC.fieldOf("result").forGetter(SmeltingRecipe::result),
            Codec.FLOAT.optionalFieldOf("experience", 0.0F).forGetter(SmeltingRecipe::experience),
            Codec.INT.optionalFieldOf("cookingtime", 200).forGetter(SmeltingRecipe::cookingTime)
    ).apply(i, SmeltingRecipe::new));
    public static final StreamCodec<RegistryFriendlyByteBuf, SmeltingRecipe> STREAM_CODEC = StreamCodec.composite(
            Ingredient.CONTENTS_STREAM_CODEC, SmeltingRecipe::ingredient,
            ItemStackTemplate.STREAM_CODEC, SmeltingRecipe::result,
            ByteBufCodecs.FLOAT, SmeltingRecipe::experience,
            ByteBufCodecs.VAR_INT, SmeltingRecipe::cookingTime,
            SmeltingRecipe::new);

    @Override
    public boolean matches(SingleRecipeInput input, Level level) {
        return ingredient.test(input.item());
    }

    @Override
    public ItemStack assemble(SingleRecipeInput input) {
        return result.create();
    }

    @Override
    public RecipeSerializer<SmeltingRecipe> getSerializer() {
        return RecipeSerializer.SMELTING_RECIPE;
    }

    @Override
    public RecipeType<SmeltingRecipe> getType() {
        return RecipeType.SMELTING;
    }

    @Override
    public PlacementInfo placementInfo() {
        // Always not placeable here, while Minecraft builds the placement info from the ingredient
        // so the recipe book can place it.
        return PlacementInfo.NOT_PLACEABLE;
    }

    @Override
    public RecipeBookCategory recipeBookCategory() {
        // Fixed misc category here, while Minecraft picks food, blocks or misc from the recipe's
        // cooking category.
        return RecipeBookCategories.FURNACE_MISC;
    }
}
