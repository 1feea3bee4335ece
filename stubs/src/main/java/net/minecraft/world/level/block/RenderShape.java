// Stand-in for Minecraft's RenderShape: how a block is drawn.
package net.minecraft.world.level.block;

/** How a block state is rendered. */
public enum RenderShape {
    INVISIBLE,
    MODEL
}
