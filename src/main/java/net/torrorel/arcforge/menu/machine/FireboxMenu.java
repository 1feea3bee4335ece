/*
 * Builds the firebox's container menu from one machine slot, the shared upgrade slots and the
 * player's inventory, over eight logical synced values whose positions the DATA constants name.
 * The client constructor reads the block position from the opening packet and uses the firebox's
 * client item handler with fresh wide-int data of DATA_VALUES. The server passes the block
 * entity's own handler and data instead.
 */
package net.torrorel.arcforge.menu.machine;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerData;
import net.torrorel.arcforge.blockentity.machine.FireboxBlockEntity;
import net.torrorel.arcforge.menu.data.WideIntContainerData;
import net.torrorel.arcforge.registry.ModBlocks;
import net.torrorel.arcforge.registry.ModMenuTypes;
import net.torrorel.arcforge.transfer.item.MachineItemHandler;

/** Menu of the firebox: its fuel slot, heat and burn time. */
public class FireboxMenu extends MachineMenu {
    public static final int DATA_HEAT = 0;
    public static final int DATA_HEAT_CAPACITY = 1;
    public static final int DATA_TEMPERATURE = 2;
    public static final int DATA_BURN = 3;
    public static final int DATA_BURN_TOTAL = 4;
    public static final int DATA_STATUS = 5;
    public static final int DATA_REDSTONE_MODE = 6;
    public static final int DATA_SIDE_CONFIG = 7;
    /**
     * Count of logical values; the base menu checks the data for twice as many raw slots, two per
     * wide int.
     */
    public static final int DATA_VALUES = 8;

    public FireboxMenu(int containerId, Inventory inventory, RegistryFriendlyByteBuf extraData) {
        this(containerId, inventory, extraData.readBlockPos(), FireboxBlockEntity.clientItems(),
                WideIntContainerData.client(DATA_VALUES));
    }

    public FireboxMenu(int containerId, Inventory inventory, BlockPos pos, MachineItemHandler items,
            ContainerData data) {
        super(ModMenuTypes.FIREBOX.get(), containerId, inventory, pos, items, data, DATA_VALUES,
                ModBlocks.FIREBOX.get());
        // The fuel slot must be added before finish, which appends the upgrade slots and inventory
        // after it.
        addMachineSlot(0, 80, 53);
        finish(inventory);
    }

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
}
