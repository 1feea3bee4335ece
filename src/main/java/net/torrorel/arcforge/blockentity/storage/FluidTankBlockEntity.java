/*
 * An endless fluid source. A tank of Integer.MAX_VALUE mB that accepts any fluid is wrapped in
 * CreativeFluidHandler, which every side shares. clearContents empties the tank so that a new
 * fluid can be set by the next insert. Only the tank is saved.
 */
package net.torrorel.arcforge.blockentity.storage;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.torrorel.arcforge.menu.common.MachineMenuButtons;
import net.torrorel.arcforge.registry.ModBlockEntityTypes;
import net.torrorel.arcforge.transfer.fluid.FilteredFluidTank;

import org.jspecify.annotations.Nullable;

/** The Creative Fluid Tank: set to a fluid by its first insert, it gives that fluid without end. */
public class FluidTankBlockEntity extends BlockEntity implements MachineMenuButtons.Clearable {
    /**
     * Any fluid passes the filter; the wrapping handler decides what is accepted.
     */
    private final FilteredFluidTank tank = new FilteredFluidTank(Integer.MAX_VALUE, resource -> true, this::setChanged);
    private final ResourceHandler<FluidResource> handler = new CreativeFluidHandler(tank);

    public FluidTankBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntityTypes.FLUID_TANK.get(), pos, state);
    }

    /**
     * The same handler for every side, including a null side.
     */
    public ResourceHandler<FluidResource> getFluidHandler(@Nullable Direction side) {
        return handler;
    }

    public int getCapacity() {
        return tank.getCapacity();
    }

    public FluidStack getFluid() {
        return tank.getFluid();
    }

    @Override
    public void clearContents() {
        // Empties the slot with an amount of 0, so the next insert chooses the fluid again.
        tank.set(0, FluidResource.EMPTY, 0);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        tank.deserialize(input.childOrEmpty("tank"));
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        tank.serialize(output.child("tank"));
    }
}
