/*
 * Describes one Induction Furnace smelting recipe as data. MAP_CODEC reads it from datapack JSON
 * and STREAM_CODEC sends it to clients. It is matched against a two-slot crafting input, with the
 * ingredient in slot 0 and the optional flux in slot 1. A match yields a new stack from the result
 * template, and the recipe stays out of recipe-book placement and unlock notifications.
 */
package net.torrorel.arcforge.recipe;

import java.util.Optional;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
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

/** The Induction Furnace's smelting: an ingredient, with an optional flux beside it, into a result. */
public record ArcforgeSmeltingRecipe(Ingredient ingredient, Optional<Ingredient> flux, ItemStackTemplate result)
        implements Recipe<CraftingInput> {
    /**
     * A missing "flux" decodes as an empty Optional, but "ingredient" and "result" are required,
     * so a recipe lacking either fails to load.
     */
    public static final MapCodec<ArcforgeSmeltingRecipe> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Ingredient.CODEC.fieldOf("ingredient").forGetter(ArcforgeSmeltingRecipe::ingredient),
            Ingredient.CODEC.optionalFieldOf("flux").forGetter(ArcforgeSmeltingRecipe::flux),
            ItemStackTemplate.CODEC.fieldOf("result").forGetter(ArcforgeSmeltingRecipe::result)
    ).apply(i, ArcforgeSmeltingRecipe::new));
    /**
     * The parts are written in the order of the constructor's arguments, and the flux goes as a
     * presence flag followed by its contents.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ArcforgeSmeltingRecipe> STREAM_CODEC = StreamCodec.composite(
            Ingredient.CONTENTS_STREAM_CODEC, ArcforgeSmeltingRecipe::ingredient,
            ByteBufCodecs.optional(Ingredient.CONTENTS_STREAM_CODEC), ArcforgeSmeltingRecipe::flux,
            ItemStackTemplate.STREAM_CODEC, ArcforgeSmeltingRecipe::result,
            ArcforgeSmeltingRecipe::new);

    /** Matches the input (slot 0) and, when the recipe names one, the flux (slot 1). */
    @Override
    public boolean matches(CraftingInput input, Level level) {
        // With no flux the second test is skipped and slot 1 may hold anything. With a flux, for
        // example coal, slot 1 must pass that ingredient too. Only what each ingredient accepts is
        // tested, not how many items a slot holds.
        return ingredient.test(input.getItem(0)) && flux.map(f -> f.test(input.getItem(1))).orElse(true);
    }

    @Override
    public ItemStack assemble(CraftingInput input) {
        // Each call builds a fresh stack from the template, so a caller can change or insert it
        // without touching the recipe.
        return result.create();
    }

    /**
     * The recipe is special and silent, and NOT_PLACEABLE keeps the recipe book from trying to
     * move ingredients into the machine.
     */
    @Override public boolean isSpecial() { return true; }
    @Override public boolean showNotification() { return false; }
    @Override public RecipeSerializer<ArcforgeSmeltingRecipe> getSerializer() { return ModRecipes.ARCFORGE_SMELTING_SERIALIZER.get(); }
    @Override public RecipeType<ArcforgeSmeltingRecipe> getType() { return ModRecipes.ARCFORGE_SMELTING.get(); }
    @Override public PlacementInfo placementInfo() { return PlacementInfo.NOT_PLACEABLE; }
    @Override public RecipeBookCategory recipeBookCategory() { return ModRecipes.MACHINE_CATEGORY.get(); }
}
