/*
 * Builds the container for a repository block: one input slot backed by a filtered item handler,
 * the player inventory, and five synced integers read back through typed getters. The client
 * constructor reads the block position from the opener buffer and builds a local one-slot handler
 * that admits only stacks the block entity accepts, plus five blank values that syncing fills in.
 * Both paths end in the main constructor, which adds the input first so it is always slot 0.
 */
package net.torrorel.arcforge.menu.nuclear;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.transfer.item.ResourceHandlerSlot;
import net.torrorel.arcforge.blockentity.nuclear.GeologicalRepositoryBlockEntity;
import net.torrorel.arcforge.menu.common.MenuReach;
import net.torrorel.arcforge.registry.ModBlocks;
import net.torrorel.arcforge.registry.ModMenuTypes;
import net.torrorel.arcforge.transfer.item.FilteredItemHandler;

/**
 * Menu for the Geological Repository: one filtered input slot, the player
 * inventory, and five synced status values (logs, casks, rods, activity and
 * site validity).
 */
public class GeologicalRepositoryMenu extends AbstractContainerMenu {
    /** The single input slot. */
    public static final int SLOT_X = 80;
    public static final int SLOT_Y = 52;

    /**
     * Binds the reach check in stillValid to this level and position.
     */
    private final ContainerLevelAccess access;
    private final ContainerData data;

    public GeologicalRepositoryMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf extraData) {
        // The opener buffer must begin with the block position, since it is read first here.
        this(containerId, playerInventory, extraData.readBlockPos(),
            new FilteredItemHandler(1,
                (slot, resource) -> GeologicalRepositoryBlockEntity.accepts(resource.toStack(1)),
                () -> {}),
            new SimpleContainerData(5));
    }

    public GeologicalRepositoryMenu(
        int containerId,
        Inventory playerInventory,
        BlockPos pos,
        FilteredItemHandler slot,
        ContainerData data
    ) {
        super(ModMenuTypes.GEOLOGICAL_REPOSITORY.get(), containerId);
        this.access = ContainerLevelAccess.create(playerInventory.player.level(), pos);
        this.data = data;
        // Writes from the slot go through the handler's set, bypassing its insert path.
        this.addSlot(new ResourceHandlerSlot(slot, slot::set, 0, SLOT_X, SLOT_Y));
        // Player inventory follows the input, taking slots 1 onward.
        this.addStandardInventorySlots(playerInventory, 8, 84);
        // Registers all five values for server-to-client sync; the getters below read these
        // indices.
        this.addDataSlots(data);
    }

    /** Synced log count. */
    public int logs() {
        return this.data.get(0);
    }

    /** Synced cask count. */
    public int casks() {
        return this.data.get(1);
    }

    /** Synced rod count. */
    public int rods() {
        return this.data.get(2);
    }

    /** Activity, synced in tenths. */
    public double activity() {
        // A synced 125 reads back as 12.5.
        return this.data.get(3) / 10.0;
    }

    /** Whether the server reports the site as valid. */
    public boolean validSite() {
        // Any nonzero value counts as valid.
        return this.data.get(4) != 0;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = this.slots.get(index);
        // Shift-clicking the input does nothing; only inventory stacks move.
        if (!slot.hasItem() || index == 0) { // slot 0 is the input
            return ItemStack.EMPTY;
        }

        ItemStack stack = slot.getItem();
        // Copied before moveItemStackTo shrinks the stack, so the caller sees the pre-move stack.
        ItemStack original = stack.copy();
        // Targets only slot 0 (range 0 to 1), and only stacks the block entity accepts.
        if (!GeologicalRepositoryBlockEntity.accepts(stack) || !this.moveItemStackTo(stack, 0, 1, false)) {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        return MenuReach.stillValid(this.access, player, ModBlocks.GEOLOGICAL_REPOSITORY.get());
    }
}
