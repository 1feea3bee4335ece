/*
 * Runs once per tooltip event and appends up to two lines to the event's tooltip list: an
 * emission-rate line first when the stack's rate is positive, then a shielding line when the stack
 * is a block item whose block has a shielding entry; a shielding block that also emits shows both.
 */
package net.torrorel.arcforge.client;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.torrorel.arcforge.nuclear.RadiationField;
import net.torrorel.arcforge.nuclear.RadiationShielding;
import net.torrorel.arcforge.nuclear.RadiationText;

/**
 * Client-side tooltips for the radiation layer: a yellow rate line for items that emit radiation,
 * and a transmission line for blocks that shield it.
 */
@EventBusSubscriber(modid = "arcforge", value = Dist.CLIENT)
public final class RadiationTooltips {
    private RadiationTooltips() {}

    /**
     * Picked up automatically through the class's client-only event-bus subscription, so it never
     * runs on a dedicated server.
     */
    @SubscribeEvent
    static void onTooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        List<Component> tooltip = event.getToolTip();

        double rate = RadiationField.rate(stack);
        // A rate of zero or below adds nothing.
        if (rate > 0) {
            tooltip.add(Component.translatable("tooltip.arcforge.radioactive", RadiationText.rate(rate))
                    .withStyle(ChatFormatting.YELLOW));
        }

        // shielding blocks show the fraction of radiation they let through
        if (stack.getItem() instanceof BlockItem blockItem) {
            RadiationShielding shielding = RadiationField.shielding(blockItem.getBlock());
            // A null result means the block has no shielding entry, so no line is added.
            if (shielding != null) {
                // Transmission 0.25 renders as "25%", and 0.004 rounds to "0%"; Locale.ROOT keeps
                // the digits and decimal handling the same in every client language.
                tooltip.add(Component.translatable(
                                "tooltip.arcforge.radiation_shielding",
                                String.format(Locale.ROOT, "%.0f%%", shielding.transmission() * 100))
                        .withStyle(ChatFormatting.DARK_AQUA));
            }
        }
    }
}
