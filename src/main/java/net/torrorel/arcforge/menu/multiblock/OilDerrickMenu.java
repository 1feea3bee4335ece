/*
 * Exposes an oil derrick controller to a screen through MachineMenu: a single pipe slot plus 13
 * synced values read by plain getters. The client constructor reads the controller position from
 * the buffer and builds its own one-slot MachineItemHandler, while the server side passes in the
 * block entity's handler and data. Both reach the base constructor with the same value count and
 * controller block, and the pipe slot is added before finish so it comes before the player
 * inventory.
 */
package net.torrorel.arcforge.menu.multiblock;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerData;
import net.torrorel.arcforge.blockentity.multiblock.OilDerrickBlockEntity;
import net.torrorel.arcforge.menu.data.WideIntContainerData;
import net.torrorel.arcforge.menu.machine.MachineMenu;
import net.torrorel.arcforge.registry.ModBlocks;
import net.torrorel.arcforge.registry.ModMenuTypes;
import net.torrorel.arcforge.transfer.item.MachineItemHandler;

/** Menu for the {@link OilDerrickBlockEntity}: one item slot, thirteen values of synced state, and the status / redstone / side buttons every machine menu shares. */
public class OilDerrickMenu extends MachineMenu {
    /**
     * Indices 0 to 9 hold the machine values and 10 to 12 the shared controls; DATA_VALUES (13) is
     * one past the last.
     */
    public static final int DATA_ENERGY = 0;
    public static final int DATA_CAPACITY = 1;
    public static final int DATA_USAGE = 2;
    public static final int DATA_WATER = 3;
    public static final int DATA_WATER_CAPACITY = 4;
    public static final int DATA_DEPTH = 5;
    public static final int DATA_TARGET = 6;
    public static final int DATA_PROGRESS = 7;
    public static final int DATA_TICKS_PER_BLOCK = 8;
    public static final int DATA_PIPES_NEEDED = 9;
    public static final int DATA_STATUS = 10;
    public static final int DATA_REDSTONE_MODE = 11;
    public static final int DATA_SIDE_CONFIG = 12;
    public static final int DATA_VALUES = 13;

    /** The pipe slot's position on the screen. */
    public static final int PIPES_X = 133;
    public static final int PIPES_Y = 19;

    public OilDerrickMenu(int containerId, Inventory inventory, RegistryFriendlyByteBuf extraData) {
        // The client handler has one slot and uses the block entity's item check and upgrade
        // value, so the client slot accepts the same items; its callback does nothing.
        this(containerId, inventory, extraData.readBlockPos(),
                new MachineItemHandler(1, OilDerrickBlockEntity::isItemValid,
                        OilDerrickBlockEntity.UPGRADES, () -> { }),
                WideIntContainerData.client(DATA_VALUES));
    }

    public OilDerrickMenu(int containerId, Inventory inventory, BlockPos pos,
            MachineItemHandler items, ContainerData data) {
        super(ModMenuTypes.OIL_DERRICK.get(), containerId, inventory, pos, items, data, DATA_VALUES,
                ModBlocks.OIL_DERRICK_CONTROLLER.get());
        // Machine slot 0, the only one the handler has, placed at the pipe slot's screen position.
        addMachineSlot(0, PIPES_X, PIPES_Y);
        // Runs after the pipe slot is added, as in the reactor menu.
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

    public int getUsage() {
        return value(DATA_USAGE);
    }

    public int getWater() {
        return value(DATA_WATER);
    }

    public int getWaterCapacity() {
        return value(DATA_WATER_CAPACITY);
    }

    public int getDepth() {
        return value(DATA_DEPTH);
    }

    public int getTarget() {
        return value(DATA_TARGET);
    }

    public int getProgress() {
        // Returned raw; getTicksPerBlock holds the matching per-block tick count.
        return value(DATA_PROGRESS);
    }

    public int getTicksPerBlock() {
        return value(DATA_TICKS_PER_BLOCK);
    }

    /** How many pipes are needed. */
    public int getPipesNeeded() {
        return value(DATA_PIPES_NEEDED);
    }
}
