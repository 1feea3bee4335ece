/*
 * Acts as an endless source and sink of one item: the first accepted insert fixes a template stack
 * of one, after which every matching insert is taken in full and every extract is met in full
 * without changing anything. Two paths lead in: the direct insert and extract methods, and the
 * ResourceHandler offered as a capability. The handler's only change of state, setting the
 * template, is recorded in a SnapshotJournal so an aborted transaction restores the empty vault.
 * clearContents empties the template so another item can be chosen.
 */
package net.torrorel.arcforge.blockentity.storage;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.SnapshotJournal;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;
import net.torrorel.arcforge.menu.common.MachineMenuButtons;
import net.torrorel.arcforge.registry.ModBlockEntityTypes;

import org.jspecify.annotations.Nullable;

/** The Creative Vault: set to an item by its first insert, it stays full of it and gives it without end. */
public class VaultBlockEntity extends BlockEntity implements MachineMenuButtons.Clearable {
    /**
     * Reported as both capacity and amount once an item is held.
     */
    private static final int CAPACITY = Integer.MAX_VALUE;

    /** The item held, as a stack of one; empty until the first insert. */
    private ItemStack template = ItemStack.EMPTY;

    private final SnapshotJournal<ItemStack> journal = new SnapshotJournal<>() {
        @Override
        protected ItemStack createSnapshot() {
            // The template is replaced, never changed in place, so keeping the reference serves as
            // the snapshot.
            return template;
        }

        @Override
        protected void revertToSnapshot(ItemStack snapshot) {
            template = snapshot;
        }

        @Override
        protected void onRootCommit(ItemStack originalState) {
            // Marks the block dirty only when the outermost transaction commits.
            setChanged();
        }
    };

    private final ResourceHandler<ItemResource> handler = new ResourceHandler<>() {
        @Override
        public int size() {
            return 1;
        }

        @Override
        public ItemResource getResource(int index) {
            return ItemResource.of(template);
        }

        @Override
        public long getAmountAsLong(int index) {
            return getAmount();
        }

        @Override
        public long getCapacityAsLong(int index, ItemResource resource) {
            return CAPACITY;
        }

        @Override
        public boolean isValid(int index, ItemResource resource) {
            // Anything is valid while empty; afterwards only the held resource.
            return template.isEmpty() || resource.equals(ItemResource.of(template));
        }

        @Override
        public int insert(int index, ItemResource resource, int amount, TransactionContext transaction) {
            if (index != 0 || amount <= 0 || resource.isEmpty() || !isValid(index, resource)) {
                return 0;
            }
            if (template.isEmpty()) {
                // The snapshot is taken before the change, so an abort puts back the empty
                // template.
                journal.updateSnapshots(transaction);
                template = resource.toStack(1);
            }
            // The full amount is reported as taken; nothing is counted.
            return amount;
        }

        @Override
        public int extract(int index, ItemResource resource, int amount, TransactionContext transaction) {
            // Gives the full requested amount of the held resource and changes nothing, so no
            // snapshot is needed.
            return index == 0 && amount > 0 && !template.isEmpty() && resource.equals(ItemResource.of(template)) ? amount : 0;
        }
    };

    public VaultBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntityTypes.VAULT.get(), pos, state);
    }

    /** Takes a stack of the held item (setting it when none is held); returns how many went in. */
    public int insert(ItemStack stack) {
        // Works outside any transaction: it matches by item and components and sets the template
        // at once.
        if (stack.isEmpty() || !template.isEmpty() && !ItemStack.isSameItemSameComponents(template, stack)) {
            return 0;
        }
        if (template.isEmpty()) {
            template = stack.copyWithCount(1);
            setChanged();
        }
        return stack.getCount();
    }

    /** A stack of up to {@code count} of the held item, taken without draining. */
    public ItemStack extract(int count) {
        // Capped at one stack: asking for 100 of an item that stacks to 64 gives 64.
        return template.isEmpty() || count <= 0 ? ItemStack.EMPTY : template.copyWithCount(Math.min(count, template.getMaxStackSize()));
    }

    public int getAmount() {
        return template.isEmpty() ? 0 : CAPACITY;
    }

    public int getCapacity() {
        return CAPACITY;
    }

    public ItemStack getTemplate() {
        return template;
    }

    public ResourceHandler<ItemResource> getItemHandler(@Nullable Direction side) {
        return handler;
    }

    @Override
    public void clearContents() {
        template = ItemStack.EMPTY;
        setChanged();
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // A missing or empty entry loads as an empty vault.
        template = input.read("template", ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.store("template", ItemStack.OPTIONAL_CODEC, template);
    }
}
