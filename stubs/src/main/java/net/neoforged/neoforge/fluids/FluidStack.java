// Stand-in for NeoForge's FluidStack: a fluid, an amount in mB and the stack's data components.
package net.neoforged.neoforge.fluids;

import java.util.Objects;

import com.mojang.serialization.Codec;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.PatchedDataComponentMap;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidType;
import org.jspecify.annotations.Nullable;

/** A mutable fluid stack; fluids have no default components, so all components are the stack's own. */
public final class FluidStack implements DataComponentGetter {
    public static final FluidStack EMPTY = new FluidStack();

    public static final Codec<FluidStack> CODEC = FluidStackCodecs.codec();
    public static final Codec<FluidStack> OPTIONAL_CODEC = FluidStackCodecs.optionalCodec(CODEC);
    public static final StreamCodec<RegistryFriendlyByteBuf, FluidStack> OPTIONAL_STREAM_CODEC = FluidStackCodecs.optionalStreamCodec();
    public static final StreamCodec<RegistryFriendlyByteBuf, FluidStack> STREAM_CODEC = FluidStackCodecs.streamCodec(OPTIONAL_STREAM_CODEC);

    private final @Nullable Fluid fluid;
    private final PatchedDataComponentMap components;
    private int amount;

    private FluidStack() {
        this.fluid = null;
        this.components = new PatchedDataComponentMap(DataComponentMap.EMPTY);
    }

    public FluidStack(Fluid fluid, int amount) {
        this(fluid, amount, new PatchedDataComponentMap(DataComponentMap.EMPTY));
    }

    public FluidStack(Holder<Fluid> fluid, int amount, DataComponentPatch patch) {
        this(fluid.value(), amount);
        components.applyPatch(patch);
    }

    private FluidStack(Fluid fluid, int amount, PatchedDataComponentMap components) {
        this.fluid = fluid;
        this.amount = amount;
        this.components = components;
    }

    public boolean isEmpty() {
        return fluid == null || fluid == Fluids.EMPTY || amount <= 0;
    }

    public Fluid getFluid() {
        return isEmpty() ? Fluids.EMPTY : fluid;
    }

    public Holder<Fluid> getFluidHolder() {
        return BuiltInRegistries.FLUID.wrapAsHolder(getFluid());
    }

    public FluidType getFluidType() {
        return getFluid().getFluidType();
    }

    public int getAmount() {
        return isEmpty() ? 0 : amount;
    }

    /**
     * NeoForge throws IllegalStateException when the shared EMPTY stack is changed this way, but
     * this stub sets the amount with no check; EMPTY still reads as empty here because its fluid
     * is null.
     */
    public void setAmount(int amount) {
        this.amount = amount;
    }

    public FluidStack copy() {
        return isEmpty() ? EMPTY : new FluidStack(fluid, amount, components.copy());
    }

    public FluidStack copyWithAmount(int amount) {
        if (isEmpty()) {
            return EMPTY;
        }
        FluidStack copy = copy();
        copy.setAmount(amount);
        return copy;
    }

    public boolean is(Fluid fluid) {
        return getFluid() == fluid;
    }

    public boolean is(TagKey<Fluid> tag) {
        return getFluidHolder().is(tag);
    }

    @Override
    public <T> @Nullable T get(DataComponentType<? extends T> type) {
        return components.get(type);
    }

    public <T> @Nullable T set(DataComponentType<T> type, @Nullable T value) {
        return components.set(type, value);
    }

    public <T> @Nullable T remove(DataComponentType<? extends T> type) {
        return components.remove(type);
    }

    public DataComponentPatch getComponentsPatch() {
        return components.asPatch();
    }

    public void applyComponents(DataComponentPatch patch) {
        components.applyPatch(patch);
    }

    public Component getHoverName() {
        return getFluidType().getDescription();
    }

    public static boolean isSameFluidSameComponents(FluidStack a, FluidStack b) {
        if (a.isEmpty() || b.isEmpty()) {
            return a.isEmpty() && b.isEmpty();
        }
        return a.getFluid() == b.getFluid() && a.getComponentsPatch().equals(b.getComponentsPatch());
    }

    public static boolean matches(FluidStack a, FluidStack b) {
        return a == b || (a.getAmount() == b.getAmount() && isSameFluidSameComponents(a, b));
    }

    public static int hashFluidAndComponents(FluidStack stack) {
        return stack.isEmpty() ? 0 : Objects.hash(stack.getFluid(), stack.getComponentsPatch());
    }

    @Override
    public String toString() {
        return getAmount() + " " + BuiltInRegistries.FLUID.getKey(getFluid());
    }
}
