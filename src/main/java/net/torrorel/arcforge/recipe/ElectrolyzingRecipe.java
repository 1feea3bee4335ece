/*
 * Describes an electrolyzer recipe as data. It holds a FluidInput, shared with the chemical
 * reactor recipe, that names the feed fluids and their minimum amount, plus a primary fluid
 * product and an optional secondary one. matches checks the held fluid and its amount against that
 * input. assemble gives no item, so whatever runs the recipe reads the products from primary and
 * secondary.
 */
package net.torrorel.arcforge.recipe;

import java.util.Optional;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.PlacementInfo;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeBookCategory;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.fluids.FluidStackTemplate;
import net.torrorel.arcforge.registry.ModRecipes;

/** Splits a fluid by electrolysis into a primary fluid and, optionally, a second one. */
public record ElectrolyzingRecipe(ChemicalReactingRecipe.FluidInput input, FluidStackTemplate primary,
        Optional<FluidStackTemplate> secondary) implements Recipe<RefiningRecipe.Input> {
    /**
     * "input" uses the {fluid, amount} form, where fluid may be a single id or a list. "primary"
     * is required, and a missing "secondary" decodes as empty.
     */
    public static final MapCodec<ElectrolyzingRecipe> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            ChemicalReactingRecipe.FluidInput.CODEC.fieldOf("input").forGetter(ElectrolyzingRecipe::input),
            FluidStackTemplate.CODEC.fieldOf("primary").forGetter(ElectrolyzingRecipe::primary),
            FluidStackTemplate.CODEC.optionalFieldOf("secondary").forGetter(ElectrolyzingRecipe::secondary)
    ).apply(i, ElectrolyzingRecipe::new));
    /**
     * The secondary product goes as a presence flag followed by the fluid when there is one.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ElectrolyzingRecipe> STREAM_CODEC = StreamCodec.composite(
            ChemicalReactingRecipe.FluidInput.STREAM_CODEC, ElectrolyzingRecipe::input,
            FluidStackTemplate.STREAM_CODEC, ElectrolyzingRecipe::primary,
            ByteBufCodecs.optional(FluidStackTemplate.STREAM_CODEC), ElectrolyzingRecipe::secondary,
            ElectrolyzingRecipe::new);

    @Override
    public boolean matches(RefiningRecipe.Input input, Level level) {
        // For example, with an input of 1000 mB water, holding 1000 or more matches, 999 does not,
        // and an empty fluid never matches.
        return this.input.test(input.fluid(), input.amount());
    }

    /**
     * No item is made, because both products are fluids.
     */
    @Override public ItemStack assemble(RefiningRecipe.Input input) { return ItemStack.EMPTY; }
    @Override public boolean isSpecial() { return true; }
    @Override public boolean showNotification() { return false; }
    /**
     * NOT_PLACEABLE keeps the recipe book from placing anything, and the recipe is listed in the
     * machine category.
     */
    @Override public RecipeSerializer<ElectrolyzingRecipe> getSerializer() { return ModRecipes.ELECTROLYZING_SERIALIZER.get(); }
    @Override public RecipeType<ElectrolyzingRecipe> getType() { return ModRecipes.ELECTROLYZING.get(); }
    @Override public PlacementInfo placementInfo() { return PlacementInfo.NOT_PLACEABLE; }
    @Override public RecipeBookCategory recipeBookCategory() { return ModRecipes.MACHINE_CATEGORY.get(); }
}
