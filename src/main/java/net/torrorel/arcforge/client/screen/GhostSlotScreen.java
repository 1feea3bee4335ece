package net.torrorel.arcforge.client.screen;

import net.minecraft.client.renderer.Rect2i;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluid;

/** A screen with ghost slots that items or fluids can be dragged onto from a recipe viewer. */
public interface GhostSlotScreen {
    int ghostSlotCount();

    /** The slot's area in screen coordinates. */
    Rect2i ghostSlotArea(int slot);

    boolean acceptsGhostItem(int slot, ItemStack stack);

    boolean acceptsGhostFluid(int slot, Fluid fluid);

    void setGhostItem(int slot, ItemStack stack);

    void setGhostFluid(int slot, Fluid fluid);
}
