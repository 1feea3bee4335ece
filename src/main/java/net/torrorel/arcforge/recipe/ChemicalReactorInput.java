package net.torrorel.arcforge.recipe;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeInput;
import net.neoforged.neoforge.transfer.fluid.FluidResource;

/** What a chemical reactor holds: up to two items and three fluids with their amounts. */
public record ChemicalReactorInput(ItemStack item, ItemStack secondItem, FluidResource fluid, int amount,
        FluidResource secondFluid, int secondAmount, FluidResource thirdFluid, int thirdAmount) implements RecipeInput {

    public ChemicalReactorInput(ItemStack item, FluidResource fluid, int amount, FluidResource secondFluid,
            int secondAmount) {
        this(item, ItemStack.EMPTY, fluid, amount, secondFluid, secondAmount, FluidResource.EMPTY, 0);
    }

    @Override
    public ItemStack getItem(int index) {
        return index == 0 ? item : index == 1 ? secondItem : ItemStack.EMPTY;
    }

    @Override
    public int size() {
        return 2;
    }

    /** The fluids held, paired with their amounts, empty ones left out. */
    List<Held> fluids() {
        return List.of(new Held(fluid, amount), new Held(secondFluid, secondAmount), new Held(thirdFluid, thirdAmount))
                .stream().filter(held -> !held.fluid().isEmpty() && held.amount() > 0).toList();
    }

    record Held(FluidResource fluid, int amount) {
    }
}
