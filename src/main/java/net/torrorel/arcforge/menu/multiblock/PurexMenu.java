/*
 * Defines the PUREX plant controller's menu, which has ten machine slots, the player inventory
 * placed lower at y 122, and eighteen synced values. The buffer constructor reads the controller
 * position from the opening packet and passes the client item handler and a WideIntContainerData
 * of DATA_VALUES entries to the main constructor. The mode button is handled in clickMenuButton,
 * which toggles the block entity at the menu's position; other ids fall through to MachineMenu.
 * Most readings have no named getter and are fetched with get and a DATA_ index.
 */
package net.torrorel.arcforge.menu.multiblock;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerData;
import net.torrorel.arcforge.blockentity.multiblock.PurexBlockEntity;
import net.torrorel.arcforge.menu.data.WideIntContainerData;
import net.torrorel.arcforge.menu.machine.MachineMenu;
import net.torrorel.arcforge.registry.ModBlocks;
import net.torrorel.arcforge.registry.ModMenuTypes;
import net.torrorel.arcforge.transfer.item.MachineItemHandler;

/**
 * The PUREX controller's {@link net.torrorel.arcforge.menu.machine.MachineMenu}: four input
 * slots in a two-wide grid on the left and six output slots in a three-wide grid on the right,
 * plus a mode button.
 */
public class PurexMenu extends MachineMenu
{
    public static final int DATA_STATUS = 0;
    public static final int DATA_FORMED = 1;
    public static final int DATA_REDSTONE_MODE = 2;
    public static final int DATA_SIDE_CONFIG = 3;
    public static final int DATA_ENERGY = 4;
    public static final int DATA_ENERGY_CAPACITY = 5;
    public static final int DATA_ACID = 6;
    public static final int DATA_ACID_CAPACITY = 7;
    public static final int DATA_SOLVENT = 8;
    public static final int DATA_SOLVENT_FLUID = 9;
    public static final int DATA_SOLVENT_CAPACITY = 10;
    public static final int DATA_WASTE = 11;
    public static final int DATA_WASTE_CAPACITY = 12;
    public static final int DATA_PROGRESS = 13;
    public static final int DATA_TOTAL = 14;
    public static final int DATA_MODE = 15;
    public static final int DATA_OWED = 16;
    public static final int DATA_USAGE = 17;
    public static final int DATA_VALUES = 18;

    /**
     * The configuration button's id: toggles the plant between PUREX and THOREX.
     */
    public static final int MODE = 200;

    public static final int INPUT_X = 8;
    public static final int OUTPUT_X = 116;
    public static final int SLOT_Y = 78;
    public static final int INVENTORY_Y = 122;
    public static final int HEIGHT = 204;

    public PurexMenu(int containerId, Inventory inventory, RegistryFriendlyByteBuf extraData)
    {
        this(containerId, inventory, extraData.readBlockPos(), PurexBlockEntity.clientItems(), WideIntContainerData.client(DATA_VALUES));
    }

    public PurexMenu(int containerId, Inventory inventory, BlockPos pos, MachineItemHandler items, ContainerData data)
    {
        super(ModMenuTypes.PUREX_PLANT.get(), containerId, inventory, pos, items, data, DATA_VALUES, ModBlocks.PUREX_CONTROLLER.get());

        // Inputs use handler slots 0 to 3 in two columns: i % 2 picks the column and i / 2 the
        // row, so slot 3 sits at (8 + 18, 78 + 18) = (26, 96).
        for (int i = 0; i < 4; i++)
            addMachineSlot(i, INPUT_X + (i % 2) * 18, SLOT_Y + (i / 2) * 18);

        // Outputs use handler slots 4 to 9 in three columns; i = 4, handler slot 8, lands at (116
        // + 18, 78 + 18) = (134, 96).
        for (int i = 0; i < 6; i++)
            addMachineSlot(4 + i, OUTPUT_X + (i % 3) * 18, SLOT_Y + (i / 3) * 18);

        // Passes INVENTORY_Y, unlike the one-argument finish in the other menus, so the player
        // inventory sits below the two rows of machine slots.
        finish(inventory, INVENTORY_Y);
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

    @Override
    public boolean clickMenuButton(Player player, int buttonId)
    {
        // Only MODE is handled here; every other button id goes to MachineMenu unchanged.
        if (buttonId != MODE)
            return super.clickMenuButton(player, buttonId);

        // The toggle runs through access with the menu's level and position. If the block entity
        // there is not a PurexBlockEntity nothing changes, yet true is still returned so the click
        // counts as handled.
        access.execute((level, at) ->
        {
            if (level.getBlockEntity(at) instanceof PurexBlockEntity plant)
                plant.toggleMode();
        });
        return true;
    }

    /** One synced value by its index. */
    public int get(int index)
    {
        // Lets the screen read values that have no named getter, such as acid, solvent or waste
        // amounts, by passing a DATA_ index.
        return value(index);
    }

    public boolean isFormed()
    {
        return value(DATA_FORMED) != 0;
    }

    public boolean isThorex()
    {
        // Only the value 1 gives true; 0 and every other value give false.
        return value(DATA_MODE) == 1;
    }
}
