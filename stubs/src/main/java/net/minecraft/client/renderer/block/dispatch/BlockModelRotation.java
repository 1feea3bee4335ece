// Stand-in for Minecraft's BlockModelRotation: the quarter-turn rotations a block model is baked with.
package net.minecraft.client.renderer.block.dispatch;

/** Model rotations in quarter turns about X then Y. */
public enum BlockModelRotation {
    IDENTITY(0, 0);

    private final int xRotation;
    private final int yRotation;

    BlockModelRotation(int xRotation, int yRotation) {
        this.xRotation = xRotation;
        this.yRotation = yRotation;
    }

    public int xRotation() {
        return xRotation;
    }

    public int yRotation() {
        return yRotation;
    }
}
