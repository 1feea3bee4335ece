package net.torrorel.arcforge.machine.control;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.fluids.FluidStack;

/** Whether a machine may run, and the running totals of what it has made and used; saved with the machine. */
public final class MachineControlState {
    private boolean enabled = true;
    private long operations;
    private long itemsProduced;
    private long itemsConsumed;
    private long fluidProduced;
    private long fluidConsumed;

    public boolean isEnabled() {
        return enabled;
    }

    /** Counts one finished operation that made {@code produced} from {@code itemsConsumed} items. */
    public void completed(ItemStack produced, int itemsConsumed) {
        completed(produced.isEmpty() ? List.of() : List.of(produced), List.of(), itemsConsumed, 0);
    }

    public void completed(List<ItemStack> items, List<FluidStack> fluids, long itemsConsumed, long fluidConsumed) {
        operations++;
        for (ItemStack stack : items) itemsProduced += stack.getCount();
        for (FluidStack stack : fluids) fluidProduced += stack.getAmount();
        this.itemsConsumed += itemsConsumed;
        this.fluidConsumed += fluidConsumed;
    }

    /** Counts fluid made outside any operation, such as pumped water. */
    public void producedFluid(long amount) {
        fluidProduced += amount;
    }

    public void save(ValueOutput output) {
        ValueOutput out = output.child("control");
        out.putBoolean("enabled", enabled);
        out.putLong("operations", operations);
        out.putLong("items_produced", itemsProduced);
        out.putLong("items_consumed", itemsConsumed);
        out.putLong("fluid_produced", fluidProduced);
        out.putLong("fluid_consumed", fluidConsumed);
    }

    public void load(ValueInput input) {
        ValueInput in = input.childOrEmpty("control");
        enabled = in.getBooleanOr("enabled", true);
        operations = in.getLongOr("operations", 0L);
        itemsProduced = in.getLongOr("items_produced", 0L);
        itemsConsumed = in.getLongOr("items_consumed", 0L);
        fluidProduced = in.getLongOr("fluid_produced", 0L);
        fluidConsumed = in.getLongOr("fluid_consumed", 0L);
    }
}
