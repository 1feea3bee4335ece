/*
 * Builds a waste log's tooltip from its WasteLog component. Activity and heat are evaluated at the
 * world's current game time, and the age is derived from the tick at which the log was made.
 */
package net.torrorel.arcforge.item.nuclear;

import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.torrorel.arcforge.nuclear.WasteLog;
import net.torrorel.arcforge.registry.ModDataComponents;

/**
 * A log of nuclear waste; its tooltip shows the current activity, heat and age in days.
 */
public class WasteLogItem extends Item {
    public WasteLogItem(Properties properties) {
        super(properties);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
            Consumer<Component> lines, TooltipFlag flag) {
        WasteLog log = stack.get(ModDataComponents.WASTE_LOG.get());
        // Without the component, or without a level to read the time from, no lines are added.
        if (log == null || context.level() == null) {
            return;
        }
        long time = context.level().getGameTime();
        // The comma flag groups thousands, so an activity of 12345.67 prints as 12,345.7.
        lines.accept(Component.translatable("tooltip.arcforge.waste_log.activity",
                        String.format(Locale.ROOT, "%,.1f", log.activityAt(time)))
                .withStyle(ChatFormatting.GOLD));
        lines.accept(Component.translatable("tooltip.arcforge.waste_log.heat",
                        String.format(Locale.ROOT, "%.2f", log.heatAt(time)))
                .withStyle(ChatFormatting.GRAY));
        // A day is 24000 ticks, so a log made at tick 12000 and read at tick 60000 shows an age of
        // 2.0.
        lines.accept(Component.translatable("tooltip.arcforge.waste_log.age",
                        String.format(Locale.ROOT, "%.1f", (time - log.made()) / 24000.0))
                .withStyle(ChatFormatting.DARK_GRAY));
    }
}
