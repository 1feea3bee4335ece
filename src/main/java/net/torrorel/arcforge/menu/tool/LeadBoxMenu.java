/*
 * Shows a 3x3 grid whose slots live in a nine-slot container; the container is filled from the box
 * item's CONTAINER component once, in the constructor, and each later change to it is copied back
 * to the item by the overridden setChanged. The box is looked up again in the player's inventory
 * on each save and validity check, and writes happen only while that slot still holds the very
 * stack instance that was opened. Clicks, hotbar-key swaps and shift-clicks on the box's own slot
 * are refused, and the menu becomes invalid once the player selects another hotbar slot.
 */
package net.torrorel.arcforge.menu.tool;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.torrorel.arcforge.item.storage.LeadBoxItem;
import net.torrorel.arcforge.registry.ModMenuTypes;

/**
 * The Lead Box screen: a 3x3 slot grid. The contents live in the box item's
 * {@link DataComponents#CONTAINER} component, written through on every change
 * and read back whenever the menu is created.
 */
public class LeadBoxMenu extends AbstractContainerMenu {
    /**
     * Top-left corner of the grid in screen pixels; each further column and row sits 18 px on.
     */
    public static final int GRID_X = 62;
    public static final int GRID_Y = 17;

    private final Player player;
    private final int boxSlot;
    /** The menu slot index of the opened box; it cannot be moved. */
    private final int hotbarSlotIndex;
    /** Guards the box against being swapped out from under the screen. */
    private final ItemStack opened;
    /**
     * True while load() fills the grid; SimpleContainer.setItem calls setChanged, so without this
     * flag each of the nine writes would save a half-filled grid back onto the box.
     */
    private boolean loading;

    private final SimpleContainer contents = new SimpleContainer(9) {
        @Override
        public void setChanged() {
            super.setChanged();
            LeadBoxMenu.this.save();
        }
    };

    /** Client side: the inventory slot index of the box is read from the buffer. */
    public LeadBoxMenu(int containerId, Inventory inventory, RegistryFriendlyByteBuf extra) {
        // The server has to write the box's inventory slot index as a VarInt first, or this reads
        // the wrong value.
        this(containerId, inventory, extra.readVarInt());
    }

    public LeadBoxMenu(int containerId, Inventory inventory, int boxSlot) {
        super(ModMenuTypes.LEAD_BOX.get(), containerId);
        this.player = inventory.player;
        this.boxSlot = boxSlot;
        // Kept as the stack instance itself; save() and stillValid() compare it with == to spot a
        // different stack placed in the same slot.
        this.opened = inventory.getItem(boxSlot);

        load();

        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                // No nested containers or bundles inside the box.
                this.addSlot(new Slot(contents, row * 3 + column, GRID_X + column * 18, GRID_Y + row * 18) {
                    @Override
                    public boolean mayPlace(ItemStack stack) {
                        return stack.getItem().canFitInsideContainerItems()
                                && !stack.has(DataComponents.CONTAINER)
                                && !stack.has(DataComponents.BUNDLE_CONTENTS);
                    }
                });
            }
        }
        addStandardInventorySlots(inventory, 8, 84);
        // Grid slots take menu indices 0-8, the main inventory 9-35 and the hotbar 36-44, so
        // hotbar slot k is 36 + k; boxSlot 2 gives 38. This assumes boxSlot is a hotbar index from
        // 0 to 8.
        this.hotbarSlotIndex = 36 + boxSlot;
    }

    public ItemStack box() {
        return player.getInventory().getItem(boxSlot);
    }

    private void load() {
        loading = true;
        NonNullList<ItemStack> stacks = NonNullList.withSize(9, ItemStack.EMPTY);
        // A box with no component gives the EMPTY contents, leaving all nine slots empty.
        box().getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY).copyInto(stacks);
        for (int i = 0; i < 9; i++) {
            contents.setItem(i, stacks.get(i));
        }
        loading = false;
    }

    private void save() {
        ItemStack box = box();
        // Skipping here keeps the grid from being written onto some other item that has taken the
        // box's slot.
        if (loading || box != opened || !(box.getItem() instanceof LeadBoxItem)) {
            return;
        }
        List<ItemStack> stacks = new ArrayList<>();
        for (int i = 0; i < 9; i++) {
            // Copies keep the stored component apart from the stacks the grid goes on changing.
            stacks.add(contents.getItem(i).copy());
        }
        box.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(stacks));
    }

    @Override
    public void clicked(int slotIndex, int buttonNum, ContainerInput containerInput, Player player) {
        // The opened box must stay put: neither clicked, nor swapped by its hotbar key.
        if (slotIndex == hotbarSlotIndex || (containerInput == ContainerInput.SWAP && buttonNum == boxSlot)) {
            return;
        }
        super.clicked(slotIndex, buttonNum, containerInput, player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = this.slots.get(index);
        if (!slot.hasItem() || index == hotbarSlotIndex) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        // Grid slots move into the player slots, trying from the end (the hotbar) first; player
        // slots move into the grid. All grid slots share one filter, so slot 0 stands in for them
        // all.
        if (index < 9) {
            if (!this.moveItemStackTo(stack, 9, this.slots.size(), true)) {
                return ItemStack.EMPTY;
            }
        } else if (!this.slots.get(0).mayPlace(stack) || !this.moveItemStackTo(stack, 0, 9, false)) {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            // A partial move still has to reach setChanged so the box is saved.
            slot.setChanged();
        }
        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        // Switching the held hotbar slot, or having the box replaced, ends the menu.
        return player.getInventory().getSelectedSlot() == boxSlot
                && box() == opened
                && box().getItem() instanceof LeadBoxItem;
    }
}
