/*
 * Builds the client-side menu for a two-slot machine. The network constructor reads the block
 * position and delegates to the private constructor. That constructor gives the superclass a new
 * item handler, a client data buffer of eight values and the block found at that position, then
 * adds both slots before calling finish. The getters and index overrides read fixed positions of
 * that shared data array: five values at 0 to 4, then status, redstone mode and side configuration
 * at 5 to 7.
 */
package net.torrorel.arcforge.menu.machine;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.torrorel.arcforge.menu.data.WideIntContainerData;
import net.torrorel.arcforge.registry.ModMenuTypes;
import net.torrorel.arcforge.transfer.item.MachineItemHandler;
import net.torrorel.arcforge.upgrade.UpgradeType;

/** The Seed Extractor's menu: input and output slot, energy and progress, in the Arc Crusher's data layout. */
public class SeedExtractorMenu extends MachineMenu {
    /**
     * Number of synced ints; it must cover every index read below, the highest being 7.
     */
    public static final int DATA_VALUES = 8;

    public SeedExtractorMenu(int containerId, Inventory inventory, RegistryFriendlyByteBuf extraData) {
        this(containerId, inventory, extraData.readBlockPos());
    }

    private SeedExtractorMenu(int containerId, Inventory inventory, BlockPos pos) {
        // The handler's filter lambda returns false for every slot and resource, its callback does
        // nothing, and it is given speed and energy as upgrade types.
        super(ModMenuTypes.SEED_EXTRACTOR.get(), containerId, inventory, pos,
                new MachineItemHandler(2, (slot, resource) -> false, EnumSet.of(UpgradeType.SPEED, UpgradeType.ENERGY),
                        () -> {}),
                WideIntContainerData.client(DATA_VALUES), DATA_VALUES,
                inventory.player.level().getBlockState(pos).getBlock());
        // Slot 0 sits at x 44 and slot 1 at x 100, both at y 35; the slot indices must match the
        // handler's two slots.
        addMachineSlot(0, 44, 35);
        addMachineSlot(1, 100, 35);
        finish(inventory);
    }

    @Override
    protected int statusIndex() {
        return 5;
    }

    @Override
    protected int redstoneIndex() {
        return 6;
    }

    @Override
    protected int sidesIndex() {
        return 7;
    }

    public int getEnergy() {
        return value(0);
    }

    public int getCapacity() {
        return value(1);
    }

    public int getProgress() {
        return value(2);
    }

    public int getTotal() {
        return value(3);
    }

    public int getUsage() {
        return value(4);
    }
}
