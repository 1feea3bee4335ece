package net.torrorel.arcforge.blockentity.storage;

import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;
import net.torrorel.arcforge.transfer.fluid.FilteredFluidTank;

/**
 * The creative face of a tank: the first fluid it takes fills it, every insert of that fluid is taken whole, and
 * extracting never drains it. Another fluid is refused until the tank is cleared.
 */
final class CreativeFluidHandler implements ResourceHandler<FluidResource> {
    private final FilteredFluidTank tank;

    CreativeFluidHandler(FilteredFluidTank tank) {
        this.tank = tank;
    }

    @Override
    public int size() {
        return 1;
    }

    @Override
    public FluidResource getResource(int index) {
        return tank.getResource(0);
    }

    @Override
    public long getAmountAsLong(int index) {
        return tank.getAmount();
    }

    @Override
    public long getCapacityAsLong(int index, FluidResource resource) {
        return tank.getCapacity();
    }

    @Override
    public boolean isValid(int index, FluidResource resource) {
        return tank.isValid(0, resource);
    }

    @Override
    public int insert(int index, FluidResource resource, int amount, TransactionContext transaction) {
        FluidResource held = tank.getResource(0);
        if (index != 0 || amount <= 0 || !tank.isValid(0, resource) || !held.isEmpty() && !held.equals(resource)) {
            return 0;
        }
        if (held.isEmpty()) {
            tank.insert(0, resource, tank.getCapacity(), transaction);
        }
        return amount;
    }

    @Override
    public int extract(int index, FluidResource resource, int amount, TransactionContext transaction) {
        return index == 0 && amount > 0 && !resource.isEmpty() && resource.equals(tank.getResource(0)) ? amount : 0;
    }
}
