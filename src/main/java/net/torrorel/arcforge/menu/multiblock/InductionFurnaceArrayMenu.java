/*
 * Builds the Induction Furnace Array's menu from either of two sources. One is the block position
 * read off the network, together with a client item handler and data buffer. The other is a
 * handler and data passed in directly. Either way it adds the lane slots and then calls finish.
 * The constants map the synced int array. Progress and totals each take a block of three indices,
 * so lane n reads DATA_PROGRESS + n and DATA_TOTAL + n.
 */
package net.torrorel.arcforge.menu.multiblock;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerData;
import net.torrorel.arcforge.blockentity.multiblock.InductionFurnaceArrayBlockEntity;
import net.torrorel.arcforge.menu.data.WideIntContainerData;
import net.torrorel.arcforge.menu.machine.MachineMenu;
import net.torrorel.arcforge.registry.ModBlocks;
import net.torrorel.arcforge.registry.ModMenuTypes;
import net.torrorel.arcforge.transfer.item.MachineItemHandler;

/** The Induction Furnace Array's menu: an input and an output slot per lane, left and right of its progress bar. */
public class InductionFurnaceArrayMenu extends MachineMenu {
    public static final int DATA_ENERGY = 0;
    public static final int DATA_CAPACITY = 1;
    public static final int DATA_USAGE = 2;
    public static final int DATA_SPEED = 3;
    public static final int DATA_POWER_SAVING = 4;
    /** Three lanes' progress, then their totals. */
    public static final int DATA_PROGRESS = 5;
    public static final int DATA_TOTAL = 8;
    public static final int DATA_STATUS = 11;
    public static final int DATA_REDSTONE_MODE = 12;
    public static final int DATA_SIDE_CONFIG = 13;
    /**
     * One past the highest index, DATA_SIDE_CONFIG at 13; the progress block fills 5 to 7 and the
     * totals block 8 to 10.
     */
    public static final int DATA_VALUES = 14;

    public InductionFurnaceArrayMenu(int containerId, Inventory inventory, RegistryFriendlyByteBuf extraData) {
        this(containerId, inventory, extraData.readBlockPos(), InductionFurnaceArrayBlockEntity.clientItems(),
                WideIntContainerData.client(DATA_VALUES));
    }

    public InductionFurnaceArrayMenu(int containerId, Inventory inventory, BlockPos pos, MachineItemHandler items,
            ContainerData data) {
        // The casing block, rather than the block at pos, is what the superclass is given here.
        super(ModMenuTypes.INDUCTION_FURNACE_ARRAY.get(), containerId, inventory, pos, items, data, DATA_VALUES,
                ModBlocks.INDUCTION_FURNACE_ARRAY_CASING.get());
        // Inputs use handler slots 0 to LANES - 1 at x 32, one 18-pixel row per lane from y 19, so
        // lane 2 sits at y 55.
        for (int lane = 0; lane < InductionFurnaceArrayBlockEntity.LANES; lane++) {
            addMachineSlot(lane, 32, 19 + lane * 18);
        }
        // Outputs follow at handler slot LANES + lane, at x 80 on the same rows, so each output
        // lines up beside its lane's input.
        for (int lane = 0; lane < InductionFurnaceArrayBlockEntity.LANES; lane++) {
            addMachineSlot(InductionFurnaceArrayBlockEntity.LANES + lane, 80, 19 + lane * 18);
        }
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

    public int getEnergy() { return value(DATA_ENERGY); }
    public int getCapacity() { return value(DATA_CAPACITY); }
    public int getUsage() { return value(DATA_USAGE); }
    public int getSpeedTenths() { return value(DATA_SPEED); }
    public int getPowerSaving() { return value(DATA_POWER_SAVING); }
    /**
     * The lane is not range-checked here: lane 0 reads index 5 and lane 2 reads index 7, while
     * lane 3 would land on the first total.
     */
    public int getProgress(int lane) { return value(DATA_PROGRESS + lane); }
    public int getTotal(int lane) { return value(DATA_TOTAL + lane); }
}
