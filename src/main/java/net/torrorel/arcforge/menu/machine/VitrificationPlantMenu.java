/*
 * Exposes the vitrification plant's two machine slots and eleven synced integers to its screen. On
 * the client, the buffer constructor reads the block position and passes local item and data
 * containers to the main constructor. On the server, the block entity's real handler and data are
 * passed in instead. The main constructor adds both machine slots before calling
 * finish(inventory), and getSlotFor relies on that order. The getters read synced entries through
 * MachineMenu.value using the DATA_ indices below.
 */
package net.torrorel.arcforge.menu.machine;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.torrorel.arcforge.blockentity.machine.VitrificationPlantBlockEntity;
import net.torrorel.arcforge.menu.data.WideIntContainerData;
import net.torrorel.arcforge.registry.ModBlocks;
import net.torrorel.arcforge.registry.ModMenuTypes;
import net.torrorel.arcforge.transfer.item.MachineItemHandler;

/**
 * Menu for the {@link net.torrorel.arcforge.blockentity.machine.VitrificationPlantBlockEntity}: glass slot, output
 * slot, the energy and fluid readouts, and the progress.
 */
public class VitrificationPlantMenu extends MachineMenu {

    /**
     * Layout of the synced ContainerData. DATA_VALUES is the entry count, so it must stay one past
     * the last index: it sizes the client buffer and is handed to MachineMenu.
     */
    public static final int DATA_ENERGY = 0;
    public static final int DATA_ENERGY_CAPACITY = 1;
    public static final int DATA_FLUID = 2;
    public static final int DATA_FLUID_AMOUNT = 3;
    public static final int DATA_FLUID_CAPACITY = 4;
    public static final int DATA_PROGRESS = 5;
    public static final int DATA_TOTAL = 6;
    public static final int DATA_USAGE = 7;
    public static final int DATA_STATUS = 8;
    public static final int DATA_REDSTONE_MODE = 9;
    public static final int DATA_SIDE_CONFIG = 10;
    public static final int DATA_VALUES = 11;

    /**
     * Screen offsets for the glass and output slots, passed straight to addMachineSlot.
     */
    public static final int GLASS_X = 62;
    public static final int GLASS_Y = 35;
    public static final int OUTPUT_X = 122;
    public static final int OUTPUT_Y = 35;

    /** Client-side constructor, reading the block position from the extra data. */
    public VitrificationPlantMenu(int containerId, Inventory inventory, RegistryFriendlyByteBuf extraData) {
        // clientItems() and WideIntContainerData.client(DATA_VALUES) give the client its own item
        // handler and an 11-entry data buffer, which the server's slot and data sync then fill.
        this(containerId, inventory, extraData.readBlockPos(),
                VitrificationPlantBlockEntity.clientItems(), WideIntContainerData.client(DATA_VALUES));
    }

    /** Server-side constructor. */
    public VitrificationPlantMenu(int containerId, Inventory inventory, BlockPos pos, MachineItemHandler items,
                                  ContainerData data) {
        super(ModMenuTypes.VITRIFICATION_PLANT.get(), containerId, inventory, pos, items, data, DATA_VALUES,
                ModBlocks.VITRIFICATION_PLANT.get());
        // Machine slot 0 is the glass input and 1 is the output; adding them in this order gives
        // them the first two menu slot positions.
        addMachineSlot(0, GLASS_X, GLASS_Y);
        addMachineSlot(1, OUTPUT_X, OUTPUT_Y);
        finish(inventory);
    }

    /**
     * These three overrides tell MachineMenu where status, redstone mode and side config sit in
     * this menu's data layout (8, 9 and 10).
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

    /** @return the slot backing one of the plant's machine slots. */
    public Slot getSlotFor(int machineSlot) {
        // Indexes the menu's slot list directly, so the machine slots must stay first; an index
        // past the list throws IndexOutOfBoundsException.
        return slots.get(machineSlot);
    }

    public int getEnergy() {
        return value(DATA_ENERGY);
    }

    public int getEnergyCapacity() {
        return value(DATA_ENERGY_CAPACITY);
    }

    public Fluid getFluid() {
        // A negative id means no fluid and maps to Fluids.EMPTY. Any other id is resolved through
        // the fluid registry, so client and server must share registry ids.
        int id = value(DATA_FLUID);
        return id < 0 ? Fluids.EMPTY : BuiltInRegistries.FLUID.byId(id);
    }

    public int getFluidAmount() {
        return value(DATA_FLUID_AMOUNT);
    }

    public int getFluidCapacity() {
        return value(DATA_FLUID_CAPACITY);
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
