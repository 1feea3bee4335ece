/*
 * Describes one Carbonizer recipe as data: an ingredient, a result template and a time in ticks.
 * MAP_CODEC reads it from JSON and STREAM_CODEC syncs it. matches tests a single input stack
 * against the ingredient, and assemble makes a new result stack. How the time and batches are
 * applied is left to whatever runs the recipe.
 */
package net.torrorel.arcforge.recipe;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.PlacementInfo;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeBookCategory;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.Level;
import net.torrorel.arcforge.registry.ModRecipes;

/** The Carbonizer bakes each item of a batch into the result, in {@code time} ticks a batch. */
public record CarbonizingRecipe(Ingredient ingredient, ItemStackTemplate result, int time)
        implements Recipe<SingleRecipeInput> {
    /**
     * This is the time used when the JSON leaves out "time".
     */
    public static final int DEFAULT_TIME = 400;
    /**
     * POSITIVE_INT rejects 0 and negative times, so a recipe loaded from JSON always has a time of
     * at least 1 tick.
     */
    public static final MapCodec<CarbonizingRecipe> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Ingredient.CODEC.fieldOf("ingredient").forGetter(CarbonizingRecipe::ingredient),
            ItemStackTemplate.CODEC.fieldOf("result").forGetter(CarbonizingRecipe::result),
            ExtraCodecs.POSITIVE_INT.optionalFieldOf("time", DEFAULT_TIME).forGetter(CarbonizingRecipe::time)
    ).apply(i, CarbonizingRecipe::new));
    /**
     * VAR_INT sends the time as it is, because its range is checked only when the JSON is decoded.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CarbonizingRecipe> STREAM_CODEC = StreamCodec.composite(
            Ingredient.CONTENTS_STREAM_CODEC, CarbonizingRecipe::ingredient,
            ItemStackTemplate.STREAM_CODEC, CarbonizingRecipe::result,
            ByteBufCodecs.VAR_INT, CarbonizingRecipe::time,
            CarbonizingRecipe::new);

    @Override
    public boolean matches(SingleRecipeInput input, Level level) {
        // Only the kind of item is tested, not the stack size, so a single item matches just as a
        // full stack does.
        return ingredient.test(input.item());
    }

    @Override
    public ItemStack assemble(SingleRecipeInput input) {
        // A new stack is built on every call, so the template is never changed by the caller.
        return result.create();
    }

    /**
     * NOT_PLACEABLE keeps the recipe book from placing ingredients, and the machine category
     * groups the recipe with the others here.
     */
    @Override public boolean isSpecial() { return true; }
    @Override public boolean showNotification() { return false; }
    @Override public RecipeSerializer<CarbonizingRecipe> getSerializer() { return ModRecipes.CARBONIZING_SERIALIZER.get(); }
    @Override public RecipeType<CarbonizingRecipe> getType() { return ModRecipes.CARBONIZING.get(); }
    @Override public PlacementInfo placementInfo() { return PlacementInfo.NOT_PLACEABLE; }
    @Override public RecipeBookCategory recipeBookCategory() { return ModRecipes.MACHINE_CATEGORY.get(); }
}
