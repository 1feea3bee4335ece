package net.torrorel.arcforge.machine.control;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.fluids.FluidStack;
import net.torrorel.arcforge.api.machine.MachineControl;
import net.torrorel.arcforge.api.machine.status.CompletedOperation;
import net.torrorel.arcforge.api.machine.status.MachineListener;
import net.torrorel.arcforge.api.machine.status.MachineStatistics;
import net.torrorel.arcforge.machine.MachineStatus;

/**
 * Whether a machine may run, and the running totals of what it has made and used and of its ticks; saved with the
 * machine. Tells the listeners added through the machine-control API of each completed operation, status change and
 * fault.
 */
public final class MachineControlState implements MachineStatistics {
    /** Each listener with the control it was added through, which it is told of. */
    private final Map<MachineListener, MachineControl> listeners = new LinkedHashMap<>();
    private MachineStatus status = MachineStatus.IDLE;
    private boolean enabled = true;
    private long operations;
    private long itemsProduced;
    private long itemsConsumed;
    private long fluidProduced;
    private long fluidConsumed;
    private long uptimeTicks;
    private long loadedTicks;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** The machine's status at its last tick. */
    public MachineStatus status() {
        return status;
    }

    public void addListener(MachineControl control, MachineListener listener) {
        listeners.put(listener, control);
    }

    public void removeListener(MachineListener listener) {
        listeners.remove(listener);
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
        CompletedOperation operation = new CompletedOperation(items, fluids, itemsConsumed, fluidConsumed);
        listeners.forEach((listener, control) -> listener.onOperationCompleted(control, operation));
    }

    /** Counts fluid made outside any operation, such as pumped water. */
    public void producedFluid(long amount) {
        fluidProduced += amount;
    }

    /**
     * Counts one tick of the machine, which left it at {@code current}: the listeners are told when its API status
     * changed, and of each new status that is a fault.
     */
    public void tick(MachineStatus current) {
        loadedTicks++;
        var now = StatusMapping.toApi(current);
        if (now == net.torrorel.arcforge.api.machine.status.MachineStatus.RUNNING) {
            uptimeTicks++;
        }
        if (current == status) {
            return;
        }
        var before = StatusMapping.toApi(status);
        status = current;
        listeners.forEach((listener, control) -> {
            if (now != before) {
                listener.onStatusChanged(control, before, now);
            }
            if (now == net.torrorel.arcforge.api.machine.status.MachineStatus.FAULT) {
                listener.onFault(control, current.getDescription());
            }
        });
    }

    @Override
    public long operationsCompleted() {
        return operations;
    }

    @Override
    public long itemsProduced() {
        return itemsProduced;
    }

    @Override
    public long itemsConsumed() {
        return itemsConsumed;
    }

    @Override
    public long fluidProduced() {
        return fluidProduced;
    }

    @Override
    public long fluidConsumed() {
        return fluidConsumed;
    }

    @Override
    public long uptimeTicks() {
        return uptimeTicks;
    }

    @Override
    public long loadedTicks() {
        return loadedTicks;
    }

    /** Operations per minute (1200 ticks) of the time the machine was loaded. */
    @Override
    public double operationsPerMinute() {
        return loadedTicks == 0 ? 0 : operations * 1200.0 / loadedTicks;
    }

    public void save(ValueOutput output) {
        ValueOutput out = output.child("control");
        out.putBoolean("enabled", enabled);
        out.putLong("operations", operations);
        out.putLong("items_produced", itemsProduced);
        out.putLong("items_consumed", itemsConsumed);
        out.putLong("fluid_produced", fluidProduced);
        out.putLong("fluid_consumed", fluidConsumed);
        out.putLong("uptime_ticks", uptimeTicks);
        out.putLong("loaded_ticks", loadedTicks);
    }

    public void load(ValueInput input) {
        ValueInput in = input.childOrEmpty("control");
        enabled = in.getBooleanOr("enabled", true);
        operations = in.getLongOr("operations", 0L);
        itemsProduced = in.getLongOr("items_produced", 0L);
        itemsConsumed = in.getLongOr("items_consumed", 0L);
        fluidProduced = in.getLongOr("fluid_produced", 0L);
        fluidConsumed = in.getLongOr("fluid_consumed", 0L);
        uptimeTicks = in.getLongOr("uptime_ticks", 0L);
        loadedTicks = in.getLongOr("loaded_ticks", 0L);
    }
}
