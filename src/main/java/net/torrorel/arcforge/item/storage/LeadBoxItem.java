/*
 * Opens a nine-slot menu for the lead box held in the main hand, and describes its stored
 * contents. The server opens LeadBoxMenu bound to the selected hotbar slot, so the menu works on
 * that exact stack. The tooltip reads the same CONTAINER component to count stored stacks and to
 * total the radiation rate of what the box holds. Nesting inside container items is refused
 * outright.
 */
package net.torrorel.arcforge.item.storage;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;
import net.torrorel.arcforge.menu.tool.LeadBoxMenu;
import net.torrorel.arcforge.nuclear.RadiationField;
import net.torrorel.arcforge.nuclear.RadiationText;

/**
 * A portable lead box: holds items in its container component and shields the radiation of
 * what it holds. It cannot be put inside other container items.
 */
public class LeadBoxItem extends Item {
    /**
     * Shown as the capacity in the tooltip's count, for example "3 of 9".
     */
    public static final int SLOTS = 9;

    public LeadBoxItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // Main hand only: the menu is bound to the selected hotbar slot.
        if (hand != InteractionHand.MAIN_HAND) {
            return InteractionResult.PASS;
        }
        if (player instanceof ServerPlayer serverPlayer) {
            // The selected slot is captured once, so the menu factory and the buffer written for
            // the opened menu carry the same index.
            int slot = serverPlayer.getInventory().getSelectedSlot();
            ItemStack stack = player.getItemInHand(hand);
            serverPlayer.openMenu(new SimpleMenuProvider(
                    (id, inventory, p) -> new LeadBoxMenu(id, inventory, slot),
                    stack.getHoverName()), buf -> buf.writeVarInt(slot));
            // Passing a null player makes the sound audible to everyone nearby, including the
            // user.
            level.playSound(null, player.blockPosition(), SoundEvents.IRON_TRAPDOOR_OPEN,
                    SoundSource.PLAYERS, 0.6F, 0.8F);
        }
        // SUCCESS is returned on both sides, so the use counts as handled on the client as well,
        // while only the server opens the menu.
        return InteractionResult.SUCCESS;
    }

    @Override
    public boolean canFitInsideContainerItems() {
        return false;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
            Consumer<Component> lines, TooltipFlag flag) {
        ItemContainerContents contents = stack.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY);
        long stored = contents.nonEmptyItemCopyStream().count();
        lines.accept(Component.translatable("tooltip.arcforge.lead_box.contents", stored, SLOTS)
                .withStyle(ChatFormatting.GRAY));
        // Each stored stack's rate comes from RadiationField.rate, and the sum is what the box
        // holds back. A zero total hides the shielded line.
        double shielded = contents.nonEmptyItemCopyStream()
                .mapToDouble(RadiationField::rate).sum();
        if (shielded > 0.0) {
            lines.accept(Component.translatable("tooltip.arcforge.lead_box.shielded",
                    RadiationText.rate(shielded)).withStyle(ChatFormatting.DARK_GREEN));
        }
    }
}
