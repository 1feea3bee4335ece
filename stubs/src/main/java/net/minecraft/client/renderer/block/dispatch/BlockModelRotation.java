// Stand-in for Minecraft's BlockModelRotation: the rotation a block model is baked with.
package net.minecraft.client.renderer.block.dispatch;

/** Model rotations. */
public enum BlockModelRotation {
    IDENTITY
}
