package net.torrorel.arcforge.blockentity.nuclear;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.torrorel.arcforge.config.ArcforgeConfig;
import net.torrorel.arcforge.machine.interaction.FluidInteractable;
import net.torrorel.arcforge.registry.ModBlockEntityTypes;
import net.torrorel.arcforge.transfer.AutomationResourceHandler;
import net.torrorel.arcforge.transfer.fluid.FilteredFluidTank;

/**
 * Holds emergency-cooling water.
 * <p>
 * It is filled from outside and hands its water out through
 * {@link #discharge(int)} at a capped rate.
 */
public class EccsAccumulatorBlockEntity extends NuclearBlockEntity implements FluidInteractable {

    /**
     * Only water is accepted, and every change to the tank marks the entity dirty.
     */
    private final FilteredFluidTank tank = new FilteredFluidTank(
        ArcforgeConfig.ECCS_ACCUMULATOR_CAPACITY.getAsInt(),
        resource -> resource.is(Fluids.WATER),
        this::setChanged);

    /**
     * Automation may insert through this wrapper but never extract. Water leaves only through
     * discharge.
     */
    private final ResourceHandler<FluidResource> input = new AutomationResourceHandler<>(
        tank, index -> true, index -> false);

    public EccsAccumulatorBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntityTypes.ECCS_ACCUMULATOR.get(), pos, state);
    }

    public FilteredFluidTank getTank() {
        return tank;
    }

    public ResourceHandler<FluidResource> getFluidHandler() {
        return input;
    }

    /**
     * Discharges up to {@code max} millibuckets for an ECCS injection and returns
     * how much it actually gave.
     */
    public int discharge(int max) {
        // Takes the smallest of the request, the stored amount and the configured rate. For
        // example, a request of 500 with 300 stored and a rate of 200 gives 200.
        int out = Math.min(max, Math.min(tank.getAmount(),
            ArcforgeConfig.ECCS_ACCUMULATOR_RATE.getAsInt()));
        if (out > 0) {
            int left = tank.getAmount() - out;
            // Once the tank is emptied the resource goes back to EMPTY, so an empty tank holds no
            // fluid type.
            tank.set(0, left > 0 ? tank.getResource(0) : FluidResource.EMPTY, left);
        }
        return out;
    }

    // Interaction can fill the tank but not drain it.
    @Override
    public ResourceHandler<FluidResource> getInteractionFluidHandler() {
        return input;
    }

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        tank.deserialize(in.childOrEmpty("tank"));
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        tank.serialize(out.child("tank"));
    }
}
