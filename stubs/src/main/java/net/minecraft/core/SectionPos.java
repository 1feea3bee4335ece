// Stand-in for Minecraft's SectionPos: 16-block chunk-section coordinates.
package net.minecraft.core;

/** Block to section coordinate conversion. */
public final class SectionPos {
    private SectionPos() {
    }

    public static int blockToSectionCoord(int block) {
        return block >> 4;
    }
}
