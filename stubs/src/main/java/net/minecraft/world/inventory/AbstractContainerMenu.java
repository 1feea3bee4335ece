// Stand-in for Minecraft's AbstractContainerMenu: slots, click rules and syncing of a menu.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import org.jspecify.annotations.Nullable;

/**
 * A menu: its slots, the stack the cursor carries, the vanilla click rules (pick up, place, swap,
 * quick move, throw), and syncing of slots and data to the client's copy.
 */
public abstract class AbstractContainerMenu {
    public static final int SLOT_CLICKED_OUTSIDE = -999;

    public final NonNullList<Slot> slots = NonNullList.create();
    private final @Nullable MenuType<?> menuType;
    public final int containerId;
    private ItemStack carried = ItemStack.EMPTY;
    private final List<ContainerData> dataSlots = new ArrayList<>();
    private @Nullable AbstractContainerMenu client;

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public @Nullable MenuType<?> getType() {
        return menuType;
    }

    protected static boolean stillValid(ContainerLevelAccess access, Player player, Block block) {
        return access.evaluate((level, pos) -> level.getBlockState(pos).is(block)
                && player.isWithinBlockInteractionRange(pos, 4.0), true);
    }

    protected static void checkContainerDataCount(ContainerData data, int minCount) {
        if (data.getCount() < minCount) {
            throw new IllegalArgumentException(
                    "Container data count " + data.getCount() + " is smaller than expected " + minCount);
        }
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    /** The 27 main inventory slots at (left, top), then the hotbar 58 pixels lower. */
    protected void addStandardInventorySlots(Container inventory, int left, int top) {
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                addSlot(new Slot(inventory, column + (row + 1) * 9, left + column * 18, top + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            addSlot(new Slot(inventory, column, left + column * 18, top + 58));
        }
    }

    protected void addDataSlots(ContainerData data) {
        dataSlots.add(data);
    }

    /** The client's copy of this menu, which {@link #broadcastChanges()} keeps in step. */
    public void setClientCopy(@Nullable AbstractContainerMenu client) {
        this.client = client;
    }

    /** Sends changed slot stacks and data values to the client copy; values travel as 16-bit shorts. */
    public void broadcastChanges() {
        // This stub copies straight into another menu object. Vanilla sends changes through its
        // synchronizer as packets, and it also syncs the carried stack, which this stub never
        // does.
        if (client == null) {
            return;
        }
        for (int i = 0; i < Math.min(slots.size(), client.slots.size()); i++) {
            ItemStack stack = slots.get(i).getItem();
            if (!ItemStack.matches(stack, client.slots.get(i).getItem())) {
                client.slots.get(i).set(stack.copy());
            }
        }
        for (int d = 0; d < Math.min(dataSlots.size(), client.dataSlots.size()); d++) {
            ContainerData from = dataSlots.get(d);
            ContainerData to = client.dataSlots.get(d);
            for (int i = 0; i < Math.min(from.getCount(), to.getCount()); i++) {
                to.set(i, (short) from.get(i));
            }
        }
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    /** A button press from the screen; true when the menu handled it. */
    public boolean clickMenuButton(Player player, int id) {
        return false;
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack carried) {
        this.carried = carried;
    }

    /** The menu closes: the carried stack goes back to the player. */
    public void removed(Player player) {
        // This stub always puts the carried stack back into the inventory. Vanilla does this only
        // for server players, and it drops the stack instead when the player has been removed or
        // has disconnected.
        if (!carried.isEmpty()) {
            player.getInventory().placeItemBackInInventory(carried);
            carried = ItemStack.EMPTY;
        }
    }

    /** A click on a slot (or outside, -999): pick up/place, quick move, hotbar swap or throw. */
    public void clicked(int slotIndex, int button, ContainerInput input, Player player) {
        // Only four input kinds act in this stub; CLONE, QUICK_CRAFT and PICKUP_ALL do nothing
        // here. Vanilla handles creative cloning, drag-splitting and double-click collecting.
        switch (input) {
            case PICKUP -> doPickup(slotIndex, button == 0 ? ClickAction.PRIMARY : ClickAction.SECONDARY, player);
            case QUICK_MOVE -> doQuickMove(slotIndex, player);
            case SWAP -> doSwap(slotIndex, button, player);
            case THROW -> doThrow(slotIndex, button, player);
            default -> {
            }
        }
    }

    private void doPickup(int slotIndex, ClickAction action, Player player) {
        if (slotIndex == SLOT_CLICKED_OUTSIDE) {
            if (!carried.isEmpty()) {
                if (action == ClickAction.PRIMARY) {
                    player.drop(carried, true);
                    carried = ItemStack.EMPTY;
                } else {
                    player.drop(carried.split(1), true);
                }
            }
            return;
        }
        if (slotIndex < 0) {
            return;
        }
        Slot slot = slots.get(slotIndex);
        ItemStack inSlot = slot.getItem();
        // Only the carried item's hook is asked here. Vanilla also lets the item already in the
        // slot handle the click through overrideOtherStackedOnMe, which this stub skips.
        if (!carried.isEmpty() && carried.overrideStackedOnOther(slot, action, player)) {
            return;
        }
        if (inSlot.isEmpty()) {
            if (!carried.isEmpty()) {
                int count = action == ClickAction.PRIMARY ? carried.getCount() : 1;
                carried = slot.safeInsert(carried, count);
            }
        } else if (slot.mayPickup(player)) {
            if (carried.isEmpty()) {
                int count = action == ClickAction.PRIMARY ? inSlot.getCount() : (inSlot.getCount() + 1) / 2;
                carried = slot.safeTake(count, Integer.MAX_VALUE, player);
            } else if (slot.mayPlace(carried)) {
                if (ItemStack.isSameItemSameComponents(inSlot, carried)) {
                    int count = action == ClickAction.PRIMARY ? carried.getCount() : 1;
                    carried = slot.safeInsert(carried, count);
                } else if (carried.getCount() <= slot.getMaxStackSize(carried)) {
                    ItemStack taken = inSlot;
                    slot.setByPlayer(carried, inSlot);
                    carried = taken;
                }
            } else if (ItemStack.isSameItemSameComponents(inSlot, carried)) {
                int room = carried.getMaxStackSize() - carried.getCount();
                ItemStack taken = slot.safeTake(inSlot.getCount(), room, player);
                carried.grow(taken.getCount());
            }
        }
        slot.setChanged();
    }

    private void doQuickMove(int slotIndex, Player player) {
        if (slotIndex < 0) {
            return;
        }
        Slot slot = slots.get(slotIndex);
        if (!slot.mayPickup(player)) {
            return;
        }
        ItemStack moved = quickMoveStack(player, slotIndex);
        while (!moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved)) {
            moved = quickMoveStack(player, slotIndex);
        }
    }

    private void doSwap(int slotIndex, int button, Player player) {
        if (slotIndex < 0 || (button < 0 || button >= 9) && button != 40) {
            return;
        }
        Inventory inventory = player.getInventory();
        Slot slot = slots.get(slotIndex);
        ItemStack fromInventory = inventory.getItem(button);
        ItemStack inSlot = slot.getItem();
        if (fromInventory.isEmpty() && inSlot.isEmpty()) {
            return;
        }
        if (fromInventory.isEmpty()) {
            if (slot.mayPickup(player)) {
                inventory.setItem(button, inSlot);
                slot.setByPlayer(ItemStack.EMPTY);
                slot.onTake(player, inSlot);
            }
        } else if (inSlot.isEmpty()) {
            if (slot.mayPlace(fromInventory)) {
                int max = slot.getMaxStackSize(fromInventory);
                if (fromInventory.getCount() > max) {
                    slot.setByPlayer(fromInventory.split(max));
                } else {
                    inventory.setItem(button, ItemStack.EMPTY);
                    slot.setByPlayer(fromInventory);
                }
            }
        } else if (slot.mayPickup(player) && slot.mayPlace(fromInventory)) {
            int max = slot.getMaxStackSize(fromInventory);
            if (fromInventory.getCount() > max) {
                slot.setByPlayer(fromInventory.split(max));
                slot.onTake(player, inSlot);
                if (!inventory.add(inSlot)) {
                    player.drop(inSlot, true);
                }
            } else {
                inventory.setItem(button, inSlot);
                slot.setByPlayer(fromInventory);
                slot.onTake(player, inSlot);
            }
        }
    }

    private void doThrow(int slotIndex, int button, Player player) {
        if (slotIndex < 0 || !carried.isEmpty()) {
            return;
        }
        Slot slot = slots.get(slotIndex);
        int count = button == 0 ? 1 : slot.getItem().getCount();
        ItemStack thrown = slot.safeTake(count, Integer.MAX_VALUE, player);
        if (!thrown.isEmpty()) {
            player.drop(thrown, true);
        }
    }

    /**
     * Moves as much of the stack as fits into slots [start, end): first onto matching stacks, then into
     * empty slots, backwards when {@code reverse}. Shrinks the stack; true when anything moved.
     */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        int i = reverse ? end - 1 : start;
        if (stack.isStackable()) {
            while (!stack.isEmpty() && (reverse ? i >= start : i < end)) {
                Slot slot = slots.get(i);
                ItemStack there = slot.getItem();
                if (!there.isEmpty() && ItemStack.isSameItemSameComponents(stack, there)) {
                    int total = there.getCount() + stack.getCount();
                    int max = slot.getMaxStackSize(there);
                    if (total <= max) {
                        stack.setCount(0);
                        there.setCount(total);
                        slot.setChanged();
                        moved = true;
                    } else if (there.getCount() < max) {
                        stack.shrink(max - there.getCount());
                        there.setCount(max);
                        slot.setChanged();
                        moved = true;
                    }
                }
                i += reverse ? -1 : 1;
            }
        }
        if (!stack.isEmpty()) {
            i = reverse ? end - 1 : start;
            while (reverse ? i >= start : i < end) {
                Slot slot = slots.get(i);
                ItemStack there = slot.getItem();
                if (there.isEmpty() && slot.mayPlace(stack)) {
                    int max = slot.getMaxStackSize(stack);
                    slot.setByPlayer(stack.split(Math.min(stack.getCount(), max)));
                    slot.setChanged();
                    moved = true;
                    break;
                }
                i += reverse ? -1 : 1;
            }
        }
        return moved;
    }
}
