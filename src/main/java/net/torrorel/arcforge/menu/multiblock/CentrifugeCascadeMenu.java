/*
 * Presents the centrifuge cascade controller's inventory and twenty synced integers, and turns
 * eight button ids into adjustments of the cascade's target and tails assay. No machine slots are
 * added here; finish places the player inventory at an explicit position. clickMenuButton handles
 * ids 200 to 207 by reading the current value from the block entity at the menu's position and
 * writing it back moved by a small or big step; all other ids go to MachineMenu. feedPerProduct
 * and swuPerProduct pass the synced target, feed and tails assays to Enrichment.
 */
package net.torrorel.arcforge.menu.multiblock;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerData;
import net.torrorel.arcforge.blockentity.multiblock.CentrifugeCascadeBlockEntity;
import net.torrorel.arcforge.menu.data.WideIntContainerData;
import net.torrorel.arcforge.menu.machine.MachineMenu;
import net.torrorel.arcforge.nuclear.Enrichment;
import net.torrorel.arcforge.registry.ModBlocks;
import net.torrorel.arcforge.registry.ModMenuTypes;
import net.torrorel.arcforge.transfer.item.MachineItemHandler;

/**
 * Menu for the {@link net.torrorel.arcforge.blockentity.multiblock.CentrifugeCascadeBlockEntity}: its
 * inventory, the stock and energy readouts, the working figures, its form status, and the target/tails adjusters.
 */
public class CentrifugeCascadeMenu extends MachineMenu {

    /**
     * Twenty synced entries, with DATA_VALUES as the count; status, redstone mode and side config
     * come last, at 17 to 19.
     */
    public static final int DATA_ENERGY = 0;
    public static final int DATA_ENERGY_CAPACITY = 1;
    public static final int DATA_CENTRIFUGES = 2;
    public static final int DATA_TARGET = 3;
    public static final int DATA_TAILS_ASSAY = 4;
    public static final int DATA_FEED_ASSAY = 5;
    public static final int DATA_FEED = 6;
    public static final int DATA_FEED_CAPACITY = 7;
    public static final int DATA_PRODUCT = 8;
    public static final int DATA_PRODUCT_ASSAY = 9;
    public static final int DATA_PRODUCT_CAPACITY = 10;
    public static final int DATA_TAILS = 11;
    public static final int DATA_TAILS_CAPACITY = 12;
    /**
     * SWU figures travel as thousandths so they fit in integers; getSwu and getSwuCapacity divide
     * by 1000.0.
     */
    public static final int DATA_SWU_MILLI = 13;
    public static final int DATA_CAPACITY_MILLI = 14;
    public static final int DATA_ENERGY_USE = 15;
    /**
     * Any nonzero value means formed; isFormed tests only against zero.
     */
    public static final int DATA_FORMED = 16;
    public static final int DATA_STATUS = 17;
    public static final int DATA_REDSTONE_MODE = 18;
    public static final int DATA_SIDE_CONFIG = 19;
    public static final int DATA_VALUES = 20;

    /**
     * Origin of the player inventory grid, passed to finish because no machine slots are laid out
     * here.
     */
    public static final int INVENTORY_X = 28;
    public static final int INVENTORY_Y = 104;

    /** Button ids for the target and tails adjusters. */
    public static final int TARGET_DOWN = 200;
    /**
     * The ids must stay contiguous from TARGET_DOWN to TAILS_UP_BIG. clickMenuButton range-checks
     * on those two ends and sends every in-range id it does not name to the TAILS_UP_BIG branch.
     */
    public static final int TARGET_UP = 201;
    public static final int TARGET_DOWN_BIG = 202;
    public static final int TARGET_UP_BIG = 203;
    public static final int TAILS_DOWN = 204;
    public static final int TAILS_UP = 205;
    public static final int TAILS_DOWN_BIG = 206;
    public static final int TAILS_UP_BIG = 207;

    /**
     * Step sizes, in the same units as the assay values; this menu applies no bounds of its own
     * before calling the setters.
     */
    public static final int TARGET_STEP = 100;
    public static final int TARGET_BIG_STEP = 1000;
    public static final int TAILS_STEP = 10;
    public static final int TAILS_BIG_STEP = 50;

    /** Client-side constructor, reading the block position from the extra data. */
    public CentrifugeCascadeMenu(int containerId, Inventory inventory, RegistryFriendlyByteBuf extraData) {
        // Reads the controller position, then supplies a local item handler and a 20-entry data
        // buffer that server sync fills.
        this(containerId, inventory, extraData.readBlockPos(),
                CentrifugeCascadeBlockEntity.clientItems(), WideIntContainerData.client(DATA_VALUES));
    }

    /** Server-side constructor, bound to the controller position. */
    public CentrifugeCascadeMenu(int containerId, Inventory inventory, BlockPos pos, MachineItemHandler items,
                                 ContainerData data) {
        super(ModMenuTypes.CENTRIFUGE_CASCADE.get(), containerId, inventory, pos, items, data, DATA_VALUES,
                ModBlocks.CENTRIFUGE_CASCADE_CONTROLLER.get());
        // The explicit position is needed because the default inventory placement is not used for
        // this larger screen.
        finish(inventory, INVENTORY_X, INVENTORY_Y);
    }

