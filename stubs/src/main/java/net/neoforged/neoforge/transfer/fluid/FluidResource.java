// Stand-in for NeoForge's FluidResource: a fluid with components, without an amount.
package net.neoforged.neoforge.transfer.fluid;

import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.transfer.Resource;
import org.jspecify.annotations.Nullable;

/** An immutable fluid kind: equal when fluid and components are. */
public final class FluidResource implements Resource, DataComponentGetter {
    public static final FluidResource EMPTY = new FluidResource(FluidStack.EMPTY);

    /** A 1 mB stack holding the fluid and components; never handed out. */
    private final FluidStack stack;

    private FluidResource(FluidStack stack) {
        this.stack = stack;
    }

    public static FluidResource of(Fluid fluid) {
        return fluid == Fluids.EMPTY ? EMPTY : new FluidResource(new FluidStack(fluid, 1));
    }

    public static FluidResource of(FluidStack stack) {
        return stack.isEmpty() ? EMPTY : new FluidResource(stack.copyWithAmount(1));
    }

    @Override
    public boolean isEmpty() {
        return stack.isEmpty();
    }

    public Fluid getFluid() {
        return stack.getFluid();
    }

    public boolean is(Fluid fluid) {
        return stack.is(fluid);
    }

    @Override
    public <T> @Nullable T get(DataComponentType<? extends T> type) {
        return stack.get(type);
    }

    public DataComponentPatch getComponentsPatch() {
        return stack.getComponentsPatch();
    }

    /** A new stack of {@code amount} mB of this resource. */
    public FluidStack toStack(int amount) {
        return stack.copyWithAmount(amount);
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof FluidResource other && FluidStack.isSameFluidSameComponents(stack, other.stack));
    }

    @Override
    public int hashCode() {
        return FluidStack.hashFluidAndComponents(stack);
    }

    @Override
    public String toString() {
        return isEmpty() ? "FluidResource.EMPTY" : "FluidResource[" + stack.getFluid() + stack.getComponentsPatch() + "]";
    }
}
