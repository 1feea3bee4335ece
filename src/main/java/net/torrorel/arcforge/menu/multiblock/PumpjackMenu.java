/*
 * Defines the pumpjack controller's menu, which has two bucket slots stacked at x 133 and fourteen
 * synced integer values that the getters turn into readings. The buffer constructor reads the
 * controller position from the opening packet. It builds the client item handler and a
 * WideIntContainerData of DATA_VALUES entries, then delegates to the main constructor. The main
 * constructor registers the menu type and controller block with MachineMenu, adds both machine
 * slots and calls finish. Each getter reads one value by its DATA_ index, so the data passed in
 * must follow the same index layout.
 */
package net.torrorel.arcforge.menu.multiblock;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.level.material.Fluid;
import net.torrorel.arcforge.blockentity.multiblock.PumpjackBlockEntity;
import net.torrorel.arcforge.menu.data.WideIntContainerData;
import net.torrorel.arcforge.menu.machine.MachineMenu;
import net.torrorel.arcforge.oil.DepositKind;
import net.torrorel.arcforge.registry.ModBlocks;
import net.torrorel.arcforge.registry.ModFluids;
import net.torrorel.arcforge.registry.ModMenuTypes;
import net.torrorel.arcforge.transfer.item.MachineItemHandler;

import org.jspecify.annotations.Nullable;

public class PumpjackMenu extends MachineMenu
{
    /**
     * Index layout of the synced values; DATA_VALUES, one past the last index, is the count handed
     * to the parent and to the client data.
     */
    public static final int DATA_ENERGY = 0;
    public static final int DATA_CAPACITY = 1;
    public static final int DATA_USAGE = 2;
    public static final int DATA_CRUDE = 3;
    public static final int DATA_CRUDE_CAPACITY = 4;
    public static final int DATA_RATE = 5;
    public static final int DATA_KIND = 6;
    public static final int DATA_LEFT = 7;
    public static final int DATA_AMOUNT = 8;
    public static final int DATA_STATUS = 9;
    public static final int DATA_REDSTONE_MODE = 10;
    public static final int DATA_SIDE_CONFIG = 11;
    public static final int DATA_SOUR = 12;
    public static final int DATA_VALUES = 13;

    public static final int BUCKET_IN_X = 133;
    public static final int BUCKET_IN_Y = 19;
    public static final int BUCKET_OUT_X = 133;
    public static final int BUCKET_OUT_Y = 53;

    public PumpjackMenu(int containerId, Inventory inventory, RegistryFriendlyByteBuf extraData)
    {
        this(containerId, inventory, extraData.readBlockPos(), PumpjackBlockEntity.clientItems(), WideIntContainerData.client(DATA_VALUES));
    }

    public PumpjackMenu(int containerId, Inventory inventory, BlockPos pos, MachineItemHandler items, ContainerData data)
    {
        // Machine slot 0 is added first here, before finish; getBucketInSlot reads menu slot 0 and
        // depends on this order.
        super(ModMenuTypes.PUMPJACK.get(), containerId, inventory, pos, items, data, DATA_VALUES, ModBlocks.PUMPJACK_CONTROLLER.get());
        addMachineSlot(0, BUCKET_IN_X, BUCKET_IN_Y);
        addMachineSlot(1, BUCKET_OUT_X, BUCKET_OUT_Y);
        finish(inventory);
    }

    @Override
    protected int statusIndex()
    {
        // Gives the parent the status index for this layout, 9 here, where the PUREX and steam
        // generator menus use 0.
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

    public Slot getBucketInSlot()
    {
        return slots.get(0);
    }

    public int getEnergy()
    {
        return value(DATA_ENERGY);
    }

    public int getCapacity()
    {
        return value(DATA_CAPACITY);
    }

    public int getUsage()
    {
        return value(DATA_USAGE);
    }

    public int getCrude()
    {
        return value(DATA_CRUDE);
    }

    public int getCrudeCapacity()
    {
        return value(DATA_CRUDE_CAPACITY);
    }

    public Fluid getOil()
    {
        // Any nonzero flag selects sour crude, so 1 and 2 both give SOUR_CRUDE_OIL and only 0
        // gives CRUDE_OIL.
        return value(DATA_SOUR) != 0 ? ModFluids.SOUR_CRUDE_OIL.get() : ModFluids.CRUDE_OIL.get();
    }

    /** The rate is synced in hundredths. */
    public double getRate()
    {
        // A synced 250 reads as 2.5; dividing by 100.0 rather than 100 keeps the fraction that
        // integer division would drop.
        return value(DATA_RATE) / 100.0;
    }

    /** The kind is synced as its ordinal plus one; 0 or an out-of-range value means none. */
    public @Nullable DepositKind getKind()
    {
        int kind = value(DATA_KIND);

        // The range check guards the array access: 1 maps to values()[0] and length maps to the
        // last constant. Anything 0 or below, or past length, returns null instead of throwing.
        return kind > 0 && kind <= DepositKind.values().length ? DepositKind.values()[kind - 1] : null;
    }

    public int getLeft()
    {
        return value(DATA_LEFT);
    }

    public int getAmount()
    {
        return value(DATA_AMOUNT);
    }
}
