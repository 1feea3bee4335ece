package net.torrorel.arcforge.nuclear.safety;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/**
 * The containments of each level, keyed by owning core. Levels are held weakly, so entries go away with the level.
 */
public final class Containments {
    /**
     * Containments are stored per level and keyed by the owner position.
     */
    private static final Map<Level, Map<BlockPos, Containment>> BY_LEVEL = new WeakHashMap<>();

    private Containments() {
    }

    /** Stores a containment under its owner, replacing any previous one. */
    public static void put(Level level, Containment containment) {
        // The owner is stored immutable, so the map key cannot change after insertion.
        BY_LEVEL.computeIfAbsent(level, $ -> new HashMap<>()).put(containment.owner, containment);
    }

    /** Drops the containment owned by the given core. */
    public static void remove(Level level, BlockPos owner) {
        Map<BlockPos, Containment> map = BY_LEVEL.get(level);
        if (map != null) map.remove(owner);
    }

    /**
     * This returns a live view of the map's values, or an empty immutable list when the level has
     * none.
     */
    public static Collection<Containment> all(Level level) {
        Map<BlockPos, Containment> map = BY_LEVEL.get(level);
        return map != null ? map.values() : List.of();
    }

    /** The sealed containment enclosing the position, if any (linear over the level's containments). */
    public static @Nullable Containment at(Level level, BlockPos pos) {
        Map<BlockPos, Containment> map = BY_LEVEL.get(level);
        if (map == null) return null;
        // If sealed containments overlap, the first one met in the map's unspecified order wins.
        for (Containment containment : map.values()) {
            if (containment.sealed() && containment.contains(pos)) return containment;
        }
        return null;
    }

    /** The activity of the sealed containment enclosing the position, or 0 outside any. */
    public static double airDose(Level level, BlockPos pos) {
        Containment containment = at(level, pos);
        return containment != null ? containment.activity : 0.0;
    }

    /**
     * This drops the level's whole map without waiting for the weak reference to clear.
     */
    public static void forget(Level level) {
        BY_LEVEL.remove(level);
    }
}
