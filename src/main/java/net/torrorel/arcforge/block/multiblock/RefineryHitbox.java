package net.torrorel.arcforge.block.multiblock;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.torrorel.arcforge.blockentity.multiblock.DistillationArrayBlockEntity;
import net.torrorel.arcforge.machine.config.SideMode;
import net.torrorel.arcforge.multiblock.DistillationStructure;
import net.torrorel.arcforge.multiblock.ModelFrame;
import net.torrorel.arcforge.multiblock.MultiblockPorts;
import net.torrorel.arcforge.multiblock.PortFaces;
import net.torrorel.arcforge.multiblock.PortHolder;
import net.torrorel.arcforge.multiblock.RefineryLayout;

import org.jspecify.annotations.Nullable;

/**
 * Hitboxes for blocks inside an assembled refinery column: each block gets its part of the
 * refinery's layout, with port faces added the same way as for the turbine.
 */
final class RefineryHitbox {

    /** Number of cached sizes after which both shape caches are dropped. */
    private static final int CACHE_LIMIT = 32;

    /** How long a looked-up controller stays cached, in game ticks. */
    private static final long KEEP_TICKS = 20;

    /** {@code Long.MIN_VALUE} = "looked up, and no controller is in reach". */
    private static final long NO_COLUMN = Long.MIN_VALUE;

    /**
     * One width serves both horizontal spans, since a column is width by width.
     */
    private record Key(int width, int height, Direction front) {
    }

    /** Shapes per column size and facing, indexed by position within the column. */
    private static final Map<Key, VoxelShape[]> CACHE = new ConcurrentHashMap<>();

    /** Shapes with port faces added, per key and by (index, port mask). */
    private static final Map<Key, Map<Long, VoxelShape>> PORTED = new ConcurrentHashMap<>();

    /** {@code long[0]} = controller position, {@code long[1]} = the tick it was answered. */
    private static final Map<Level, Map<Long, long[]>> CONTROLLERS = new WeakHashMap<>();

    private RefineryHitbox() {
    }

    /**
     * The shape of pos within its refinery column. Null when the getter is not a Level or no
     * column contains pos.
     */
    static @Nullable VoxelShape shape(BlockGetter getter, BlockPos pos, BlockState state) {
        if (!(getter instanceof Level level)) {
            return null;
        }
        long core = controllerOf(level, pos);
        // The cached controller may be gone, so its block entity is checked again on each call.
        if (core == NO_COLUMN || !(level.getBlockEntity(BlockPos.of(core)) instanceof DistillationArrayBlockEntity array)) {
            return null;
        }
        DistillationStructure.Column column = array.getColumn();
        // The column may be unformed, or may not reach pos, even though a controller was found.
        if (column == null || !column.contains(pos)) {
            return null;
        }
        Direction front = array.getFacing();
        Key key = new Key(column.width(), column.height(), front);
        VoxelShape[] cube = CACHE.get(key);
        if (cube == null) {
            // The size check and the clear are not atomic, so concurrent callers can push the
            // cache slightly past the limit. PORTED is cleared with it because it uses the same
            // keys and has no limit of its own.
            if (CACHE.size() >= CACHE_LIMIT) {
                // Drop both caches wholesale once the limit is reached.
                CACHE.clear();
                PORTED.clear();
            }
            // computeIfAbsent builds each key's shapes only once, even when several threads miss
            // together.
            cube = CACHE.computeIfAbsent(key, k -> frame(k).shapes(new RefineryLayout(k.width(), k.height()).solids()));
        }
        ModelFrame frame = frame(key);
        int index = frame.index(
                pos.getX() - column.min().getX(),
                pos.getY() - column.min().getY(),
                pos.getZ() - column.min().getZ());
        // Indexes outside the frame, and cells without geometry, get a full block.
        VoxelShape own = index >= 0 && index < cube.length && cube[index] != null ? cube[index] : Shapes.block();

        // Only port-holding blocks pay for the neighbour lookup; all others keep the plain layout
        // shape.
        int ports = state.getBlock() instanceof PortHolder holder && holder.holdsPorts(state)
                ? portMask(level, pos, column) : 0;
        if (ports == 0) {
            return own;
        }
        // The port mask takes the low 6 bits, one per direction, with the index above it. For
        // example, index 5 with ports on DOWN and UP (mask 3) gives 5 << 6 | 3 = 323.
        long indexAndPorts = ((long) index << 6) | ports;
        return PORTED.computeIfAbsent(key, k -> new ConcurrentHashMap<>())
                .computeIfAbsent(indexAndPorts, unused -> TurbineHitbox.withPorts(own, ports));
    }

    /** The model frame of a column, turned toward the opposite of the controller's front. */
    private static ModelFrame frame(Key key) {
        // Width is used for both the X and the Z span.
        Direction matrixFacing = key.front().getOpposite();
        int span = key.width();
        return ModelFrame.toward(matrixFacing, span, key.height(), span);
    }

    private static long controllerOf(Level level, BlockPos pos) {
        long now = level.getGameTime();
        Map<Long, long[]> known;
        synchronized (CONTROLLERS) {
            known = CONTROLLERS.computeIfAbsent(level, unused -> new ConcurrentHashMap<>());
        }
        long[] remembered = known.get(pos.asLong());
        // An entry counts while its stamp is within 20 ticks of now in either direction.
        if (remembered != null && Math.abs(now - remembered[1]) < KEEP_TICKS) {
            return remembered[0];
        }
        DistillationArrayBlockEntity found = DistillationStructure.findController(level, pos);
        // Misses are cached too, so a block outside any refinery is not searched again on every call.
        long core = found != null ? found.getBlockPos().asLong() : NO_COLUMN;
        // Past 4096 positions the level's whole map is cleared.
        if (known.size() > 4096) {
            known.clear();
        }
        known.put(pos.asLong(), new long[]{core, now});
        return core;
    }

    /**
     * Bit mask, by {@link Direction#ordinal()}, of the faces of {@code pos} that carry a port and
     * open onto a block outside the column. Zero when the block has no ports.
     */
    private static int portMask(Level level, BlockPos pos, DistillationStructure.Column column) {
        PortFaces faces = MultiblockPorts.faces(level, pos);
        if (faces.isEmpty()) {
            return 0;
        }
        int mask = 0;
        for (Direction side : Direction.values()) {
            // Faces that touch another block of the same column get no port, so ports appear only
            // on the outside.
            if (faces.get(side) != SideMode.NONE
                    && !column.contains(pos.relative(side))) {
                mask |= 1 << side.ordinal();
            }
        }
        return mask;
    }
}
