package net.torrorel.arcforge.machine;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import net.torrorel.arcforge.transfer.fluid.FilteredFluidTank;
import net.torrorel.arcforge.transfer.item.MachineItemHandler;

/** Fills empty buckets from a machine's tank, one bucket per call. */
public final class BucketSlots {
    private static final int BUCKET = 1000;

    private BucketSlots() {
    }

    /** Turns one empty bucket in {@code inSlot} into a full one in {@code outSlot} when the tank holds a bucket's worth. */
    public static void fill(MachineItemHandler items, int inSlot, int outSlot, FilteredFluidTank tank) {
        ItemStack empty = items.getStack(inSlot);
        FluidResource fluid = tank.getResource(0);
        if (!empty.is(Items.BUCKET) || fluid.isEmpty() || tank.getAmount() < BUCKET) {
            return;
        }
        Item full = fluid.getFluid().getBucket();
        ItemStack out = items.getStack(outSlot);
        if (full == Items.AIR || !out.isEmpty()) {
            return;
        }
        try (Transaction tx = Transaction.openRoot()) {
            if (tank.extract(0, fluid, BUCKET, tx) != BUCKET) {
                return;
            }
            tx.commit();
        }
        items.setStack(inSlot, empty.copyWithCount(empty.getCount() - 1));
        items.setStack(outSlot, new ItemStack(full));
    }
}
