// Stand-in for Minecraft's AbstractContainerMenu: slots, synced data and the click rules of a menu.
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
 * A menu: its slots, its synced ints, the stack the cursor carries, and the vanilla click rules
 * (pick up, place, swap, quick move, throw, clone, collect).
 */
public abstract class AbstractContainerMenu {
    public static final int SLOT_CLICKED_OUTSIDE = -999;

    public final NonNullList<Slot> slots = NonNullList.create();
    private final List<DataSlot> dataSlots = new ArrayList<>();
    private final @Nullable MenuType<?> menuType;
    public final int containerId;
    private ItemStack carried = ItemStack.EMPTY;
    private final List<ItemStack> lastSlots = new ArrayList<>();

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

    protected static void checkContainerSize(Container container, int minSize) {
        if (container.getContainerSize() < minSize) {
            throw new IllegalArgumentException(
                    "Container size " + container.getContainerSize() + " is smaller than expected " + minSize);
        }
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
        lastSlots.add(ItemStack.EMPTY);
        return slot;
    }

    /** The 27 main inventory slots at (left, top), then the hotbar 58 pixels lower. */
    protected void addStandardInventorySlots(Container inventory, int left, int top) {
        addInventoryExtendedSlots(inventory, left, top);
        addInventoryHotbarSlots(inventory, left, top + 58);
    }

    protected void addInventoryExtendedSlots(Container inventory, int left, int top) {
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                addSlot(new Slot(inventory, column + (row + 1) * 9, left + column * 18, top + row * 18));
            }
        }
    }

    protected void addInventoryHotbarSlots(Container inventory, int left, int top) {
        for (int column = 0; column < 9; column++) {
            addSlot(new Slot(inventory, column, left + column * 18, top));
        }
    }

    protected DataSlot addDataSlot(DataSlot dataSlot) {
        dataSlots.add(dataSlot);
        return dataSlot;
    }

    protected void addDataSlots(ContainerData data) {
        for (int i = 0; i < data.getCount(); i++) {
            addDataSlot(DataSlot.forContainer(data, i));
        }
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    public boolean isValidSlotIndex(int index) {
        return index == -1 || index == SLOT_CLICKED_OUTSIDE || index >= 0 && index < slots.size();
    }

    public NonNullList<ItemStack> getItems() {
        NonNullList<ItemStack> items = NonNullList.create();
        for (Slot slot : slots) {
            items.add(slot.getItem());
        }
        return items;
    }

    /** A value synced from the server: sets the data slot. */
    public void setData(int id, int value) {
        dataSlots.get(id).set(value);
    }

    /**
     * Notes which slots and data changed since the last call; the stand-in has no client connection to
     * send them to, so the client copy of a menu is built from its type instead.
     */
    public void broadcastChanges() {
        for (int i = 0; i < slots.size(); i++) {
            ItemStack now = slots.get(i).getItem();
            if (!ItemStack.matches(lastSlots.get(i), now)) {
                lastSlots.set(i, now.copy());
            }
        }
        for (DataSlot dataSlot : dataSlots) {
            dataSlot.checkAndClearUpdateFlag();
        }
    }

    public void broadcastFullState() {
        broadcastChanges();
    }

    public void slotsChanged(Container container) {
        broadcastChanges();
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
        if (!carried.isEmpty()) {
            player.getInventory().placeItemBackInInventory(carried);
            carried = ItemStack.EMPTY;
        }
    }

    /** Returns a container's stacks to the player when the menu closes. */
    protected void clearContainer(Player player, Container container) {
        for (int i = 0; i < container.getContainerSize(); i++) {
            player.getInventory().placeItemBackInInventory(container.removeItemNoUpdate(i));
        }
    }

    public boolean canTakeItemForPickAll(ItemStack carried, Slot slot) {
        return true;
    }

    /** A click on a slot (or outside, -999) with a mouse button or hotbar key. */
    public void clicked(int slotIndex, int button, ContainerInput input, Player player) {
        switch (input) {
            case PICKUP -> doPickup(slotIndex, button == 0 ? ClickAction.PRIMARY : ClickAction.SECONDARY, player);
            case QUICK_MOVE -> doQuickMove(slotIndex, player);
            case SWAP -> doSwap(slotIndex, button, player);
            case CLONE -> doClone(slotIndex, player);
            case THROW -> doThrow(slotIndex, button, player);
            case PICKUP_ALL -> doPickupAll(slotIndex, button, player);
            case QUICK_CRAFT -> {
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

    private void doClone(int slotIndex, Player player) {
        if (slotIndex < 0 || !player.hasInfiniteMaterials() || !carried.isEmpty()) {
            return;
        }
        Slot slot = slots.get(slotIndex);
        if (slot.hasItem()) {
            ItemStack copy = slot.getItem().copy();
            copy.setCount(copy.getMaxStackSize());
            carried = copy;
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

    private void doPickupAll(int slotIndex, int button, Player player) {
        if (slotIndex < 0 || carried.isEmpty()) {
            return;
        }
        Slot clicked = slots.get(slotIndex);
        if (clicked.hasItem() && clicked.mayPickup(player)) {
            return;
        }
        int start = button == 0 ? 0 : slots.size() - 1;
        int step = button == 0 ? 1 : -1;
        for (int pass = 0; pass < 2; pass++) {
            for (int i = start; i >= 0 && i < slots.size() && carried.getCount() < carried.getMaxStackSize(); i += step) {
                Slot slot = slots.get(i);
                ItemStack there = slot.getItem();
                if (slot.hasItem() && ItemStack.isSameItemSameComponents(there, carried)
                        && slot.mayPickup(player) && canTakeItemForPickAll(carried, slot)
                        && (pass != 0 || there.getCount() != there.getMaxStackSize())) {
                    ItemStack taken = slot.safeTake(there.getCount(),
                            carried.getMaxStackSize() - carried.getCount(), player);
                    carried.grow(taken.getCount());
                }
            }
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
