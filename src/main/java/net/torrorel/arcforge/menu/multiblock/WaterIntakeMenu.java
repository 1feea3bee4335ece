/*
 * Defines the water intake's menu, which has no machine slots and twelve synced values. There is a
 * typed getter for each reading except status, redstone mode and side config, which the parent
 * locates through the three index overrides. The buffer constructor reads the position from the
 * opening packet and supplies the client item handler and a WideIntContainerData of DATA_VALUES
 * entries. The main constructor registers the menu type and casing block with MachineMenu and
 * calls finish with no slots added first.
 */
package net.torrorel.arcforge.menu.multiblock;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerData;
import net.torrorel.arcforge.blockentity.multiblock.WaterIntakeBlockEntity;
import net.torrorel.arcforge.menu.data.WideIntContainerData;
import net.torrorel.arcforge.menu.machine.MachineMenu;
import net.torrorel.arcforge.registry.ModBlocks;
import net.torrorel.arcforge.registry.ModMenuTypes;
import net.torrorel.arcforge.transfer.item.MachineItemHandler;

/**
 * The water intake's {@link net.torrorel.arcforge.menu.machine.MachineMenu}. It has no machine
 * slots: every reading is carried as synced data.
 */
public class WaterIntakeMenu extends MachineMenu
{
    /**
     * Index layout of the synced values; status, redstone and side config sit at 9 to 11 here, so
     * the overrides below return these and not the 0 to 3 used by the PUREX and steam generator
     * menus.
     */
    public static final int DATA_ENERGY = 0;
    public static final int DATA_ENERGY_CAPACITY = 1;
    public static final int DATA_USAGE = 2;
    public static final int DATA_WATER = 3;
    public static final int DATA_TANK_CAPACITY = 4;
    public static final int DATA_RATE = 5;
    public static final int DATA_PUMPED = 6;
    public static final int DATA_WATER_BLOCKS = 7;
    public static final int DATA_OPEN_WATER = 8;
    public static final int DATA_STATUS = 9;
    public static final int DATA_REDSTONE_MODE = 10;
    public static final int DATA_SIDE_CONFIG = 11;
    public static final int DATA_VALUES = 12;

    public WaterIntakeMenu(int containerId, Inventory inventory, RegistryFriendlyByteBuf extraData)
    {
        this(containerId, inventory, extraData.readBlockPos(), WaterIntakeBlockEntity.clientItems(), WideIntContainerData.client(DATA_VALUES));
    }

    public WaterIntakeMenu(int containerId, Inventory inventory, BlockPos pos, MachineItemHandler items, ContainerData data)
    {
        // WATER_INTAKE_CASING is the block passed to MachineMenu, where the other multiblock menus
        // pass a controller block.
        super(ModMenuTypes.WATER_INTAKE.get(), containerId, inventory, pos, items, data, DATA_VALUES, ModBlocks.WATER_INTAKE_CASING.get());
        finish(inventory);
    }

    @Override
    protected int statusIndex()
    {
        return DATA_STATUS;
    }

    @Override
    protected int redstoneIndex()
    {
        return DATA_REDSTONE_MODE;
    }

    @Override
    protected int sidesIndex()
    {
        return DATA_SIDE_CONFIG;
    }

    public int getEnergy()
    {
        return value(DATA_ENERGY);
    }

    public int getEnergyCapacity()
    {
        return value(DATA_ENERGY_CAPACITY);
    }

    public int getUsage()
    {
        return value(DATA_USAGE);
    }

    public int getWater()
    {
        return value(DATA_WATER);
    }

    public int getTankCapacity()
    {
        return value(DATA_TANK_CAPACITY);
    }

    public int getRate()
    {
        // Returned as synced with no scaling, unlike the pumpjack's rate, which is carried in
        // hundredths.
        return value(DATA_RATE);
    }

    public int getPumped()
    {
        return value(DATA_PUMPED);
    }

    public int getWaterBlocks()
    {
        return value(DATA_WATER_BLOCKS);
    }

    public boolean isOpenWater()
    {
        // Any nonzero value gives true; only 0 gives false.
        return value(DATA_OPEN_WATER) != 0;
    }
}
