// Stand-in for NeoForge's ItemTooltipEvent: posted on the game bus when an item's tooltip lines are built.
package net.neoforged.neoforge.event.entity.player;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;

import org.jspecify.annotations.Nullable;

/** Lets listeners add to (or change) a stack's tooltip lines. */
public class ItemTooltipEvent extends Event {
    private final ItemStack itemStack;
    private final @Nullable Player entity;
    private final List<Component> toolTip;

    /** {@code toolTip} must be mutable; listeners add to it. */
    public ItemTooltipEvent(ItemStack itemStack, @Nullable Player entity, List<Component> toolTip) {
        this.itemStack = itemStack;
        this.entity = entity;
        this.toolTip = toolTip;
    }

    public ItemStack getItemStack() {
        return itemStack;
    }

    public @Nullable Player getEntity() {
        return entity;
    }

    public List<Component> getToolTip() {
        return toolTip;
    }
}
