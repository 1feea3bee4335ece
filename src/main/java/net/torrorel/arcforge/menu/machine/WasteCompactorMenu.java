/*
 * Exposes the waste compactor's three machine slots and eight synced integers to its screen. The
 * buffer constructor reads the block position on the client and passes local containers to the
 * main constructor, which the server calls with the block entity's own handler and data. Input,
 * drum and output are added in that order before finish(inventory), so getSlotFor can index the
 * slot list by machine slot number. Energy and progress getters read synced entries through
 * MachineMenu.value.
 */
package net.torrorel.arcforge.menu.machine;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.Slot;
import net.torrorel.arcforge.blockentity.machine.WasteCompactorBlockEntity;
import net.torrorel.arcforge.menu.data.WideIntContainerData;
import net.torrorel.arcforge.registry.ModBlocks;
import net.torrorel.arcforge.registry.ModMenuTypes;
import net.torrorel.arcforge.transfer.item.MachineItemHandler;

/**
 * Menu for the {@link net.torrorel.arcforge.blockentity.machine.WasteCompactorBlockEntity}: the input, drum and
 * output slots, plus the energy and progress readouts.
 */
public class WasteCompactorMenu extends MachineMenu {

    /**
     * Eight synced entries, DATA_VALUES being the count. With no fluid entries, status, redstone
     * mode and side config sit at 5 to 7 rather than 8 to 10 as in the vitrification plant.
     */
    public static final int DATA_ENERGY = 0;
    public static final int DATA_ENERGY_CAPACITY = 1;
    public static final int DATA_PROGRESS = 2;
    public static final int DATA_TOTAL = 3;
    public static final int DATA_USAGE = 4;
    public static final int DATA_STATUS = 5;
    public static final int DATA_REDSTONE_MODE = 6;
    public static final int DATA_SIDE_CONFIG = 7;
    public static final int DATA_VALUES = 8;

    /**
     * Input and drum share a column 20 pixels apart (y 25 and 45), with the output to their right.
     */
    public static final int INPUT_X = 56;
    public static final int INPUT_Y = 25;
    public static final int DRUM_X = 56;
    public static final int DRUM_Y = 45;
    public static final int OUTPUT_X = 116;
    public static final int OUTPUT_Y = 35;

    /** Client-side constructor, reading the block position from the extra data. */
    public WasteCompactorMenu(int containerId, Inventory inventory, RegistryFriendlyByteBuf extraData) {
        // Reads the block position, then supplies a local item handler and an 8-entry data buffer
        // that server sync fills.
        this(containerId, inventory, extraData.readBlockPos(),
                WasteCompactorBlockEntity.clientItems(), WideIntContainerData.client(DATA_VALUES));
    }

    /** Server-side constructor. */
    public WasteCompactorMenu(int containerId, Inventory inventory, BlockPos pos, MachineItemHandler items,
                              ContainerData data) {
        super(ModMenuTypes.WASTE_COMPACTOR.get(), containerId, inventory, pos, items, data, DATA_VALUES,
                ModBlocks.WASTE_COMPACTOR.get());
        // Order fixes machine slots 0, 1 and 2 as input, drum and output at the first slot
        // positions.
        addMachineSlot(0, INPUT_X, INPUT_Y);
        addMachineSlot(1, DRUM_X, DRUM_Y);
        addMachineSlot(2, OUTPUT_X, OUTPUT_Y);
        finish(inventory);
    }

    /**
     * Points MachineMenu at this menu's own status, redstone and side-config entries.
     */
    @Override
    protected int statusIndex() {
        return DATA_STATUS;
    }

    @Override
    protected int redstoneIndex() {
        return DATA_REDSTONE_MODE;
    }

    @Override
    protected int sidesIndex() {
        return DATA_SIDE_CONFIG;
    }

    /** @return the slot backing one of the compactor's machine slots. */
    public Slot getSlotFor(int machineSlot) {
        // No bounds check: a machine slot outside the slot list throws IndexOutOfBoundsException.
        return slots.get(machineSlot);
    }

    public int getEnergy() {
        return value(DATA_ENERGY);
    }

    public int getEnergyCapacity() {
        return value(DATA_ENERGY_CAPACITY);
    }

    public int getProgress() {
        return value(DATA_PROGRESS);
    }

    public int getTotal() {
        return value(DATA_TOTAL);
    }

    public int getUsage() {
        return value(DATA_USAGE);
    }
}
