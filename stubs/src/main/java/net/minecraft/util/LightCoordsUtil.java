// Stand-in for Minecraft's LightCoordsUtil: packed block/sky light coordinates for rendering.
package net.minecraft.util;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/** Packs block and sky light (0..15 each) the way vertex light coordinates carry them. */
public final class LightCoordsUtil {
    /** Full block and sky light. */
    public static final int FULL_BRIGHT = pack(15, 15);

    private LightCoordsUtil() {}

    public static int pack(int blockLight, int skyLight) {
        return blockLight << 4 | skyLight << 20;
    }

    public static int block(int lightCoords) {
        return lightCoords >>> 4 & 0xF;
    }

    public static int sky(int lightCoords) {
        return lightCoords >>> 20 & 0xF;
    }

    /** The light at a position; the stand-in level has no light engine, so every position is fully lit. */
    public static int getLightCoords(Level level, BlockPos pos) {
        return FULL_BRIGHT;
    }
}
