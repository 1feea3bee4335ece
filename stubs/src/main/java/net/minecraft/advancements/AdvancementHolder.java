// Stand-in for Minecraft's AdvancementHolder: an advancement and its id.
package net.minecraft.advancements;

import net.minecraft.resources.Identifier;

/** An advancement under its id. */
public record AdvancementHolder(Identifier id, Advancement value) {
}
