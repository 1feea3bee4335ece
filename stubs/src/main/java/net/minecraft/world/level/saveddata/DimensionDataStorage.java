// Stand-in for Minecraft's DimensionDataStorage: holds one instance of each kind of saved data.
package net.minecraft.world.level.saveddata;

import java.util.HashMap;
import java.util.Map;

/** Keeps one instance per {@link SavedDataType}, created on first request. Kept in memory only. */
public class DimensionDataStorage {
    private final Map<SavedDataType<?>, SavedData> cache = new HashMap<>();

    /** The stored instance of {@code type}, created with its constructor when absent. */
    @SuppressWarnings("unchecked")
    public synchronized <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        return (T) cache.computeIfAbsent(type, t -> t.constructor().get());
    }
}
