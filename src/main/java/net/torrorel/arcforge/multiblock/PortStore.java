package net.torrorel.arcforge.multiblock;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/** The port faces shown per block position, per level. */
public final class PortStore {
    private static final Map<Level, Map<BlockPos, PortFaces>> FACES = new WeakHashMap<>();

    private PortStore() {
    }

    /** Sets the faces shown at {@code pos}; {@link PortFaces#NONE} clears them. */
    public static synchronized void set(Level level, BlockPos pos, PortFaces faces) {
        Map<BlockPos, PortFaces> map = FACES.computeIfAbsent(level, key -> new HashMap<>());
        if (faces == PortFaces.NONE) map.remove(pos);
        else map.put(pos.immutable(), faces);
    }
}
