/*
 * Turns a JEI drag of an item or fluid into drop targets over a screen's ghost slots. For each
 * slot the screen reports, it checks the item, then the fluid, against that slot and builds a
 * target whose area is the slot's rectangle and whose accept writes the stack through the screen.
 */
package net.torrorel.arcforge.compat.jei;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.gui.handlers.IGhostIngredientHandler;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.neoforge.NeoForgeTypes;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.FluidStack;
import net.torrorel.arcforge.client.screen.GhostSlotScreen;

/**
 * Lets JEI drop items and fluids onto the ghost slots of a {@link GhostSlotScreen}.
 */
final class GhostSlotHandler<T extends Screen & GhostSlotScreen> implements IGhostIngredientHandler<T> {
    @Override
    public <I> List<Target<I>> getTargetsTyped(T gui, ITypedIngredient<I> ingredient, boolean doStart) {
        // Empty stacks count as absent, so an empty item or fluid yields no targets.
        Optional<ItemStack> item = ingredient.getIngredient(VanillaTypes.ITEM_STACK).filter(stack -> !stack.isEmpty());
        Optional<Fluid> fluid = ingredient.getIngredient(NeoForgeTypes.FLUID_STACK)
                .filter(stack -> !stack.isEmpty())
                .map(FluidStack::getFluid);
        List<Target<I>> targets = new ArrayList<>();
        for (int slot = 0; slot < gui.ghostSlotCount(); slot++) {
            // Copy of the loop counter, since the lambdas below need an effectively final index.
            int index = slot;
            Rect2i area = gui.ghostSlotArea(slot);
            // The item is tried first, and the fluid only when the item is absent or refused, so
            // each slot gets at most one target.
            if (item.isPresent() && gui.acceptsGhostItem(slot, item.get())) {
                targets.add(target(area, () -> gui.setGhostItem(index, item.get())));
            } else if (fluid.isPresent() && gui.acceptsGhostFluid(slot, fluid.get())) {
                targets.add(target(area, () -> gui.setGhostFluid(index, fluid.get())));
            }
        }
        return targets;
    }

    /**
     * Accept ignores the dropped ingredient and runs the setter, which already holds the captured
     * stack.
     */
    private static <I> Target<I> target(Rect2i area, Runnable set) {
        return new Target<>() {
            @Override
            public Rect2i getArea() {
                return area;
            }

            @Override
            public void accept(I ingredient) {
                set.run();
            }
        };
    }

    @Override
    public void onComplete() {
        // No resources to release.
    }
}
