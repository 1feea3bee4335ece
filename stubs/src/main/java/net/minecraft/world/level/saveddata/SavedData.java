// Stand-in for Minecraft's SavedData: per-server data kept by the data storage and marked dirty on change.
package net.minecraft.world.level.saveddata;

/** Data kept once per server by {@code DimensionDataStorage}; {@link #setDirty()} marks it for saving. */
public abstract class SavedData {
    private boolean dirty;

    public void setDirty() {
        dirty = true;
    }
}
