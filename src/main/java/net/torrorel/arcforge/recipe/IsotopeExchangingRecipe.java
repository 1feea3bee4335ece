/*
 * Defines a fluid-only machine recipe in which one to three fluid inputs give one fluid output
 * after a time. Input wraps the fluids a machine holds and reports no items. matches checks that
 * each listed input finds some held fluid, and takes lets a caller test a single fluid against the
 * inputs. The fluid output is read from output, since assemble gives an empty item stack. Both
 * codecs build the record through its canonical constructor in component order.
 */
package net.torrorel.arcforge.recipe;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.PlacementInfo;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeBookCategory;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.fluids.FluidStackTemplate;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.torrorel.arcforge.registry.ModRecipes;

/**
 * Isotope exchange: one to three fluid inputs turned into a single fluid output over a given time.
 */
public record IsotopeExchangingRecipe(List<ChemicalReactingRecipe.FluidInput> inputs, FluidStackTemplate output, int time) implements Recipe<IsotopeExchangingRecipe.Input> {
    /**
     * Applied when the data omits "time"; POSITIVE_INT rejects a time of zero or below in data,
     * while the network VAR_INT is not range-checked.
     */
    public static final int DEFAULT_TIME = 20;
    /* Between one and three fluid inputs. */
    public static final MapCodec<IsotopeExchangingRecipe> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            ChemicalReactingRecipe.FluidInput.CODEC.listOf(1, 3).fieldOf("inputs").forGetter(IsotopeExchangingRecipe::inputs),
            FluidStackTemplate.CODEC.fieldOf("output").forGetter(IsotopeExchangingRecipe::output),
            ExtraCodecs.POSITIVE_INT.optionalFieldOf("time", DEFAULT_TIME).forGetter(IsotopeExchangingRecipe::time)
    ).apply(i, IsotopeExchangingRecipe::new));
    /**
     * ByteBufCodecs.list(3) limits the network list to three entries, matching the upper bound of
     * the data codec.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, IsotopeExchangingRecipe> STREAM_CODEC = StreamCodec.composite(
            ChemicalReactingRecipe.FluidInput.STREAM_CODEC.apply(ByteBufCodecs.list(3)), IsotopeExchangingRecipe::inputs,
            FluidStackTemplate.STREAM_CODEC, IsotopeExchangingRecipe::output,
            ByteBufCodecs.VAR_INT, IsotopeExchangingRecipe::time,
            IsotopeExchangingRecipe::new
    );

    /** The fluids available to the recipe; it carries no items. */
    public record Input(List<FluidResource> fluids) implements RecipeInput {
        @Override
        public ItemStack getItem(int index) {
            // Returns an empty stack, and size below is zero, so anything walking item slots finds
            // none.
            return ItemStack.EMPTY;
        }

        @Override
        public int size() {
            return 0;
        }
    }

    /**
     * Every listed input is satisfied by some held fluid — NOT a count check.
     */
    @Override
    public boolean matches(Input input, Level level) {
        // Each wanted input is checked against the whole fluid list on its own, so one held fluid
        // may satisfy several inputs and extra held fluids are ignored. For inputs A and B, held
        // fluids A, B and C match, while held fluid A alone fails at B.
        for (ChemicalReactingRecipe.FluidInput wanted : this.inputs) {
            if (input.fluids().stream().noneMatch(wanted::test)) {
                return false;
            }
        }
        return true;
    }

    /** Whether any of this recipe's inputs accepts the given fluid. */
    public boolean takes(FluidResource fluid) {
        // False when no input's test accepts the fluid.
        return inputs.stream().anyMatch(input -> input.test(fluid));
    }

    @Override
    public ItemStack assemble(Input input) {
        // The output is a fluid, so no item is produced.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean isSpecial() {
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
    public RecipeSerializer<IsotopeExchangingRecipe> getSerializer() {
        return ModRecipes.ISOTOPE_EXCHANGING_SERIALIZER.get();
    }

    @Override
    public RecipeType<IsotopeExchangingRecipe> getType() {
        return ModRecipes.ISOTOPE_EXCHANGING.get();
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
