/*
 * Item that holds one fluid as a data component instead of as block-entity state. Each handler
 * reads the contents fresh from the held stack on every call. Every change swaps the held stack
 * for a copy carrying the new contents, done through ItemAccess.exchange inside the caller's
 * transaction. The item's tier sets its capacity, and its kind decides which fluids it accepts.
 */
package net.torrorel.arcforge.item.storage;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.SimpleFluidContent;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.access.ItemAccess;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;
import net.torrorel.arcforge.blockentity.storage.ReservoirKind;
import net.torrorel.arcforge.conduit.ConduitTier;
import net.torrorel.arcforge.registry.ModDataComponents;

/** A carried store of one tier; its contents ride in {@link ModDataComponents#FLUID_CONTENTS}. */
public class PortableStorageItem extends Item {
    /** What a portable store holds. */
    public enum Kind {
        /** Gases, corrosives excepted. */
        GAS_CARTRIDGE;

        /**
         * Defers to the gas reservoir's acceptance rule, so the cartridge takes the same fluids a
         * gas reservoir does.
         */
        public boolean accepts(FluidResource resource) {
            return ReservoirKind.GAS.accepts(resource);
        }
    }

    private final Kind kind;
    private final ConduitTier tier;

    public PortableStorageItem(Kind kind, ConduitTier tier, Item.Properties properties) {
        super(properties);
        this.kind = kind;
        this.tier = tier;
    }

    /** The capacity in mB: 4,000 for Wrought, four times more each tier up. */
    private int capacity() {
        // Multiplication binds tighter than the shift, so this is 4000 << (2 × ordinal). Ordinal 0
        // gives 4,000 mB, 1 gives 16,000 and 2 gives 64,000.
        return 4_000 << 2 * tier.ordinal();
    }

    /** The fluid handler of the single item held by {@code access}. */
    public ResourceHandler<FluidResource> fluidHandler(ItemAccess access) {
        return new Handler(access);
    }

    /**
     * Single-slot fluid handler with no state of its own beyond the access. Everything it reports
     * comes from the item currently held, so it follows any swap made through that access.
     */
    private final class Handler implements ResourceHandler<FluidResource> {
        private final ItemAccess access;

        Handler(ItemAccess access) {
            this.access = access;
        }

        private FluidStack contents() {
            // Returns a copy, so callers can build new stacks from it without touching the
            // component stored on the item. A missing component reads as empty.
            return access.getResource().getOrDefault(ModDataComponents.FLUID_CONTENTS.get(), SimpleFluidContent.EMPTY).copy();
        }

        /** Swaps the held item for one holding {@code contents}; true when the swap went through. */
        private boolean store(FluidStack contents, TransactionContext transaction) {
            // Builds a one-item copy of the held resource carrying the new contents. The swap
            // counts as done only when exactly one item is exchanged.
            ItemStack changed = access.getResource().toStack(1);
            changed.set(ModDataComponents.FLUID_CONTENTS.get(), SimpleFluidContent.copyOf(contents));
            return access.exchange(ItemResource.of(changed), 1, transaction) == 1;
        }

        @Override
        public int size() {
            return 1;
        }

        @Override
        public FluidResource getResource(int index) {
            return FluidResource.of(contents());
        }

        @Override
        public long getAmountAsLong(int index) {
            return contents().getAmount();
        }

        /**
         * The same capacity is reported for any resource, acceptable or not.
         */
        @Override
        public long getCapacityAsLong(int index, FluidResource resource) {
            return capacity();
        }

        @Override
        public boolean isValid(int index, FluidResource resource) {
            return kind.accepts(resource);
        }

        @Override
        public int insert(int index, FluidResource resource, int amount, TransactionContext transaction) {
            FluidStack held = contents();
            // Insertion is refused when the index is not 0, the amount is not positive, or the
            // access holds anything but exactly one item. It is also refused when the fluid is not
            // accepted or differs from non-empty contents.
            if (index != 0 || amount <= 0 || access.getAmount() != 1 || !kind.accepts(resource)
                    || !held.isEmpty() && !FluidResource.of(held).equals(resource)) {
                return 0;
            }
            // For example, with a capacity of 4000, 3500 held and 1000 offered, moved is 500 and
            // the contents become 4000.
            int moved = Math.min(amount, capacity() - held.getAmount());
            // A full cartridge gives moved 0 and returns without exchanging. The reported amount
            // counts only if the swap succeeds.
            return moved > 0 && store(resource.toStack(held.getAmount() + moved), transaction) ? moved : 0;
        }

        @Override
        public int extract(int index, FluidResource resource, int amount, TransactionContext transaction) {
            FluidStack held = contents();
            // Extraction needs slot 0, a positive amount, exactly one held item, and non-empty
            // contents of the same fluid.
            if (index != 0 || amount <= 0 || access.getAmount() != 1 || held.isEmpty() || !FluidResource.of(held).equals(resource)) {
                return 0;
            }
            // For example, with 300 held and 1000 asked, moved is 300 and the item is swapped for
            // one holding a zero-amount stack.
            int moved = Math.min(amount, held.getAmount());
            return store(resource.toStack(held.getAmount() - moved), transaction) ? moved : 0;
        }
    }
}
