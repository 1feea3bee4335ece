// Stand-in for Minecraft's Enchantment: an enchantment's description and maximum level.
package net.minecraft.world.item.enchantment;

import net.minecraft.network.chat.Component;

/** An enchantment (registry {@code Registries.ENCHANTMENT}). */
public record Enchantment(Component description, int maxLevel) {
}
