package net.torrorel.arcforge.menu.storage;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.ints.IntList;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.item.ResourceHandlerSlot;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;
import net.torrorel.arcforge.block.storage.ItemReservoirBlock;
import net.torrorel.arcforge.blockentity.storage.ItemReservoirBlockEntity;
import net.torrorel.arcforge.blockentity.storage.ItemReservoirStore;
import net.torrorel.arcforge.menu.data.WideIntContainerData;
import net.torrorel.arcforge.registry.ModMenuTypes;
import net.torrorel.arcforge.transfer.item.FilteredItemHandler;

import org.jspecify.annotations.Nullable;

/**
 * Menu for {@link ItemReservoirBlockEntity}: the whole store presented as one
 * scrolling grid of nine columns, six rows visible at a time. The screen
 * scrolls by sending {@link #SCROLL_BUTTON} presses.
 *
 * <p>On the server the window slots map through the match list of the current
 * {@linkplain #setQuery query} to store slots. On the client the reservoir is
 * null: the window is a synced {@link FilteredItemHandler}, and the store slot
 * count, match count and row offset arrive as container data.
 */
public class ItemReservoirMenu extends AbstractContainerMenu {
    public static final int COLUMNS = 9;
    public static final int VISIBLE_ROWS = 6;
    public static final int VISIBLE_SLOTS = COLUMNS * VISIBLE_ROWS;

    /** Scroll to row {@code buttonId - SCROLL_BUTTON}. */
    public static final int SCROLL_BUTTON = 1000;

    public static final int SLOTS_X = 8;
    public static final int SLOTS_Y = 18;
    public static final int INVENTORY_Y = 140;

    /** The longest query kept; longer text is truncated. */
    public static final int MAX_QUERY = 64;

    /**
     * These are indices of logical values, not raw data slots. Each value spans two raw slots.
     */
    private static final int DATA_SLOTS = 0;
    private static final int DATA_MATCHES = 1;
    private static final int DATA_OFFSET = 2;
    private static final int DATA_VALUES = 3;

    private final ContainerLevelAccess access;
    /** Server-side only: the store. Null on the client. */
    private final @Nullable ItemReservoirBlockEntity reservoir;
    /** {@value #DATA_VALUES} synced values. */
    private final ContainerData data;

    /** Store slot indices that match the current query, in store order. */
    final IntList matches = new IntArrayList();

    /** Current query. */
    private String query = "";
    /**
     * This is counted in rows, not slots. Client and server each keep their own copy, and the
     * server's is synced as DATA_OFFSET.
     */
    int rowOffset;

