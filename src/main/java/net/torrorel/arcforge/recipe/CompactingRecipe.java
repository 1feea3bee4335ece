/*
 * Describes a machine recipe that turns the one item in a SingleRecipeInput into a result item
 * over a time value. Recipes load from data through MAP_CODEC and reach clients through
 * STREAM_CODEC. Both codecs build the record through its canonical constructor, so the three
 * components must stay in the same order in each. matches decides whether the held item fits,
 * assemble then builds the output, and the remaining overrides keep the recipe out of normal
 * recipe book placement and point to the ModRecipes registrations.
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
import net.minecraft.world.item.crafting.PlacementInfo;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeBookCategory;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.Level;
import net.torrorel.arcforge.registry.ModRecipes;

/**
 * Compresses one item into another.
 *
 * <p>The input uses the {@link ChemicalReactingRecipe.ItemInput} codecs.
 */
public record CompactingRecipe(ChemicalReactingRecipe.ItemInput input, ItemStackTemplate result, int time) implements Recipe<SingleRecipeInput> {
    /**
     * Used when the data omits "time"; the network codec always carries the value explicitly.
     */
    public static final int DEFAULT_TIME = 160;
    /**
     * POSITIVE_INT makes data with a time of zero or below fail to decode, while STREAM_CODEC's
     * VAR_INT reads whatever value was sent.
     */
    public static final MapCodec<CompactingRecipe> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            ChemicalReactingRecipe.ItemInput.CODEC.fieldOf("input").forGetter(CompactingRecipe::input),
            ItemStackTemplate.CODEC.fieldOf("result").forGetter(CompactingRecipe::result),
            ExtraCodecs.POSITIVE_INT.optionalFieldOf("time", DEFAULT_TIME).forGetter(CompactingRecipe::time)
    ).apply(i, CompactingRecipe::new));
    public static final StreamCodec<RegistryFriendlyByteBuf, CompactingRecipe> STREAM_CODEC = StreamCodec.composite(
            ChemicalReactingRecipe.ItemInput.STREAM_CODEC, CompactingRecipe::input,
            ItemStackTemplate.STREAM_CODEC, CompactingRecipe::result,
            ByteBufCodecs.VAR_INT, CompactingRecipe::time,
            CompactingRecipe::new
    );

    @Override
    public boolean matches(SingleRecipeInput input, Level level) {
        // Only the ingredient test decides the match; the level is not consulted.
        return this.input.ingredient().test(input.item());
    }

    @Override
    public ItemStack assemble(SingleRecipeInput input) {
        // Builds a new stack from the template on each call and leaves the input untouched, so the
        // caller must consume the input.
        return result.create();
    }

    @Override
    public boolean isSpecial() {
        // Marked special and, with NOT_PLACEABLE below, given no ingredient placement, so the
        // recipe book does not lay out its input.
        return true;
    }

    @Override
    public boolean showNotification() {
        return false;
    }

    @Override
    public String group() {
        return "";
    }

    @Override
    public RecipeSerializer<CompactingRecipe> getSerializer() {
        return ModRecipes.COMPACTING_SERIALIZER.get();
    }

    @Override
    public RecipeType<CompactingRecipe> getType() {
        return ModRecipes.COMPACTING.get();
    }

    @Override
    public PlacementInfo placementInfo() {
        return PlacementInfo.NOT_PLACEABLE;
    }

    @Override
    public RecipeBookCategory recipeBookCategory() {
        return ModRecipes.MACHINE_CATEGORY.get();
    }
}
