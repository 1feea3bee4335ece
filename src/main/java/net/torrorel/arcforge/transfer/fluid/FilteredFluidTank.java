/*
 * A one-slot fluid handler that keeps its capacity in its own field, so the size can change after
 * construction. The filter decides validity, the capacity override makes the parent's limits
 * follow the field, and every content change runs the callback.
 */
package net.torrorel.arcforge.transfer.fluid;

import java.util.function.Predicate;

import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.fluid.FluidStacksResourceHandler;

/** One fluid tank that accepts only the fluids its filter passes, and reports each change. */
public class FilteredFluidTank extends FluidStacksResourceHandler {
    private final Predicate<FluidResource> filter;
    private final Runnable changed;
    private int tankCapacity;

    public FilteredFluidTank(int capacity, Predicate<FluidResource> filter, Runnable changed) {
        // One slot; the parent's capacity checks go through the getCapacity override below, which
        // reads tankCapacity.
        super(1, capacity);
        this.tankCapacity = capacity;
        this.filter = filter;
        this.changed = changed;
    }

    @Override
    public boolean isValid(int index, FluidResource resource) {
        // The index is ignored, since the handler has only slot 0.
        return filter.test(resource);
    }

    @Override
    protected int getCapacity(int index, FluidResource resource) {
        return tankCapacity;
    }

    @Override
    protected void onContentsChanged(int index, FluidStack previousContents) {
        changed.run();
    }

    public int getAmount() {
        return getAmountAsInt(0);
    }

    public int getCapacity() {
        return tankCapacity;
    }

    /** Room left in the tank. */
    public int getSpace() {
        // Capacity 4000 holding 2500 gives 1500; the floor keeps the result from going negative.
        return Math.max(0, tankCapacity - getAmount());
    }

    public FluidStack getFluid() {
        return getStack(0);
    }

    /** Resizes the tank; contents above the new size are lost. */
    public void setCapacity(int capacity) {
        tankCapacity = capacity;
        // The field is set first so the override reports the new size; cutting 8000 to 4000 while
        // holding 6000 leaves 4000 of the same fluid.
        if (getAmount() > capacity) set(0, getResource(0), capacity);
    }
}
