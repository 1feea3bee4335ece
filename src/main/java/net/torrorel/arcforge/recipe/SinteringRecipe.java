/*
 * Defines a one-item-in, one-item-out sintering recipe that recipe data loads through MAP_CODEC
 * and the network syncs through STREAM_CODEC. matches tests the input item against the ingredient,
 * and assemble builds the result from the template and passes it, with the input stack, to
 * Enrichment.carry.
 */
package net.torrorel.arcforge.recipe;

import com.mojang.serialization.Codec;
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
import net.torrorel.arcforge.nuclear.Enrichment;
import net.torrorel.arcforge.registry.ModRecipes;

/**
 * Sintering recipe: turns a single input item into a result item.
 *
 * <p>The assembled result carries the input's enrichment data over via
 * {@link Enrichment#carry}.
 */
public record SinteringRecipe(
        Ingredient ingredient,
        ItemStackTemplate result,
        int time,
        float experience
) implements Recipe<SingleRecipeInput> {

    /**
     * MAP_CODEC applies this when time is left out.
     */
    public static final int DEFAULT_TIME = 200;

    /**
     * ingredient and result are required. time must be positive when given, and experience
     * defaults to 0.1 with no range check, so negative values load.
     */
    public static final MapCodec<SinteringRecipe> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Ingredient.CODEC.fieldOf("ingredient").forGetter(SinteringRecipe::ingredient),
            ItemStackTemplate.CODEC.fieldOf("result").forGetter(SinteringRecipe::result),
            ExtraCodecs.POSITIVE_INT.optionalFieldOf("time", DEFAULT_TIME).forGetter(SinteringRecipe::time),
            Codec.FLOAT.optionalFieldOf("experience", 0.1f).forGetter(SinteringRecipe::experience)
    ).apply(i, SinteringRecipe::new));

    /**
     * composite writes the fields in the listed order and calls the canonical constructor with
     * them in that same order, which must match the record's component order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SinteringRecipe> STREAM_CODEC = StreamCodec.composite(
            Ingredient.CONTENTS_STREAM_CODEC, SinteringRecipe::ingredient,
            ItemStackTemplate.STREAM_CODEC, SinteringRecipe::result,
            ByteBufCodecs.VAR_INT, SinteringRecipe::time,
            ByteBufCodecs.FLOAT, SinteringRecipe::experience,
            SinteringRecipe::new);

    @Override
    public boolean matches(SingleRecipeInput input, Level level) {
        // The Ingredient tests the item type only; the input count plays no part.
        return ingredient.test(input.item());
    }

    @Override
    public ItemStack assemble(SingleRecipeInput input) {
        // The input stack is the source and a freshly created result stack is the target, so the
        // output depends on the input's data as well as on the template.
        return Enrichment.carry(input.item(), result.create());
    }

    @Override public boolean isSpecial() { return true; }
    @Override public boolean showNotification() { return false; }
    @Override public String group() { return ""; }

    @Override public RecipeSerializer<SinteringRecipe> getSerializer() {
        return ModRecipes.SINTERING_SERIALIZER.get();
    }

    @Override public RecipeType<SinteringRecipe> getType() {
        return ModRecipes.SINTERING.get();
    }

    /** Not placeable in a crafting grid. */
    @Override public PlacementInfo placementInfo() { return PlacementInfo.NOT_PLACEABLE; }

    /** Shared machine-recipe category. */
    @Override public RecipeBookCategory recipeBookCategory() { return ModRecipes.MACHINE_CATEGORY.get(); }
}
