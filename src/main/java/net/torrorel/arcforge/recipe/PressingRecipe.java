/*
 * Defines a machine recipe matched against a two-slot input holding a die and the item to press,
 * which MachineRecipes.pressing builds as a 2 by 1 crafting input. Its two codecs read the recipe
 * from data and send it to clients. assemble builds a fresh result stack from the template without
 * reading or consuming the input.
 */
package net.torrorel.arcforge.recipe;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.PlacementInfo;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeBookCategory;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.torrorel.arcforge.registry.ModRecipes;

/** Presses an item into a result with a die, which is kept. */
public record PressingRecipe(Ingredient die, Ingredient ingredient, ItemStackTemplate result)
        implements Recipe<CraftingInput> {
    /**
     * All three fields are required, so a recipe file missing die, ingredient or result fails to
     * decode.
     */
    public static final MapCodec<PressingRecipe> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Ingredient.CODEC.fieldOf("die").forGetter(PressingRecipe::die),
            Ingredient.CODEC.fieldOf("ingredient").forGetter(PressingRecipe::ingredient),
            ItemStackTemplate.CODEC.fieldOf("result").forGetter(PressingRecipe::result)
    ).apply(i, PressingRecipe::new));
    /**
     * Fields are written in the constructor's order, and both ingredients travel by their
     * contents.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PressingRecipe> STREAM_CODEC = StreamCodec.composite(
            Ingredient.CONTENTS_STREAM_CODEC, PressingRecipe::die,
            Ingredient.CONTENTS_STREAM_CODEC, PressingRecipe::ingredient,
            ItemStackTemplate.STREAM_CODEC, PressingRecipe::result,
            PressingRecipe::new);

    /** Slot 0 holds the die, slot 1 the item pressed. */
    @Override
    public boolean matches(CraftingInput input, Level level) {
        return die.test(input.getItem(0)) && ingredient.test(input.getItem(1));
    }

    /**
     * The result never depends on the input stacks; each call makes a new stack from the template.
     */
    @Override
    public ItemStack assemble(CraftingInput input) {
        return result.create();
    }

    /**
     * Marked special, not placeable and without an unlock notification, and grouped under the
     * machine category shared with the other machine recipes.
     */
    @Override public boolean isSpecial() { return true; }
    @Override public boolean showNotification() { return false; }
    @Override public RecipeSerializer<PressingRecipe> getSerializer() { return ModRecipes.PRESSING_SERIALIZER.get(); }
    @Override public RecipeType<PressingRecipe> getType() { return ModRecipes.PRESSING.get(); }
    @Override public PlacementInfo placementInfo() { return PlacementInfo.NOT_PLACEABLE; }
    @Override public RecipeBookCategory recipeBookCategory() { return ModRecipes.MACHINE_CATEGORY.get(); }
}
