// Stand-in for NeoForge's SimpleFluidContent: an immutable fluid stack, fit for a data component.
package net.neoforged.neoforge.fluids;

import com.mojang.serialization.Codec;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

/** An immutable snapshot of a {@link FluidStack}, with value equality. */
public final class SimpleFluidContent {
    public static final SimpleFluidContent EMPTY = new SimpleFluidContent(FluidStack.EMPTY);
    public static final Codec<SimpleFluidContent> CODEC = FluidStack.OPTIONAL_CODEC.xmap(SimpleFluidContent::new, c -> c.fluidStack);
    public static final StreamCodec<RegistryFriendlyByteBuf, SimpleFluidContent> STREAM_CODEC =
            FluidStack.OPTIONAL_STREAM_CODEC.map(SimpleFluidContent::new, c -> c.fluidStack);

    private final FluidStack fluidStack;

    private SimpleFluidContent(FluidStack fluidStack) {
        this.fluidStack = fluidStack;
    }

    public static SimpleFluidContent copyOf(FluidStack stack) {
        return stack.isEmpty() ? EMPTY : new SimpleFluidContent(stack.copy());
    }

    /** A mutable copy of the content. */
    public FluidStack copy() {
        return fluidStack.copy();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SimpleFluidContent other && FluidStack.matches(fluidStack, other.fluidStack);
    }

    @Override
    public int hashCode() {
        return FluidStack.hashFluidAndComponents(fluidStack) * 31 + fluidStack.getAmount();
    }

    @Override
    public String toString() {
        return "SimpleFluidContent[" + fluidStack + "]";
    }
}
