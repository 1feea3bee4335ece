/*
 * Shows the player's integrated dose on the action bar while the dosimeter is in either hand, once
 * every SHOW_INTERVAL ticks. It stays silent whenever a Geiger counter is held, so the counter's
 * reading is not overwritten on the same line.
 */
package net.torrorel.arcforge.item.tool;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.torrorel.arcforge.nuclear.RadiationDose;
import net.torrorel.arcforge.nuclear.RadiationText;

import org.jspecify.annotations.Nullable;

/**
 * The dosimeter: when it's in a hand (and no Geiger counter is), it shows the player's
 * integrated dose on the action bar.
 */
public class DosimeterItem extends Item {
    /**
     * The number of ticks between readings, counted on the player's own tickCount.
     */
    private static final int SHOW_INTERVAL = 10;

    public DosimeterItem(Properties properties) {
        super(properties);
    }

    @Override
    public void inventoryTick(ItemStack stack, ServerLevel level, Entity owner, @Nullable EquipmentSlot slot) {
        if (!(owner instanceof ServerPlayer player)) {
            return;
        }
        // A null slot fails both hand checks, so a dosimeter elsewhere in the inventory returns
        // here.
        if ((slot != EquipmentSlot.MAINHAND && slot != EquipmentSlot.OFFHAND)
                || player.tickCount % SHOW_INTERVAL != 0 || GeigerCounterItem.isHeld(player)) {
            return;
        }
        double dose = RadiationDose.exposure(player).dose();
        // Color walks the severity ladder (RadiationDose.level).
        int severity = RadiationDose.level(dose);
        // Severity 0 is shown in green, 1 or 2 in gold, and anything higher in red.
        player.sendOverlayMessage(Component.translatable(
                        "message.arcforge.dosimeter.reading", RadiationText.dose(dose))
                .withStyle(severity == 0 ? ChatFormatting.GREEN
                        : severity <= 2 ? ChatFormatting.GOLD : ChatFormatting.RED));
    }
}
