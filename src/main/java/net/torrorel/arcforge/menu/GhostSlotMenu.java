package net.torrorel.arcforge.menu;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluid;

/**
 * Implemented by menus that offer ghost slots. A screen can render a generic
 * ghost-slot grid that calls into this interface: the accepted ghost kind
 * (fluid vs item) and the slot count are both read from the menu itself.
 *
 * <p>These slots are <em>not</em> real slots; they hold no items.
 */
public interface GhostSlotMenu {
    /** Number of ghost slots accepted by this menu. */
    int ghostSlotCount();

    /** True if this menu accepts an item ghost drop in slot {@code index}. */
    boolean acceptsGhostItem(int index, ItemStack stack);

    /**
     * True if this menu accepts a fluid ghost drop in slot {@code slot}.
     * Default false — item-only menus do not need to override.
     */
    default boolean acceptsGhostFluid(int slot, Fluid fluid) {
        // Refusing here keeps item-only menus from ever taking a fluid ghost.
        return false;
    }

    /** Stamp an item ghost into slot {@code index}. */
    boolean setGhostItem(Player player, int index, ItemStack stack);

    /**
     * Stamp a fluid ghost into slot {@code slot}. Default refuses.
     */
    default boolean setGhostFluid(Player player, int slot, Fluid fluid) {
        // The default refuses, so a menu that overrides only the item methods never stores a fluid
        // ghost.
        return false;
    }
}
