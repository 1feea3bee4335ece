// Stand-in for Minecraft's LevelHeightAccessor: the vertical extent of a level.
package net.minecraft.world.level;

/** The vertical extent of a level: lowest y, number of rows, highest y. */
public interface LevelHeightAccessor {
    /** The lowest block y. */
    int getMinY();

    /** The number of block rows. */
    int getHeight();

    /** The highest block y (inclusive). */
    default int getMaxY() {
        return getMinY() + getHeight() - 1;
    }

    default boolean isOutsideBuildHeight(int y) {
        return y < getMinY() || y > getMaxY();
    }
}
