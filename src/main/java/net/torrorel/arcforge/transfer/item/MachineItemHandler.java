package net.torrorel.arcforge.transfer.item;

import java.util.List;
import java.util.Set;

import net.neoforged.neoforge.transfer.item.ItemResource;
import net.torrorel.arcforge.upgrade.UpgradeType;

/**
 * A machine's slots: its own machine slots first, then one slot for each upgrade kind it takes, in
 * {@link UpgradeType} order. An upgrade slot holds only its upgrade, up to {@link UpgradeType#MAX}.
 */
public class MachineItemHandler extends FilteredItemHandler {
    private final int machineSlots;
    private final List<UpgradeType> upgrades;

    public MachineItemHandler(int machineSlots, SlotFilter filter, Set<UpgradeType> upgrades, Runnable changed) {
        this(machineSlots, filter, List.copyOf(sorted(upgrades)), changed);
    }

    private MachineItemHandler(int machineSlots, SlotFilter filter, List<UpgradeType> upgrades, Runnable changed) {
        super(machineSlots + upgrades.size(), (slot, resource) -> slot < machineSlots
                ? filter.test(slot, resource)
                : resource.is(upgrades.get(slot - machineSlots).item()), changed);
        this.machineSlots = machineSlots;
        this.upgrades = upgrades;
    }

    private static List<UpgradeType> sorted(Set<UpgradeType> upgrades) {
        return upgrades.stream().sorted().toList();
    }

    public int machineSlots() {
        return machineSlots;
    }

    /** The slot of an upgrade kind, or -1 when the machine takes none. */
    public int upgradeSlot(UpgradeType type) {
        int index = upgrades.indexOf(type);
        return index < 0 ? -1 : machineSlots + index;
    }

    /** How many upgrades of a kind are installed. */
    public int upgrades(UpgradeType type) {
        int slot = upgradeSlot(type);
        return slot < 0 ? 0 : Math.min(UpgradeType.MAX, getAmountAsInt(slot));
    }

    @Override
    protected int getCapacity(int index, ItemResource resource) {
        return index >= machineSlots ? UpgradeType.MAX : super.getCapacity(index, resource);
    }
}
