package net.torrorel.arcforge.block.multiblock;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.torrorel.arcforge.multiblock.ModelFrame;
import net.torrorel.arcforge.multiblock.OilfieldController;
import net.torrorel.arcforge.multiblock.OilfieldStructures;
import net.torrorel.arcforge.multiblock.ShapedPlant;

import org.jspecify.annotations.Nullable;

/**
 * Hitboxes for blocks that belong to an assembled shaped plant: each block gets the part of the
 * plant's shape that falls inside it. Controller lookups are cached per level for a short time.
 */
public final class PlantHitbox {
    /**
     * A two-pixel-high slab. Empty cells on the plant's bottom layer get this instead of no shape.
     */
    private static final VoxelShape FLOOR = Block.box(0, 0, 0, 16, 2, 16);

    /** How long a looked-up controller stays cached, in game ticks. */
    private static final long KEEP_TICKS = 20;

    /** {@code Long.MIN_VALUE} = looked up already, and no plant contains the spot. */
    private static final long NONE = Long.MIN_VALUE;

    /**
     * Weakly keyed by Level, so a dropped level's cache can be collected. WeakHashMap is not
     * thread-safe, hence the synchronized access; each per-level map is concurrent. Entries are
     * {controller position, tick stamped}.
     */
    private static final Map<Level, Map<Long, long[]>> CONTROLLERS = new WeakHashMap<>();

    private PlantHitbox() {
    }

    /** The shape of {@code pos} inside its plant, null when no plant is around it. */
    static @Nullable VoxelShape shape(BlockGetter getter, BlockPos pos) {
        if (!(getter instanceof Level level)) {
            return null;
        }
        long core = controllerOf(level, pos);
        // A cached controller may have been removed since it was stored, so its block entity is
        // checked again on every call.
        if (core == NONE || !(level.getBlockEntity(BlockPos.of(core)) instanceof ShapedPlant controller)) {
            return null;
        }
        ModelFrame frame = controller.plantFrame();
        if (frame == null) {
            return null;
        }
        VoxelShape[] faces = controller.plantShapes();
        BlockPos start = controller.getMinCorner();
        int x = pos.getX() - start.getX();
        int y = pos.getY() - start.getY();
        int z = pos.getZ() - start.getZ();
        // Positions outside the frame get a full block.
        if (x < 0 || y < 0 || z < 0 || x >= frame.sizeX() || y >= frame.height() || z >= frame.sizeZ()) {
            return Shapes.block();
        }
        VoxelShape own = faces[frame.index(x, y, z)];
        if (own != null) {
            return own;
        }
        // Empty cells get a floor on the bottom layer and nothing above it.
        return y == 0 ? FLOOR : Shapes.empty();
    }

    /** The shaped plant whose structure contains {@code pos}, or null. */
    public static @Nullable ShapedPlant plant(Level level, BlockPos pos) {
        long core = controllerOf(level, pos);
        return core != NONE && level.getBlockEntity(BlockPos.of(core)) instanceof ShapedPlant controller
                ? controller
                : null;
    }

    /**
     * The controller position of the shaped plant containing {@code pos}, {@code NONE} when there is
     * none. Misses are cached as well, so they are not searched again on every call.
     */
    private static long controllerOf(Level level, BlockPos pos) {
        long now = level.getGameTime();
        Map<Long, long[]> memory;
        synchronized (CONTROLLERS) {
            memory = CONTROLLERS.computeIfAbsent(level, unused -> new ConcurrentHashMap<>());
        }
        long[] remembered = memory.get(pos.asLong());
        // An entry stays fresh while its stamp is under 20 ticks away in either direction. For
        // example, one stamped at tick 100 is used through tick 119.
        if (remembered != null && Math.abs(now - remembered[1]) < KEEP_TICKS) {
            return remembered[0];
        }
        OilfieldController found = OilfieldStructures.findController(level, pos);
        // Controllers that are not shaped plants are cached as NONE too.
        long core = found instanceof ShapedPlant ? found.getBlockPos().asLong() : NONE;
        // Past 4096 positions the whole map is dropped rather than evicting single entries.
        if (memory.size() > 4096) {
            memory.clear();
        }
        memory.put(pos.asLong(), new long[]{core, now});
        return core;
    }
}
