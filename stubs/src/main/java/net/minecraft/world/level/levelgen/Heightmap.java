// Stand-in for Minecraft's Heightmap: the heightmap kinds a level can be asked about.
package net.minecraft.world.level.levelgen;

import java.util.function.Predicate;
import net.minecraft.world.level.block.state.BlockState;

/** Heightmap kinds; the level computes heights by scanning a column from the top. */
public final class Heightmap {
    private Heightmap() {
    }

    /** Which blocks count toward a column's height. */
    public enum Types {
        WORLD_SURFACE_WG(state -> !state.isAir()),
        MOTION_BLOCKING(state -> state.isSolid() || !state.getFluidState().isEmpty()),
        MOTION_BLOCKING_NO_LEAVES(state -> state.isSolid() || !state.getFluidState().isEmpty());

        private final Predicate<BlockState> opaque;

        Types(Predicate<BlockState> opaque) {
            this.opaque = opaque;
        }

        /** Whether {@code state} counts toward the height of its column. */
        public Predicate<BlockState> isOpaque() {
            return opaque;
        }
    }
}
