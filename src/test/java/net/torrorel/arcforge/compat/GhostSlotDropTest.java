/*
 * Drives JEI's ghost-ingredient handler against a minimal GhostSlotScreen. The test checks that a
 * dragged ingredient is offered only the slots that accept it, and that accepting a target writes
 * into that slot. Filters records each drop in its set array, indexed by slot, so the test can
 * read back what the handler delivered. typed wraps a plain value as the ITypedIngredient that
 * getTargetsTyped takes.
 */
package net.torrorel.arcforge.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.gui.handlers.IGhostIngredientHandler;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.neoforge.NeoForgeTypes;
import mezz.jei.library.GuiHandlers;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.fml.loading.StandInHost;
import net.neoforged.neoforge.fluids.FluidStack;
import net.torrorel.arcforge.client.screen.GhostSlotScreen;
import org.junit.jupiter.api.Test;

/** Dragging an ingredient out of JEI onto a screen's ghost slots: items first, fluids where items are refused. */
class GhostSlotDropTest {
    /** Slot 0 takes iron ingots, slot 1 takes water. */
    private static final class Filters extends Screen implements GhostSlotScreen {
        /**
         * Holds an Item after an item drop and a Fluid after a fluid drop, so one array serves
         * both kinds; null means nothing has been dropped on that slot.
         */
        final Object[] set = new Object[2];

        Filters() {
            super(Component.empty());
        }

        @Override
        public int ghostSlotCount() {
            return 2;
        }

        @Override
        public Rect2i ghostSlotArea(int slot) {
            // Slots sit 18 pixels apart starting at x 10: slot 0 spans x 10 to 25 and slot 1 spans
            // x 28 to 43, both 16 pixels square at y 20.
            return new Rect2i(10 + 18 * slot, 20, 16, 16);
        }

        @Override
        public boolean acceptsGhostItem(int slot, ItemStack stack) {
            // Only slot 0 takes items, and only iron ingots.
            return slot == 0 && stack.is(Items.IRON_INGOT);
        }

        @Override
        public boolean acceptsGhostFluid(int slot, Fluid fluid) {
            return slot == 1 && fluid == Fluids.WATER;
        }

        @Override
        public void setGhostItem(int slot, ItemStack stack) {
            // Keeps the Item, not the stack, so the dropped stack's count is not recorded.
            set[slot] = stack.getItem();
        }

        @Override
        public void setGhostFluid(int slot, Fluid fluid) {
            set[slot] = fluid;
        }
    }

    /**
     * Builds the ingredient the handler receives from just a type and a value.
     */
    private static <T> ITypedIngredient<T> typed(IIngredientType<T> type, T value) {
        return new ITypedIngredient<>() {
            @Override
            public IIngredientType<T> getType() {
                return type;
            }

            @Override
            public T getIngredient() {
                return value;
            }
        };
    }

    @Test
    void dropsLandOnTheSlotsThatTakeThem() {
        StandInHost.boot(true);
        Filters screen = new Filters();
        // A null handler means JEI does not recognise this screen as a ghost-slot screen.
        IGhostIngredientHandler<Filters> handler = GuiHandlers.ghostHandler(screen);
        assertNotNull(handler, "JEI has no ghost handler for a ghost-slot screen");

        List<IGhostIngredientHandler.Target<ItemStack>> items =
                handler.getTargetsTyped(screen, typed(VanillaTypes.ITEM_STACK, new ItemStack(Items.IRON_INGOT)), true);
        // The iron ingot finds exactly slot 0's area, because slot 1 refuses every item.
        assertEquals(List.of(screen.ghostSlotArea(0)), items.stream().map(IGhostIngredientHandler.Target::getArea).toList());
        items.get(0).accept(new ItemStack(Items.IRON_INGOT));
        assertEquals(Items.IRON_INGOT, screen.set[0]);

        // Water has no item form here, so it can only reach slot 1 through the fluid check.
        List<IGhostIngredientHandler.Target<FluidStack>> fluids =
                handler.getTargetsTyped(screen, typed(NeoForgeTypes.FLUID_STACK, new FluidStack(Fluids.WATER, 1000)), true);
        assertEquals(List.of(screen.ghostSlotArea(1)), fluids.stream().map(IGhostIngredientHandler.Target::getArea).toList());
        fluids.get(0).accept(new FluidStack(Fluids.WATER, 1000));
        assertEquals(Fluids.WATER, screen.set[1]);

        // Stone matches neither filter, so it gets no target at all.
        assertTrue(handler.getTargetsTyped(screen, typed(VanillaTypes.ITEM_STACK, new ItemStack(Items.STONE)), true).isEmpty(),
                "Stone found a slot");
    }
}
