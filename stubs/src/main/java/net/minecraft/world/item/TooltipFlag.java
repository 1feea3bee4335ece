// Stand-in for Minecraft's TooltipFlag: whether tooltips show advanced details.
package net.minecraft.world.item;

/** Tooltip detail level. */
public interface TooltipFlag {
    TooltipFlag NORMAL = () -> false;

    boolean isAdvanced();
}
