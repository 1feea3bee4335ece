// Stand-in for Minecraft's ClickAction: which mouse button a slot click used.
package net.minecraft.world.inventory;

/** Primary (left) or secondary (right) click. */
public enum ClickAction {
    PRIMARY,
    SECONDARY
}
