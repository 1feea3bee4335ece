/*
 * Gives the reservoir's block item two rules based on its CONTAINER component. A nesting test
 * passes only when no stored stack is non-empty. A tooltip lists the configured slot count and how
 * many stacks the reservoir holds.
 */
package net.torrorel.arcforge.item.storage;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.block.Block;
import net.torrorel.arcforge.config.ArcforgeConfig;

/**
 * The item form of an item reservoir; its stored items ride in the item's
 * {@code DataComponents.CONTAINER}.
 */
public class ItemReservoirItem extends BlockItem {
    public ItemReservoirItem(Block block, Properties properties) {
        super(block, properties);
    }

    /** A reservoir that holds items may not be put inside another container item. */
    public boolean canFitInsideContainerItems(ItemStack stack) {
        // A missing component counts as empty, so an unfilled reservoir may be nested, while any
        // stored stack blocks it.
        return stack.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY)
                .nonEmptyItemCopyStream().findAny().isEmpty();
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
            Consumer<Component> lines, TooltipFlag flag) {
        lines.accept(Component.translatable("tooltip.arcforge.crate.slots",
                        ArcforgeConfig.ITEM_RESERVOIR_SLOTS.getAsInt())
                .withStyle(ChatFormatting.GRAY));
        // Counts non-empty stacks, not items: two full stacks of 64 give 2.
        long stored = stack.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY)
                .nonEmptyItemCopyStream().count();
        // The contents line is skipped when nothing is stored, leaving only the slot count.
        if (stored > 0) {
            lines.accept(Component.translatable("tooltip.arcforge.crate.contents", stored)
                    .withStyle(ChatFormatting.GRAY));
        }
    }
}
