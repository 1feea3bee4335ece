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
import net.torrorel.arcforge.block.storage.StorageBlock;
import net.torrorel.arcforge.conduit.ConduitTier;
import net.torrorel.arcforge.menu.common.MachineMenuButtons;
import net.torrorel.arcforge.nuclear.Corrosion;
import net.torrorel.arcforge.registry.ModBlockEntityTypes;
import net.torrorel.arcforge.steam.Gases;
import net.torrorel.arcforge.transfer.fluid.FilteredFluidTank;

import org.jspecify.annotations.Nullable;

/**
 * A Pressurized Cylinder: one gas at a time. Corrosive gases (UF6) go in only once the cylinder is lined, and then one
 * assay at a time. The creative cylinder fills from any amount and never drains.
 */
public class PressurizedCylinderBlockEntity extends BlockEntity implements MachineMenuButtons.Clearable {
    private final FilteredFluidTank tank;
    private final ResourceHandler<FluidResource> handler;
    private boolean lined;

    public PressurizedCylinderBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntityTypes.PRESSURIZED_CYLINDER.get(), pos, state);
        StorageBlock block = state.getBlock() instanceof StorageBlock storage ? storage : null;
        this.tank = new FilteredFluidTank(capacity(block != null ? block.getTier() : ConduitTier.WROUGHT), this::accepts,
                this::setChanged);
        this.handler = block != null && block.isCreative() ? new CreativeFluidHandler(tank) : tank;
    }

    /** The capacity of a cylinder of a tier, in mB: 16,000 for Wrought, four times more each tier up. */
    private static int capacity(ConduitTier tier) {
        return 16_000 << 2 * tier.ordinal();
    }

    private boolean accepts(FluidResource resource) {
        return Gases.isGas(resource) && (lined || !Corrosion.isCorrosive(resource));
    }

    public ResourceHandler<FluidResource> getFluidHandler(@Nullable Direction side) {
        return handler;
    }

    public FilteredFluidTank getTank() {
        return tank;
    }

    public FluidStack getGas() {
        return tank.getFluid();
    }

    public boolean isLined() {
        return lined;
    }

    /** Lines the cylinder so that it may hold corrosive gases. */
    public void line() {
        lined = true;
        setChanged();
    }

    @Override
    public void clearContents() {
        tank.set(0, FluidResource.EMPTY, 0);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        tank.deserialize(input.childOrEmpty("tank"));
        lined = input.getBooleanOr("lined", false);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        tank.serialize(output.child("tank"));
        output.putBoolean("lined", lined);
    }
}
