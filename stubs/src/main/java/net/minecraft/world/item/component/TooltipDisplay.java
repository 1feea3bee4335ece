// Stand-in for Minecraft's TooltipDisplay: which parts of a stack's tooltip are shown.
package net.minecraft.world.item.component;

import java.util.Set;

import net.minecraft.core.component.DataComponentType;

/** Whether the tooltip is hidden, and which components' lines are. */
public record TooltipDisplay(boolean hideTooltip, Set<DataComponentType<?>> hiddenComponents) {
    public static final TooltipDisplay DEFAULT = new TooltipDisplay(false, Set.of());

}
