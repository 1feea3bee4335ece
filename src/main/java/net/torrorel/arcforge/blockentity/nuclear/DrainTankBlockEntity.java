/*
 * Stores drained fuel salt and reports a small fraction of its radiation. fill adds salt directly
 * up to capacity, automation reaches the tank only through the output wrapper, and the radiation
 * rate is worked out from the current salt stack times SHIELDING.
 */
package net.torrorel.arcforge.blockentity.nuclear;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.torrorel.arcforge.nuclear.RadiationField;
import net.torrorel.arcforge.nuclear.RadiationSource;
import net.torrorel.arcforge.registry.ModBlockEntityTypes;
import net.torrorel.arcforge.registry.ModFluids;
import net.torrorel.arcforge.transfer.AutomationResourceHandler;
import net.torrorel.arcforge.transfer.fluid.FilteredFluidTank;

/**
 * A tank for drained fuel salt. The stored salt remains a radiation source, only weakly shielded.
 */
public class DrainTankBlockEntity extends NuclearBlockEntity implements RadiationSource {
    public static final int CAPACITY = 1_000_000;
    /** Fraction of the stored salt's radiation that escapes the tank. */
    public static final double SHIELDING = 0.002d;

    private final FilteredFluidTank tank;
    private final ResourceHandler<FluidResource> output;

    public DrainTankBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntityTypes.DRAIN_TANK.get(), pos, state);
        this.tank = new FilteredFluidTank(CAPACITY, resource -> resource.is(ModFluids.FUEL_SALT.get()), this::setChanged);
        // Predicates false then true; getFluidHandler hands out this wrapper, never the tank
        // itself.
        this.output = new AutomationResourceHandler<>(tank, slot -> false, slot -> true);
    }

    public FilteredFluidTank getTank() {
        return tank;
    }

    public ResourceHandler<FluidResource> getFluidHandler() {
        return output;
    }

    /** Adds fuel salt up to the free space; returns the amount taken. */
    public int fill(int amount) {
        // Example: 500 requested with 300 free moves and returns 300; a full tank moves nothing.
        int moved = Math.min(amount, tank.getSpace());
        if (moved > 0) {
            // The salt type is written together with the amount, so a tank that started empty gets
            // the right fluid.
            tank.set(0, FluidResource.of(ModFluids.FUEL_SALT.get()), tank.getAmount() + moved);
        }
        return moved;
    }

    @Override
    public double radiationRate() {
        // Example: if the whole stack rates 5000, the tank reports 5000 × 0.002 = 10; an empty
        // tank reports 0 without calling RadiationField.
        return tank.getAmount() > 0
                ? RadiationField.rate(tank.getResource(0).toStack(tank.getAmount())) * SHIELDING
                : 0d;
    }

    @Override
    public Vec3 radiationCentre() {
        return Vec3.atCenterOf(worldPosition);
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
