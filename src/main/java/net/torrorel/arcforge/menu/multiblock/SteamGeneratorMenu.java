/*
 * Defines the steam generator controller's menu, which adds no machine slots and shows its sixteen
 * readings, from tube count to the hot and cooled fluid values, only as synced integers. The
 * buffer constructor reads the controller position from the opening packet. It passes the client
 * item handler and a WideIntContainerData of DATA_VALUES entries to the main constructor, which
 * registers the menu type and controller block with MachineMenu and calls finish. The screen reads
 * most values through get with a DATA_ index; only the formed flag has its own getter.
 */
package net.torrorel.arcforge.menu.multiblock;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerData;
import net.torrorel.arcforge.blockentity.multiblock.SteamGeneratorBlockEntity;
import net.torrorel.arcforge.menu.data.WideIntContainerData;
import net.torrorel.arcforge.menu.machine.MachineMenu;
import net.torrorel.arcforge.registry.ModBlocks;
import net.torrorel.arcforge.registry.ModMenuTypes;
import net.torrorel.arcforge.transfer.item.MachineItemHandler;

/**
 * The steam generator controller's {@link net.torrorel.arcforge.menu.machine.MachineMenu}. It
 * has no machine slots: everything it shows is carried as synced data.
 */
public class SteamGeneratorMenu extends MachineMenu
{
    /**
     * Index layout of the synced values, starting with status, formed, redstone mode and side
     * config at 0 to 3; DATA_VALUES is the count.
     */
    public static final int DATA_STATUS = 0;
    public static final int DATA_FORMED = 1;
    public static final int DATA_REDSTONE_MODE = 2;
    public static final int DATA_SIDE_CONFIG = 3;
    public static final int DATA_TUBES = 4;
    public static final int DATA_HOT = 5;
    public static final int DATA_FEED = 6;
    public static final int DATA_COOLED = 7;
    public static final int DATA_STEAM = 8;
    public static final int DATA_CAPACITY = 9;
    public static final int DATA_STEAM_CAPACITY = 10;
    public static final int DATA_LAST_HOT = 11;
    public static final int DATA_LAST_STEAM = 12;
    public static final int DATA_RATE = 13;
    public static final int DATA_HOT_FLUID = 14;
    public static final int DATA_COOLED_FLUID = 15;
    public static final int DATA_VALUES = 16;

    public SteamGeneratorMenu(int containerId, Inventory inventory, RegistryFriendlyByteBuf extraData)
    {
        this(containerId, inventory, extraData.readBlockPos(), SteamGeneratorBlockEntity.clientItems(),
                WideIntContainerData.client(DATA_VALUES));
    }

    public SteamGeneratorMenu(int containerId, Inventory inventory, BlockPos pos, MachineItemHandler items, ContainerData data)
    {
        super(ModMenuTypes.STEAM_GENERATOR.get(), containerId, inventory, pos, items, data, DATA_VALUES,
                ModBlocks.STEAM_GENERATOR_CONTROLLER.get());
        // No addMachineSlot calls come before finish, so the menu holds only the slots that finish
        // adds.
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

    /** One synced value by its index. */
    public int get(int index)
    {
        // Passes any DATA_ index straight to value, for the readings that have no named getter.
        return value(index);
    }

    public boolean isFormed()
    {
        // Any nonzero value counts as formed.
        return value(DATA_FORMED) != 0;
    }
}
