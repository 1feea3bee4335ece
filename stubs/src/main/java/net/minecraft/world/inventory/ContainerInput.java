// Stand-in for Minecraft's ContainerInput: the kind of a click in a menu.
package net.minecraft.world.inventory;

/** The kind of slot interaction a menu click carries. */
public enum ContainerInput {
    PICKUP,
    QUICK_MOVE,
    SWAP,
    CLONE,
    THROW,
    QUICK_CRAFT,
    PICKUP_ALL
}
