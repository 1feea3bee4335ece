// Stand-in for Minecraft's WaterFluid: vanilla water (source and flowing).
package net.minecraft.world.level.material;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.FluidType;

/** Water; its block is {@code Blocks.WATER}. */
public abstract class WaterFluid extends FlowingFluid {
    /**
     * NeoForge's water type also lets it extinguish fire, convert to source, carry boats and
     * hydrate; this stub's type sets only the name.
     */
    static final FluidType TYPE = new FluidType(FluidType.Properties.create().descriptionId("block.minecraft.water"));

    @Override
    public Fluid getFlowing() {
        return Fluids.FLOWING_WATER;
    }

    @Override
    public Fluid getSource() {
        return Fluids.WATER;
    }

    @Override
    public Item getBucket() {
        return Items.WATER_BUCKET;
    }

    @Override
    public BlockState createLegacyBlock(FluidState state) {
        return legacyBlockOf(Blocks.WATER, state);
    }

    @Override
    public FluidType getFluidType() {
        return TYPE;
    }

    /** Water's source form. */
    public static class Source extends WaterFluid {
        @Override
        public boolean isSource(FluidState state) {
            return true;
        }
    }

    /** Water's flowing form. */
    public static class Flowing extends WaterFluid {
        @Override
        public boolean isSource(FluidState state) {
            return false;
        }
    }
}
