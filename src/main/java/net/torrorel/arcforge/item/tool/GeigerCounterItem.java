package net.torrorel.arcforge.item.tool;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.torrorel.arcforge.nuclear.RadiationDose;
import net.torrorel.arcforge.nuclear.RadiationText;
import net.torrorel.arcforge.registry.ModItems;

import org.jspecify.annotations.Nullable;

/**
 * Held in either hand, the Geiger counter shows the radiation rate around the player on the
 * action bar every {@value #SHOW_INTERVAL} ticks, plus the integrated dose if a dosimeter is
 * held too. The reading's color reflects the rate.
 */
public class GeigerCounterItem extends Item {
    private static final int SHOW_INTERVAL = 10;

    public GeigerCounterItem(Properties properties) {
        super(properties);
    }

    /** Whether a player holds a Geiger counter in either hand -- the precedence test for the dosimeter. */
    public static boolean isHeld(Player player) {
        // This tests the item class, so any GeigerCounterItem counts. The dosimeter check in
        // inventoryTick accepts only the one registered dosimeter.
        return player.getMainHandItem().getItem() instanceof GeigerCounterItem
                || player.getOffhandItem().getItem() instanceof GeigerCounterItem;
    }

    @Override
    public void inventoryTick(ItemStack stack, ServerLevel level, Entity owner, @Nullable EquipmentSlot slot) {
        if (!(owner instanceof ServerPlayer player)) {
            return;
        }
        // Only ticks for the two hand slots get through, and only on every tenth player tick.
        if ((slot != EquipmentSlot.MAINHAND && slot != EquipmentSlot.OFFHAND)
                || player.tickCount % SHOW_INTERVAL != 0) {
            return;
        }
        // The main hand owns the gauge: offhand ticks are a no-op while the Geiger counter sits in
        // the main hand, so one action bar line never alternates between two instruments. (If it is
        // *only* in the offhand, it still reads.)
        if (slot == EquipmentSlot.OFFHAND && player.getMainHandItem().getItem() instanceof GeigerCounterItem) {
            return;
        }
        RadiationDose.Exposure exposure = RadiationDose.exposure(player);
        Component line = Component.translatable("message.arcforge.geiger_counter.reading",
                        RadiationText.rate(exposure.rate()))
                .withStyle(color(exposure.rate()));
        // Tandem with a dosimeter in either hand: the counter also announces the integrated dose.
        if (player.getMainHandItem().is(ModItems.DOSIMETER.get())
                || player.getOffhandItem().is(ModItems.DOSIMETER.get())) {
            // The rate line is passed in as an argument so it keeps its rate color, while the dose
            // part stays gray.
            line = Component.translatable("message.arcforge.geiger_counter.with_dose", line,
                    Component.translatable("message.arcforge.dosimeter.reading", RadiationText.dose(exposure.dose()))
                            .withStyle(ChatFormatting.GRAY));
        }
        player.sendOverlayMessage(line);
    }

    /** The gauge colors for a radiation rate: green, yellow, gold, then red as it climbs. */
    public static ChatFormatting color(double rate) {
        // Each upper bound is exclusive. For example, 0.5 is yellow, exactly 1.0 is gold, and
        // exactly 10.0 is red.
        return rate < 0.1 ? ChatFormatting.GREEN : rate < 1.0 ? ChatFormatting.YELLOW
                : rate < 10.0 ? ChatFormatting.GOLD : ChatFormatting.RED;
    }
}
