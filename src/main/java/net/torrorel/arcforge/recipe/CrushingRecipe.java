/*
 * Describes a crusher recipe as data: an ingredient, an optional main result, an ore flag, and an
 * optional bonus with its chance. MAP_CODEC reads it from JSON and STREAM_CODEC syncs it. matches
 * tests one input stack, and assemble builds only the main result. The ore flag, bonus and chance
 * are carried for the code that runs the recipe to read.
 */
package net.torrorel.arcforge.recipe;

import java.util.Optional;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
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

/**
 * Crushes one item into a result, with a chance of a bonus item. An {@code ore} recipe is one the
 * Arc Crushing Array doubles.
 */
public record CrushingRecipe(Ingredient ingredient, Optional<ItemStackTemplate> result, boolean ore,
        Optional<ItemStackTemplate> bonus, float bonusChance) implements Recipe<SingleRecipeInput> {
    /**
     * Only "ingredient" is required. "ore" defaults to false and "bonus_chance" to 0, and a chance
     * outside 0 to 1 fails to decode. Both result and bonus may be absent.
     */
    public static final MapCodec<CrushingRecipe> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Ingredient.CODEC.fieldOf("ingredient").forGetter(CrushingRecipe::ingredient),
            ItemStackTemplate.CODEC.optionalFieldOf("result").forGetter(CrushingRecipe::result),
            Codec.BOOL.optionalFieldOf("ore", false).forGetter(CrushingRecipe::ore),
            ItemStackTemplate.CODEC.optionalFieldOf("bonus").forGetter(CrushingRecipe::bonus),
            Codec.floatRange(0F, 1F).optionalFieldOf("bonus_chance", 0F).forGetter(CrushingRecipe::bonusChance)
    ).apply(i, CrushingRecipe::new));
    /**
     * FLOAT sends bonusChance unchecked, because the 0 to 1 range is enforced only when the JSON
     * is decoded.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CrushingRecipe> STREAM_CODEC = StreamCodec.composite(
            Ingredient.CONTENTS_STREAM_CODEC, CrushingRecipe::ingredient,
            ByteBufCodecs.optional(ItemStackTemplate.STREAM_CODEC), CrushingRecipe::result,
            ByteBufCodecs.BOOL, CrushingRecipe::ore,
            ByteBufCodecs.optional(ItemStackTemplate.STREAM_CODEC), CrushingRecipe::bonus,
            ByteBufCodecs.FLOAT, CrushingRecipe::bonusChance,
            CrushingRecipe::new);

    @Override
    public boolean matches(SingleRecipeInput input, Level level) {
        // Only the kind of item is tested, not the stack size.
        return ingredient.test(input.item());
    }

    @Override
    public ItemStack assemble(SingleRecipeInput input) {
        // When no main result is set, for example in a recipe that only gives a bonus, this
        // returns EMPTY.
        return result.map(ItemStackTemplate::create).orElse(ItemStack.EMPTY);
    }

    /**
     * NOT_PLACEABLE keeps the recipe book from placing ingredients, and the recipe is listed in
     * the machine category.
     */
    @Override public boolean isSpecial() { return true; }
    @Override public boolean showNotification() { return false; }
    @Override public RecipeSerializer<CrushingRecipe> getSerializer() { return ModRecipes.CRUSHING_SERIALIZER.get(); }
    @Override public RecipeType<CrushingRecipe> getType() { return ModRecipes.CRUSHING.get(); }
    @Override public PlacementInfo placementInfo() { return PlacementInfo.NOT_PLACEABLE; }
    @Override public RecipeBookCategory recipeBookCategory() { return ModRecipes.MACHINE_CATEGORY.get(); }
}