    @Override
    protected int statusIndex() {
        return DATA_STATUS;
    }

    @Override
    protected int redstoneIndex() {
        return DATA_REDSTONE_MODE;
    }

    @Override
    protected int sidesIndex() {
        return DATA_SIDE_CONFIG;
    }

    @Override
    public boolean clickMenuButton(Player player, int buttonId) {
        // Ids outside 200 to 207 are passed to MachineMenu, so the parent's own buttons keep
        // working.
        if (buttonId < TARGET_DOWN || buttonId > TAILS_UP_BIG) {
            return super.clickMenuButton(player, buttonId);
        }
        access.execute((level, pos) -> {
            // The change is made on the block entity at the menu's position and is skipped if that
            // is not a cascade.
            if (level.getBlockEntity(pos) instanceof CentrifugeCascadeBlockEntity cascade) {
                switch (buttonId) {
                    // Each case reads the current value and writes back value plus or minus one
                    // step. For example, TARGET_UP_BIG on a target of 3000 sets 4000, and
                    // TAILS_DOWN_BIG on 250 sets 200.
                    case TARGET_DOWN -> cascade.setTarget(cascade.getTarget() - TARGET_STEP);
                    case TARGET_UP -> cascade.setTarget(cascade.getTarget() + TARGET_STEP);
                    case TARGET_DOWN_BIG -> cascade.setTarget(cascade.getTarget() - TARGET_BIG_STEP);
                    case TARGET_UP_BIG -> cascade.setTarget(cascade.getTarget() + TARGET_BIG_STEP);
                    case TAILS_DOWN -> cascade.setTailsAssay(cascade.getTailsAssay() - TAILS_STEP);
                    case TAILS_UP -> cascade.setTailsAssay(cascade.getTailsAssay() + TAILS_STEP);
                    case TAILS_DOWN_BIG -> cascade.setTailsAssay(cascade.getTailsAssay() - TAILS_BIG_STEP);
                    // Only TAILS_UP_BIG reaches this branch, given the range check above.
                    default -> cascade.setTailsAssay(cascade.getTailsAssay() + TAILS_BIG_STEP);
                }
            }
        });
        // Reports the click as handled for every in-range id, even when no cascade is found.
        return true;
    }

    public int getEnergy() {
        return value(DATA_ENERGY);
    }

    public int getEnergyCapacity() {
        return value(DATA_ENERGY_CAPACITY);
    }

    /** @return the number of centrifuges in the cascade. */
    public int getCentrifuges() {
        return value(DATA_CENTRIFUGES);
    }

    /** @return the target product assay. */
    public int getTarget() {
        return value(DATA_TARGET);
    }

    /** @return the tails assay. */
    public int getTailsAssay() {
        return value(DATA_TAILS_ASSAY);
    }

    /** @return the current feed assay. */
    public int getFeedAssay() {
        return value(DATA_FEED_ASSAY);
    }

    public int getFeed() {
        return value(DATA_FEED);
    }

    public int getFeedCapacity() {
        return value(DATA_FEED_CAPACITY);
    }

    public int getProduct() {
        return value(DATA_PRODUCT);
    }

    /** @return the product assay. */
    public int getProductAssay() {
        return value(DATA_PRODUCT_ASSAY);
    }

    public int getProductCapacity() {
        return value(DATA_PRODUCT_CAPACITY);
    }

    public int getTails() {
        return value(DATA_TAILS);
    }

    public int getTailsCapacity() {
        return value(DATA_TAILS_CAPACITY);
    }

    /** @return the SWU stored, in SWU. */
    public double getSwu() {
        // A synced value of 2500 gives 2.5 SWU.
        return value(DATA_SWU_MILLI) / 1000.0;
    }

    /** @return the SWU storage capacity, in SWU. */
    public double getSwuCapacity() {
        return value(DATA_CAPACITY_MILLI) / 1000.0;
    }

    public int getEnergyUse() {
        return value(DATA_ENERGY_USE);
    }

    public boolean isFormed() {
        // Zero means not formed; the raw value is compared only against zero.
        return value(DATA_FORMED) != 0;
    }

    /** @return the feed one unit of product needs at the configured target and tails; 711 is the fallback feed assay. */
    public double feedPerProduct() {
        // A feed assay of zero or less, such as when no feed is reported, falls back to
        // Enrichment.NATURAL_PCM, so the calculation always receives a positive feed assay.
        int feedAssay = getFeedAssay() > 0 ? getFeedAssay() : Enrichment.NATURAL_PCM;
        // Uses the configured target and tails from the synced data, not the measured product
        // assay.
        return Enrichment.feedPerProduct(getTarget(), feedAssay, getTailsAssay());
    }

    /** @return the SWU one unit of product costs at the configured target and tails; 711 is the fallback feed assay. */
    public double swuPerProduct() {
        // Same feed-assay fallback as feedPerProduct, so both figures are computed for the same
        // feed.
        int feedAssay = getFeedAssay() > 0 ? getFeedAssay() : Enrichment.NATURAL_PCM;
        return Enrichment.swuPerProduct(getTarget(), feedAssay, getTailsAssay());
    }
}
