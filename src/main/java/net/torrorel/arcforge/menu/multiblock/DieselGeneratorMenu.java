/*
 * Exposes a diesel generator controller's synced state to a screen through MachineMenu. The client
 * constructor reads the controller position from the open packet and pairs it with client-side
 * items and a 13-slot WideIntContainerData, while the server side passes in the real handler and
 * data. Both paths reach the base constructor with the same menu type, value count and controller
 * block, so the indices below must line up with what the block entity writes. The getters only
 * read value(index), rescaling the fixed-point entries.
 */
package net.torrorel.arcforge.menu.multiblock;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.level.material.Fluid;
import net.torrorel.arcforge.blockentity.multiblock.DieselGeneratorBlockEntity;
import net.torrorel.arcforge.menu.data.WideIntContainerData;
import net.torrorel.arcforge.menu.machine.ElectricPumpMenu;
import net.torrorel.arcforge.menu.machine.MachineMenu;
import net.torrorel.arcforge.registry.ModBlocks;
import net.torrorel.arcforge.registry.ModMenuTypes;
import net.torrorel.arcforge.transfer.item.MachineItemHandler;

/**
 * Menu for the {@link DieselGeneratorBlockEntity}: no item slots of its own, thirteen values of
 * synced state, and the status / redstone / side buttons every machine menu shares.
 */
public class DieselGeneratorMenu extends MachineMenu {
    /**
     * Indices 0 to 12 into the synced data; DATA_VALUES (13) is one past the last and sizes both
     * the client data and the base class's view of it.
     */
    public static final int DATA_ENERGY = 0;
    public static final int DATA_CAPACITY = 1;
    public static final int DATA_MADE = 2;
    public static final int DATA_MAX_OUTPUT = 3;
    /** Speed in thousandths. */
    public static final int DATA_SPEED = 4;
    /** Fuel burned, in hundredths. */
    public static final int DATA_BURNED = 5;
    /** The loaded fuel as an id - see {@link ElectricPumpMenu#fluid}. */
    public static final int DATA_FUEL_FLUID = 6;
    public static final int DATA_FUEL = 7;
    public static final int DATA_FUEL_CAPACITY = 8;
    public static final int DATA_FE_PER_MB = 9;
    public static final int DATA_STATUS = 10;
    public static final int DATA_REDSTONE_MODE = 11;
    public static final int DATA_SIDE_CONFIG = 12;
    public static final int DATA_VALUES = 13;

    public DieselGeneratorMenu(int containerId, Inventory inventory, RegistryFriendlyByteBuf extraData) {
        // Only the block position is read from the buffer; the items and values start as client
        // placeholders built from the block entity and DATA_VALUES.
        this(containerId, inventory, extraData.readBlockPos(),
                DieselGeneratorBlockEntity.clientItems(), WideIntContainerData.client(DATA_VALUES));
    }

    public DieselGeneratorMenu(int containerId, Inventory inventory, BlockPos pos,
            MachineItemHandler items, ContainerData data) {
        super(ModMenuTypes.DIESEL_GENERATOR.get(), containerId, inventory, pos, items, data,
                DATA_VALUES, ModBlocks.DIESEL_GENERATOR_CONTROLLER.get());
        // No machine slots are added before finish here, unlike the reactor and derrick menus,
        // which add theirs first.
        finish(inventory);
    }

    @Override
    protected int statusIndex() {
        // This and the next two overrides point the shared status, redstone and side controls at
        // indices 10, 11 and 12.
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

    public int getEnergy() {
        return value(DATA_ENERGY);
    }

    public int getCapacity() {
        return value(DATA_CAPACITY);
    }

    public int getMade() {
        return value(DATA_MADE);
    }

    public int getMaxOutput() {
        return value(DATA_MAX_OUTPUT);
    }

    public float getSpeed() {
        // Stored in thousandths, so a synced 1500 reads as 1.5.
        return value(DATA_SPEED) / 1000f;
    }

    public double getBurned() {
        // Stored in hundredths, so a synced 250 reads as 2.5.
        return value(DATA_BURNED) / 100.0;
    }

    public Fluid getFuelFluid() {
        // The id is turned back into a Fluid by the pump menu's shared decoder, so both menus read
        // fluid ids the same way.
        return ElectricPumpMenu.fluid(value(DATA_FUEL_FLUID));
    }

    public int getFuel() {
        return value(DATA_FUEL);
    }

    public int getFuelCapacity() {
        return value(DATA_FUEL_CAPACITY);
    }

    /** How much power one mB of fuel is worth, FE. */
    public int getFePerMb() {
        return value(DATA_FE_PER_MB);
    }
}