    /** Client side of the opener packet — the store arrives as synced slot data. */
    public ItemReservoirMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf extraData) {
        this(
            containerId,
            playerInventory,
            extraData.readBlockPos(),
            null,
            new FilteredItemHandler(
                VISIBLE_SLOTS,
                (slot, resource) -> ItemReservoirBlockEntity.accepts(resource),
                () -> {}
            ),
            WideIntContainerData.client(DATA_VALUES)
        );
    }

    /** Server side: the window reads through the reservoir's store. */
    public ItemReservoirMenu(int containerId, Inventory playerInventory, ItemReservoirBlockEntity reservoir) {
        // A null window and null data select the server path, where the data values are computed
        // live from this menu.
        this(containerId, playerInventory, reservoir.getBlockPos(), reservoir, null, null);
        reservoir.startOpen(playerInventory.player);
    }

    private ItemReservoirMenu(
        int containerId,
        Inventory playerInventory,
        BlockPos pos,
        @Nullable ItemReservoirBlockEntity reservoir,
        @Nullable FilteredItemHandler clientWindow,
        @Nullable ContainerData clientData
    ) {
        super(ModMenuTypes.ITEM_RESERVOIR.get(), containerId);
        this.access = ContainerLevelAccess.create(playerInventory.player.level(), pos);
        this.reservoir = reservoir;
        // On the server each value is read from the current state when synced. The default branch
        // covers DATA_OFFSET.
        this.data = clientData != null ? clientData : new WideIntContainerData(DATA_VALUES) {
            @Override
            protected int getValue(int id) {
                return switch (id) {
                    case DATA_SLOTS -> store().slots();
                    case DATA_MATCHES -> matches.size();
                    default -> rowOffset;
                };
            }
        };
        // Each wide value takes two data slots.
        this.checkContainerDataCount(this.data, DATA_VALUES * 2);

        if (clientWindow != null) {
            // Client: a plain synced backing.
            for (int i = 0; i < VISIBLE_SLOTS; i++) {
                this.addSlot(new ResourceHandlerSlot(
                    clientWindow,
                    clientWindow::set,
                    i,
                    SLOTS_X + i % COLUMNS * 18,
                    SLOTS_Y + i / COLUMNS * 18
                ));
            }
        } else {
            // This runs before any slot exists, so the windowMoved inside it finds nothing to
            // clear.
            this.refreshMatches();
            Window window = new Window();
            for (int i = 0; i < VISIBLE_SLOTS; i++) {
                this.addSlot(new WindowSlot(window, i, SLOTS_X + i % COLUMNS * 18, SLOTS_Y + i / COLUMNS * 18));
            }
        }
        // The player inventory follows the VISIBLE_SLOTS window slots. quickMoveStack relies on
        // indices from VISIBLE_SLOTS upward being inventory.
        this.addStandardInventorySlots(playerInventory, 8, INVENTORY_Y);
        this.addDataSlots(this.data);
    }

    final ItemReservoirStore store() {
        // This only works on the server, because reservoir is null on the client.
        return this.reservoir.getStore();
    }

    /**
     * The search predicate: {@code @} prefix matches the namespace, anything
     * else is a case-insensitive substring of the item's display name or
     * registry path; blank matches everything, and nothing else matches air.
     */
    public static boolean matches(ItemStack stack, String query) {
        String q = query.trim().toLowerCase(Locale.ROOT);
        if (q.isEmpty()) {
            return true;
        }
        if (stack.isEmpty()) {
            return false;
        }
        if (q.startsWith("@")) {
            return BuiltInRegistries.ITEM.getKey(stack.getItem()).getNamespace().contains(q.substring(1));
        }
        return stack.getHoverName().getString().toLowerCase(Locale.ROOT).contains(q)
            || BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath().replace('_', ' ').contains(q);
    }

    /**
     * Rebuilds the match list from the store; when it changed, the row offset
     * is clamped and the window refreshed.
     */
    private void refreshMatches() {
        ItemReservoirStore store = this.store();
        IntList fresh = new IntArrayList();
        for (int s = 0, n = store.slots(); s < n; s++) {
            // An empty query keeps every store slot, air included, so the grid shows the whole
            // store with its empty slots.
            if (this.query.isEmpty() || matches(store.getStack(s), this.query)) {
                fresh.add(s);
            }
        }
        // This runs on every broadcastChanges, so the window is only invalidated when the list
        // actually changed.
        if (!fresh.equals(this.matches)) {
            this.matches.clear();
            this.matches.addAll(fresh);
            // Shrinking matches can strand the offset. With 100 matches there are 12 rows and the
            // maximum offset is 6. If the count drops to 60, there are 7 rows and the offset is
            // clamped to 1.
            this.rowOffset = Math.min(this.rowOffset, this.getMaxOffset());
            this.windowMoved();
        }
    }

    /**
     * Sets the search query, truncated to {@link #MAX_QUERY}, and scrolls back
     * to the top. On the server the matches are rebuilt.
     */
    public void setQuery(String query) {
        if (query.length() > MAX_QUERY) {
            query = query.substring(0, MAX_QUERY);
        }
        if (!query.equals(this.query)) {
            this.query = query;
            this.rowOffset = 0;
            // The client only records the query and resets its offset. Its match count arrives
            // from the server as DATA_MATCHES.
            if (this.reservoir != null) {
                this.refreshMatches();
                // refreshMatches only moves the window when the list changed. The offset reset to
                // 0 moves it regardless.
                this.windowMoved();
            }
        }
    }

    /** Server side: rematch first, so the sync that follows sees the current store state. */
    @Override
    public void broadcastChanges() {
        // After the block entity is removed its store is no longer read, and the last synced state
        // stays.
        if (this.reservoir != null && !this.reservoir.isRemoved()) {
            this.refreshMatches();
        }
        super.broadcastChanges();
    }

    /** The store slot behind a window slot, or -1 when no match is there. */
    private int storeIndex(int windowSlot) {
        // For example, with offset 2, window slot 5 maps to match 2 * 9 + 5 = 23.
        int i = this.rowOffset * COLUMNS + windowSlot;
        return i < this.matches.size() ? this.matches.getInt(i) : -1;
    }

    /** Rows of matches. */
    public int getRows() {
        int matches = this.reservoir != null ? this.matches.size() : WideIntContainerData.read(this.data, DATA_MATCHES);
        // This rounds up, so 10 matches make 2 rows.
        return (matches + COLUMNS - 1) / COLUMNS;
    }

    /** The synced store slot count. */
    public int getStoreSlots() {
        return WideIntContainerData.read(this.data, DATA_SLOTS);
    }

    public int getMaxOffset() {
        return Math.max(0, this.getRows() - VISIBLE_ROWS);
    }

    public int getRowOffset() {
        return this.rowOffset;
    }

    /**
     * Client side: when the local offset is past the current range, take the
     * server's {@link #DATA_OFFSET}, clamped to the range.
     */
    public void followServerOffset() {
        // A local offset still in range is kept, so client-side scrolling is not overridden by the
        // server's value.
        if (this.reservoir == null && this.rowOffset > this.getMaxOffset()) {
            this.rowOffset = Math.min(WideIntContainerData.read(this.data, DATA_OFFSET), this.getMaxOffset());
        }
    }

    /** Repositions the window: the slots' contents are entirely new. */
    public void setRowOffset(int offset) {
        this.rowOffset = Math.clamp(offset, 0, this.getMaxOffset());
        this.windowMoved();
    }

    private void windowMoved() {
        // The bound on slots.size() covers calls made while slots are still being added. Client
        // slots are not WindowSlots and are skipped.
        for (int i = 0; i < VISIBLE_SLOTS && i < this.slots.size(); i++) {
            if (this.slots.get(i) instanceof WindowSlot windowSlot) {
                windowSlot.moved();
            }
        }
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // The button id carries the target row, so 1003 scrolls to row 3. Rows past the current
        // maximum offset are refused.
        if (id >= SCROLL_BUTTON && id <= SCROLL_BUTTON + this.getMaxOffset()) {
            this.setRowOffset(id - SCROLL_BUTTON);
            return true;
        }
        return false;
    }

    /**
     * The windowed view slots draw through, mapped to store slots by
     * {@link #storeIndex}. Operations on a window slot without a match are
     * refused or read empty.
     */
    private final class Window implements ResourceHandler<ItemResource> {
        @Override
        public int size() {
            return VISIBLE_SLOTS;
        }

        @Override
        public ItemResource getResource(int index) {
            int s = ItemReservoirMenu.this.storeIndex(index);
            return s < 0 ? ItemResource.EMPTY : ItemReservoirMenu.this.store().handler().getResource(s);
        }

        @Override
        public long getAmountAsLong(int index) {
            int s = ItemReservoirMenu.this.storeIndex(index);
            return s < 0 ? 0 : ItemReservoirMenu.this.store().handler().getAmountAsLong(s);
        }

        @Override
        public long getCapacityAsLong(int index, ItemResource resource) {
            int s = ItemReservoirMenu.this.storeIndex(index);
            return s < 0 ? 0 : ItemReservoirMenu.this.store().handler().getCapacityAsLong(s, resource);
        }

        @Override
        public boolean isValid(int index, ItemResource resource) {
            int s = ItemReservoirMenu.this.storeIndex(index);
            return s >= 0 && ItemReservoirMenu.this.store().handler().isValid(s, resource);
        }

        @Override
        public int insert(int index, ItemResource resource, int amount, TransactionContext transaction) {
            int s = ItemReservoirMenu.this.storeIndex(index);
            return s < 0 ? 0 : ItemReservoirMenu.this.store().handler().insert(s, resource, amount, transaction);
        }

        @Override
        public int extract(int index, ItemResource resource, int amount, TransactionContext transaction) {
            int s = ItemReservoirMenu.this.storeIndex(index);
            return s < 0 ? 0 : ItemReservoirMenu.this.store().handler().extract(s, resource, amount, transaction);
        }

        void set(int index, ItemResource resource, int amount) {
            int s = ItemReservoirMenu.this.storeIndex(index);
            if (s >= 0) {
                ItemReservoirMenu.this.store().set(s, resource, amount);
            }
        }
    }

    /** A {@link ResourceHandlerSlot} over the window that can drop its cached stack when the window moves. */
    private static final class WindowSlot extends ResourceHandlerSlot {
        WindowSlot(Window window, int index, int x, int y) {
            super(window, window::set, index, x, y);
        }

        void moved() {
            this.clearCachedReturnStack();
        }
    }

    /**
     * Window slots move to the player inventory; inventory stacks go into the
     * store on the server, or into the window slots on the client.
     */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = this.slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        if (index < VISIBLE_SLOTS) {
            // Window to inventory, filled from the end of the range, so the hotbar is tried before
            // the main inventory.
            if (!this.moveItemStackTo(stack, VISIBLE_SLOTS, this.slots.size(), true)) {
                return ItemStack.EMPTY;
            }
        } else if (this.reservoir != null) {
            // This goes straight to the store rather than through the window, so the stack can
            // land in any store slot, not only the visible matches.
            int moved = this.insertAnywhere(stack);
            if (moved == 0) {
                return ItemStack.EMPTY;
            }
            // insertAnywhere leaves the stack untouched, so the inserted amount is taken off it
            // here.
            stack.shrink(moved);
        } else if (!this.moveItemStackTo(stack, 0, VISIBLE_SLOTS, false)) {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        // When nothing moved, EMPTY is returned so the shift-click stops.
        if (stack.getCount() == original.getCount()) {
            return ItemStack.EMPTY;
        }
        slot.onTake(player, stack);
        return original;
    }

    /** Files a stack into matching slots first, then empty ones; returns how many went in. */
    private int insertAnywhere(ItemStack stack) {
        ResourceHandler<ItemResource> handler = this.store().handler();
        ItemResource resource = ItemResource.of(stack);
        int remaining = stack.getCount();
        // All inserts share one root transaction and are committed together.
        try (Transaction tx = Transaction.openRoot()) {
            for (int pass = 0; pass < 2 && remaining > 0; pass++) {
                for (int s = 0; s < handler.size() && remaining > 0; s++) {
                    ItemResource onSlot = handler.getResource(s);
                    // The first pass tops up slots already holding this item. The second uses
                    // empty slots. This way stacks merge before new slots are taken.
                    if (pass == 0 ? onSlot.equals(resource) : onSlot.isEmpty()) {
                        remaining -= handler.insert(s, resource, remaining, tx);
                    }
                }
            }
            tx.commit();
        }
        return stack.getCount() - remaining;
    }

    @Override
    public boolean stillValid(Player player) {
        // On the server the block entity at the position must still be this reservoir.
        return this.access.evaluate(
            (level, pos) -> level.getBlockState(pos).getBlock() instanceof ItemReservoirBlock
                    && (this.reservoir == null
                        || level.getBlockEntity(pos) == this.reservoir && !this.reservoir.isRemoved())
                    && player.isWithinBlockInteractionRange(pos, 4.0),
            true
        );
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        if (this.reservoir != null) {
            // This pairs with the startOpen call in the server constructor. Client menus never
            // opened the reservoir.
            this.reservoir.stopOpen(player);
        }
    }
}
