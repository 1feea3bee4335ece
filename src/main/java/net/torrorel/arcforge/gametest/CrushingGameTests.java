package net.torrorel.arcforge.gametest;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import net.torrorel.arcforge.transfer.item.MachineItemHandler;

/** Helpers of the game tests that feed machines energy, items and upgrades. */
public final class CrushingGameTests {
    private CrushingGameTests() {
    }

    /** Inserts FE in committed transactions until {@code amount} is in or the handler takes no more. */
    static void charge(EnergyHandler handler, int amount) {
        int left = amount;
        while (left > 0) {
            int taken;
            try (Transaction tx = Transaction.openRoot()) {
                taken = handler.insert(left, tx);
                tx.commit();
            }
            if (taken <= 0) {
                return;
            }
            left -= taken;
        }
    }

    /** Inserts {@code count} of an item in one committed transaction. */
    static void insert(ResourceHandler<ItemResource> handler, Item item, int count) {
        try (Transaction tx = Transaction.openRoot()) {
            handler.insert(ItemResource.of(item), count, tx);
            tx.commit();
        }
    }

    /** Puts {@code count} upgrades into the empty upgrade slot that takes them. */
    static void install(MachineItemHandler items, Item upgrade, int count) {
        for (int slot = items.machineSlots(); slot < items.size(); slot++) {
            if (items.getAmountAsInt(slot) == 0 && items.isValid(slot, ItemResource.of(upgrade))) {
                items.setStack(slot, new ItemStack(upgrade, count));
                return;
            }
        }
    }
}
