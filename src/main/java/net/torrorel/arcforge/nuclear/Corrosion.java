package net.torrorel.arcforge.nuclear;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.transfer.fluid.FluidResource;

/**
 * Which fluids are corrosive: those in the {@code arcforge:corrosive_gases} fluid tag, so a modpack
 * can change the set through the tag.
 */
public final class Corrosion {

    /** The set of corrosive fluids. */
    public static final TagKey<Fluid> TAG = TagKey.create(Registries.FLUID,
            Identifier.fromNamespaceAndPath("arcforge", "corrosive_gases"));

    private Corrosion() {}

    /** Whether a fluid is a corrosive gas; true iff it's in the {@linkplain #TAG corrosive set}. */
    public static boolean isCorrosive(Fluid fluid) {
        // Tested on the default state, so the answer depends only on the fluid type, not on the
        // level or a flowing form.
        return fluid.defaultFluidState().is(TAG);
    }

    /** Whether the resource is corrosive; an empty resource is not. */
    public static boolean isCorrosive(FluidResource resource) {
        // The empty check comes first, so an empty resource's fluid never reaches the tag test.
        return !resource.isEmpty() && isCorrosive(resource.getFluid());
    }

    /** Whether the stack is a corrosive gas; an empty stack is not. */
    public static boolean isCorrosive(FluidStack stack) {
        return !stack.isEmpty() && isCorrosive(stack.getFluid());
    }
}
