/*
 * Exposes a heavy water tower controller's synced state to a screen through MachineMenu, with no
 * machine slots. The client constructor reads the controller position from the buffer and pairs it
 * with client-side items and 20 synced values; the server side passes in the real handler and
 * data. Apart from isFormed, the screen reads values raw through get(int), since this menu has no
 * scaled getters.
 */
package net.torrorel.arcforge.menu.multiblock;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerData;
import net.torrorel.arcforge.blockentity.multiblock.HeavyWaterTowerBlockEntity;
import net.torrorel.arcforge.menu.data.WideIntContainerData;
import net.torrorel.arcforge.menu.machine.MachineMenu;
import net.torrorel.arcforge.registry.ModBlocks;
import net.torrorel.arcforge.registry.ModMenuTypes;
import net.torrorel.arcforge.transfer.item.MachineItemHandler;

/** Menu for the heavy water tower: twenty synced values, including the shared status / redstone / side trio. */
public class HeavyWaterTowerMenu extends MachineMenu {
    // --- Scalar data slots.
    public static final int DATA_STATUS = 0;
    public static final int DATA_FORMED = 1;
    public static final int DATA_REDSTONE_MODE = 2;
    public static final int DATA_SIDE_CONFIG = 3;
    public static final int DATA_TRAYS = 4;
    public static final int DATA_ENERGY = 5;
    public static final int DATA_ENERGY_CAPACITY = 6;
    public static final int DATA_INPUT = 7;
    /**
     * DATA_INPUT, DATA_INPUT_FLUID and DATA_OUTPUT are three apart, so slots 8, 9, 11 and 12 have
     * no name here and can only be read through get(int).
     */
    public static final int DATA_INPUT_FLUID = 10;
    public static final int DATA_OUTPUT = 13;
    public static final int DATA_OUTPUT_FLUID = 14;
    public static final int DATA_CAPACITY = 15;
    public static final int DATA_PROGRESS = 16;
    public static final int DATA_TIME = 17;
    public static final int DATA_LAST_MADE = 18;
    public static final int DATA_ENERGY_USE = 19;
    public static final int DATA_VALUES = 20;

    public HeavyWaterTowerMenu(int containerId, Inventory inventory, RegistryFriendlyByteBuf extraData) {
        // Only the block position is read from the buffer; items and values are client
        // placeholders sized by DATA_VALUES.
        this(containerId, inventory, extraData.readBlockPos(),
                HeavyWaterTowerBlockEntity.clientItems(), WideIntContainerData.client(DATA_VALUES));
    }

    public HeavyWaterTowerMenu(int containerId, Inventory inventory, BlockPos pos,
            MachineItemHandler items, ContainerData data) {
        super(ModMenuTypes.HEAVY_WATER_TOWER.get(), containerId, inventory, pos, items, data,
                DATA_VALUES, ModBlocks.HEAVY_WATER_TOWER_CONTROLLER.get());
        // Called with no machine slots added first.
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

    // --- Reads for the screen.

    public int get(int index) {
        // Unscaled read of any of the 20 indices.
        return value(index);
    }

    public boolean isFormed() {
        // Any non-zero value counts as formed.
        return value(DATA_FORMED) != 0;
    }
}
