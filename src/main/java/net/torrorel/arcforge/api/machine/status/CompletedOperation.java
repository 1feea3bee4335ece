package net.torrorel.arcforge.api.machine.status;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.fluids.FluidStack;

/** What one operation of a machine consumed and produced, reported when it finishes. */
public record CompletedOperation(
    List<ItemStack> itemsProduced,
    List<FluidStack> fluidProduced,
    long itemsConsumed,
    long fluidConsumed
) {
    /**
     * Only the lists are copied, so later caller edits cannot change them; the stacks inside are
     * the same objects. A null list or element throws.
     */
    public CompletedOperation {
        itemsProduced = List.copyOf(itemsProduced);
        fluidProduced = List.copyOf(fluidProduced);
    }
}
