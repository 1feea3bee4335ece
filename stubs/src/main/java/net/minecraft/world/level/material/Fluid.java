// Stand-in for Minecraft's Fluid: a kind of fluid, with its states and block form.
package net.minecraft.world.level.material;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.FluidType;

/** A kind of fluid. Its states are {@link FluidState}s; a source state holds a full block. */
public abstract class Fluid {
    private final FluidState defaultFluidState;

    protected Fluid() {
        this.defaultFluidState = createDefaultState();
    }

    /** The state made once at construction, returned by {@link #defaultFluidState()}. */
    protected FluidState createDefaultState() {
        return new FluidState(this, 0, false);
    }

    public final FluidState defaultFluidState() {
        return defaultFluidState;
    }

    /** The filled bucket of this fluid, or air. */
    public abstract Item getBucket();

    public boolean isSame(Fluid other) {
        return other == this;
    }

    public boolean is(TagKey<Fluid> tag) {
        return BuiltInRegistries.FLUID.wrapAsHolder(this).is(tag);
    }

    protected boolean isEmpty() {
        return false;
    }

    public abstract boolean isSource(FluidState state);

    public abstract int getAmount(FluidState state);

    public abstract BlockState createLegacyBlock(FluidState state);

    /** NeoForge: the type carrying this fluid's shared settings and name. */
    public abstract FluidType getFluidType();

    @Override
    public String toString() {
        return "Fluid{" + BuiltInRegistries.FLUID.getKey(this) + "}";
    }
}
