package net.torrorel.arcforge.menu.machine;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.Slot;
import net.torrorel.arcforge.blockentity.machine.ArcCrusherBlockEntity;
import net.torrorel.arcforge.menu.data.WideIntContainerData;
import net.torrorel.arcforge.registry.ModBlocks;
import net.torrorel.arcforge.registry.ModMenuTypes;
import net.torrorel.arcforge.transfer.item.MachineItemHandler;

/**
 * Server/client menu for the Arc Crusher.
 *
 * <p>The crusher has three item slots in a single row: input at 44, main output at 100,
 * and a bonus output at 128.
 *
 * <p>This menu uses the wide int-data helper so values above 16 bits survive sync.
 */
public class ArcCrusherMenu extends MachineMenu {
    /** Machine energy data indices. */
    public static final int DATA_ENERGY = 0;
    public static final int DATA_CAPACITY = 1;

    /** Machine progress, status, redstone, and side-map data indices. */
    public static final int DATA_PROGRESS = 2;
    public static final int DATA_TOTAL = 3;
    public static final int DATA_USAGE = 4;
    public static final int DATA_STATUS = 5;
    public static final int DATA_REDSTONE_MODE = 6;
    public static final int DATA_SIDE_CONFIG = 7;
    /**
     * This is the count of logical values, not container slots. The wide data holds twice as many,
     * 16.
     */
    public static final int DATA_VALUES = 8;

    /** Single-row input/output/bonus slot positions. */
    public static final int INPUT_X = 44;
    public static final int INPUT_Y = 35;

    public static final int OUTPUT_X = 100;
    public static final int OUTPUT_Y = 35;

    public static final int BONUS_X = 128;
    public static final int BONUS_Y = 35;

    public ArcCrusherMenu(int containerId, Inventory inventory, RegistryFriendlyByteBuf extraData) {
        // The client starts with blank items and data sized from the same DATA_VALUES, so synced
        // indices match the server's.
        this(containerId, inventory, extraData.readBlockPos(),
                ArcCrusherBlockEntity.clientItems(), WideIntContainerData.client(DATA_VALUES));
    }

    public ArcCrusherMenu(int containerId, Inventory inventory, BlockPos pos,
            MachineItemHandler items, ContainerData data) {
        super(ModMenuTypes.ARC_CRUSHER.get(), containerId, inventory, pos, items, data,
                DATA_VALUES, ModBlocks.ARC_CRUSHER.get());

        // getInputSlot reads slots.get(0), so the input must stay the first slot added.
        addMachineSlot(0, INPUT_X, INPUT_Y);
        addMachineSlot(1, OUTPUT_X, OUTPUT_Y);
        addMachineSlot(2, BONUS_X, BONUS_Y);

        finish(inventory);
    }

    @Override
    protected int statusIndex() {
        // These indices tell the shared base class which logical values carry status, redstone
        // mode and side configuration.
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

    /** @return the input slot */
    public Slot getInputSlot() {
        return slots.get(0);
    }

    /**
     * Each getter passes a logical index, which then covers a pair of synced slots.
     */
    public int getEnergy() { return value(DATA_ENERGY); }
    public int getCapacity() { return value(DATA_CAPACITY); }
    public int getProgress() { return value(DATA_PROGRESS); }
    public int getTotal() { return value(DATA_TOTAL); }
    public int getUsage() { return value(DATA_USAGE); }
}
