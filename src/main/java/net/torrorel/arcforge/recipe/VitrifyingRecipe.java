/*
 * Defines a vitrifying recipe that pairs a fluid input and a glass item input with a result item,
 * loaded through MAP_CODEC and synced through STREAM_CODEC. Callers check the two inputs
 * separately: matches checks the glass item and takes checks the fluid. After both pass, assemble
 * gives a stack from the result template.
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
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.torrorel.arcforge.registry.ModRecipes;

/**
 * Vitrifying recipe: a fluid input combined with a glass item input produces a
 * result item, taking {@link #time} ticks and {@link #energy} energy.
 *
 * <p>Matching checks only the glass item; {@link #takes} checks the fluid.
 */
public record VitrifyingRecipe(
        ChemicalReactingRecipe.FluidInput fluid,
        ChemicalReactingRecipe.ItemInput glass,
        ItemStackTemplate result,
        int time,
        int energy
) implements Recipe<SingleRecipeInput> {

    /**
     * These defaults for the time and energy fields apply only when recipe data leaves them out.
     */
    public static final int DEFAULT_TIME = 300;
    public static final int DEFAULT_ENERGY = 160;

    /**
     * fluid, glass and result are required; time and energy must each be positive when present.
     */
    public static final MapCodec<VitrifyingRecipe> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            ChemicalReactingRecipe.FluidInput.CODEC.fieldOf("fluid").forGetter(VitrifyingRecipe::fluid),
            ChemicalReactingRecipe.ItemInput.CODEC.fieldOf("glass").forGetter(VitrifyingRecipe::glass),
            ItemStackTemplate.CODEC.fieldOf("result").forGetter(VitrifyingRecipe::result),
            ExtraCodecs.POSITIVE_INT.optionalFieldOf("time", DEFAULT_TIME).forGetter(VitrifyingRecipe::time),
            ExtraCodecs.POSITIVE_INT.optionalFieldOf("energy", DEFAULT_ENERGY).forGetter(VitrifyingRecipe::energy)
    ).apply(i, VitrifyingRecipe::new));

    /**
     * Field order here sets the wire order and must follow the constructor's parameter order so
     * that VitrifyingRecipe::new receives each value in its right slot.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, VitrifyingRecipe> STREAM_CODEC = StreamCodec.composite(
            ChemicalReactingRecipe.FluidInput.STREAM_CODEC, VitrifyingRecipe::fluid,
            ChemicalReactingRecipe.ItemInput.STREAM_CODEC, VitrifyingRecipe::glass,
            ItemStackTemplate.STREAM_CODEC, VitrifyingRecipe::result,
            ByteBufCodecs.VAR_INT, VitrifyingRecipe::time,
            ByteBufCodecs.VAR_INT, VitrifyingRecipe::energy,
            VitrifyingRecipe::new);

    @Override
    public boolean matches(SingleRecipeInput input, Level level) {
        // Only the glass ingredient is tested. Nothing else in glass and nothing about the fluid
        // is consulted here, so callers must check the fluid separately.
        return glass.ingredient().test(input.item());
    }

    /** Whether this recipe accepts the supplied fluid. */
    public boolean takes(FluidResource resource) {
        // Empty resources are rejected before the lookup. Only membership of the fluid type is
        // checked and the amount is not considered, unlike the amount-aware FluidInput test used
        // by RefiningRecipe.matches.
        return !resource.isEmpty() && fluid.fluids().contains(resource.getFluid());
    }

    @Override
    public ItemStack assemble(SingleRecipeInput input) {
        // The input is ignored; the result depends only on the template.
        return result.create();
    }

    @Override public boolean isSpecial() { return true; }
    @Override public boolean showNotification() { return false; }
    @Override public String group() { return ""; }

    @Override public RecipeSerializer<VitrifyingRecipe> getSerializer() {
        return ModRecipes.VITRIFYING_SERIALIZER.get();
    }

    @Override public RecipeType<VitrifyingRecipe> getType() {
        return ModRecipes.VITRIFYING.get();
    }

    /** Not placeable in a crafting grid. */
    @Override public PlacementInfo placementInfo() { return PlacementInfo.NOT_PLACEABLE; }

    /** Shared machine-recipe category. */
    @Override public RecipeBookCategory recipeBookCategory() { return ModRecipes.MACHINE_CATEGORY.get(); }
}
