/*
 * One block of a reservoir box. It keeps its own slots, while its item handler, comparator signal
 * and tick all go through an ItemReservoirStore shared by the box. The store is built from the
 * level when first needed, and rebuilt after it turns invalid; dropStore invalidates it for every
 * member at once. Breaking the block spills only its own slots, and the item form carries those
 * slots through the container component.
 */
package net.torrorel.arcforge.blockentity.storage;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.torrorel.arcforge.config.ArcforgeConfig;
import net.torrorel.arcforge.menu.storage.ItemReservoirMenu;
import net.torrorel.arcforge.registry.ModBlockEntityTypes;
import net.torrorel.arcforge.transfer.item.FilteredItemHandler;

import org.jspecify.annotations.Nullable;

/** One Item Reservoir block: holds its own slots and reaches the shared store of its box. */
public class ItemReservoirBlockEntity extends BlockEntity implements MenuProvider {
    /**
     * The slot count is read from the config when the block entity is created. The filter ignores
     * the slot and applies accepts to every slot.
     */
    private final FilteredItemHandler items = new FilteredItemHandler(ArcforgeConfig.ITEM_RESERVOIR_SLOTS.getAsInt(),
            (slot, resource) -> accepts(resource), this::setChanged);
    /**
     * Null until the first getStore or joinStore, and again after dropStore.
     */
    private @Nullable ItemReservoirStore store;

    public ItemReservoirBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntityTypes.ITEM_RESERVOIR.get(), pos, state);
    }

    /** Whether an item may go in: nothing that may not sit inside container items (filled reservoirs, lead boxes). */
    public static boolean accepts(ItemResource resource) {
        // Empty resources are refused; for the rest, a single item is tested for whether it may
        // sit inside a container item.
        return !resource.isEmpty() && resource.toStack(1).canFitInsideContainerItems();
    }

    /** This block's own slots. */
    public FilteredItemHandler items() {
        return items;
    }

    /** The store of this block's box, built on first use after any change. */
    public ItemReservoirStore getStore() {
        // Rebuilds when there is no store or the current one was invalidated, for example by any
        // member's dropStore.
        if (store == null || !store.isValid()) {
            store = ItemReservoirStore.build(level, this);
        }
        return store;
    }

    /**
     * Package-private: lets code in this package attach a block to a store without building one.
     */
    void joinStore(ItemReservoirStore store) {
        this.store = store;
    }

    /** Invalidates the current store for every member and forgets it. */
    public void dropStore() {
        if (store != null) {
            // Invalidates before forgetting, so the other members holding the same store rebuild
            // on their next getStore.
            store.invalidate();
            store = null;
        }
    }

    public ResourceHandler<ItemResource> getItemHandler() {
        // Every access goes through getStore, so it may trigger a rebuild.
        return getStore().handler();
    }

    public int getComparatorSignal() {
        return getStore().comparatorSignal();
    }

    public void serverTick(ServerLevel level) {
        // The store ticks through whichever member calls this; each member's tick reaches the same
        // store.
        getStore().tick(level);
    }

    /** Called when a player opens the menu; the reservoir has no lid to animate. */
    public void startOpen(Player player) {
    }

    public void stopOpen(Player player) {
    }

    @Override
    public Component getDisplayName() {
        // Uses the block's own name.
        return getBlockState().getBlock().getName();
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return new ItemReservoirMenu(containerId, inventory, this);
    }

    /** A broken block spills its own slots, not the store's. */
    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        // Runs only on the server side; each dropped stack is a copy, and the slot is then emptied
        // so the same items are not kept as well.
        if (level != null && !level.isClientSide()) {
            for (int i = 0; i < items.size(); i++) {
                ItemStack stack = items.getStack(i);
                if (!stack.isEmpty()) {
                    Block.popResource(level, pos, stack.copy());
                    items.set(i, ItemResource.EMPTY, 0);
                }
            }
        }
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        items.deserialize(input.childOrEmpty("items"));
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        items.serialize(output.child("items"));
    }

    @Override
    protected void applyImplicitComponents(DataComponentGetter components) {
        super.applyImplicitComponents(components);
        // Sized to this block's slot count. A missing component reads as empty, which leaves every
        // slot empty.
        NonNullList<ItemStack> stacks = NonNullList.withSize(items.size(), ItemStack.EMPTY);
        components.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY).copyInto(stacks);
        for (int i = 0; i < stacks.size(); i++) {
            // Overwrites every slot, empty ones included.
            items.setStack(i, stacks.get(i));
        }
    }

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);
        // Copies each stack so that the component does not share stacks with the live slots.
        List<ItemStack> stacks = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            stacks.add(items.getStack(i).copy());
        }
        components.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(stacks));
    }
}
