// Stand-in for Minecraft's LavaFluid: vanilla lava (source and flowing).
package net.minecraft.world.level.material;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.FluidType;

/** Lava; its block is {@code Blocks.LAVA}. */
public abstract class LavaFluid extends FlowingFluid {
    /**
     * NeoForge's lava type also sets light level, viscosity and temperature; this stub's type sets
     * only the name and density.
     */
    static final FluidType TYPE = new FluidType(FluidType.Properties.create().descriptionId("block.minecraft.lava").density(3000));

    @Override
    public Fluid getFlowing() {
        return Fluids.FLOWING_LAVA;
    }

    @Override
    public Fluid getSource() {
        return Fluids.LAVA;
    }

    @Override
    public Item getBucket() {
        return Items.LAVA_BUCKET;
    }

    @Override
    public BlockState createLegacyBlock(FluidState state) {
        return legacyBlockOf(Blocks.LAVA, state);
    }

    @Override
    public FluidType getFluidType() {
        return TYPE;
    }

    /** Lava's source form. */
    public static class Source extends LavaFluid {
        @Override
        public boolean isSource(FluidState state) {
            return true;
        }
    }

    /** Lava's flowing form. */
    public static class Flowing extends LavaFluid {
        @Override
        public boolean isSource(FluidState state) {
            return false;
        }
    }
}
