// Stand-in for Minecraft's EmptyFluid: the absence of fluid.
package net.minecraft.world.level.material;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.FluidType;

/** No fluid: its state is empty and its block form is air. */
public class EmptyFluid extends Fluid {
    private static final FluidType TYPE = new FluidType(FluidType.Properties.create().descriptionId("block.minecraft.air"));

    @Override
    public Item getBucket() {
        return Items.AIR;
    }

    @Override
    protected boolean isEmpty() {
        return true;
    }

    @Override
    public boolean isSource(FluidState state) {
        return false;
    }

    @Override
    public int getAmount(FluidState state) {
        return 0;
    }

    @Override
    public BlockState createLegacyBlock(FluidState state) {
        return Blocks.AIR.defaultBlockState();
    }

    @Override
    public FluidType getFluidType() {
        return TYPE;
    }
}
