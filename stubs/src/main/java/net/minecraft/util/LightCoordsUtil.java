// Stand-in for Minecraft's LightCoordsUtil: packed block/sky light coordinates for rendering.
package net.minecraft.util;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/** Light coordinates; the stand-in level has no light engine, so everything is fully lit. */
public final class LightCoordsUtil {
    /** Block light 15, sky light 15. */
    public static final int FULL_BRIGHT = 0xF000F0;

    private LightCoordsUtil() {}

    public static int getLightCoords(Level level, BlockPos pos) {
        return FULL_BRIGHT;
    }
}
