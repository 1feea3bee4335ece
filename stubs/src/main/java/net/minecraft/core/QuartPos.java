// Stand-in for Minecraft's QuartPos: 4-block "quart" coordinates used by biomes.
package net.minecraft.core;

/** Block to quart coordinate conversion. */
public final class QuartPos {
    private QuartPos() {
    }

    public static int fromBlock(int block) {
        return block >> 2;
    }
}
