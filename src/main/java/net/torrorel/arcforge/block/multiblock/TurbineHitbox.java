/*
 * Builds and caches collision shapes for the casing and pressure-glass blocks of a formed turbine
 * array. Both entry points resolve the array's master block entity and call shape, which looks up
 * a per-size cache entry in built and fills each position's shape on first use. That shape comes
 * from the layout's boxes or is a full block. Casing blocks that hold ports get extra port pieces,
 * cached separately by port mask. Glass panes locate their master by scanning outward through
 * formed glass, and the result is memoised per level for a short time.
 */
package net.torrorel.arcforge.block.multiblock;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.torrorel.arcforge.blockentity.multiblock.ShellMultiblockBlockEntity;
import net.torrorel.arcforge.blockentity.multiblock.SteamTurbineArrayBlockEntity;
import net.torrorel.arcforge.machine.config.SideMode;
import net.torrorel.arcforge.multiblock.MultiblockPorts;
import net.torrorel.arcforge.multiblock.PortFaces;
import net.torrorel.arcforge.multiblock.ShellStructure;
import net.torrorel.arcforge.steam.TurbineLayout;
import net.torrorel.arcforge.steam.TurbineShapes;

import org.jspecify.annotations.Nullable;

/**
 * Collision shapes for the blocks of a formed steam turbine array. {@link TurbineShapes} supplies the
 * boxes for each position of a layout; this class caches the resulting shapes per layout and position.
 */
public final class TurbineHitbox {
    /**
     * When the layout cache reaches this many entries it is cleared entirely before the next entry
     * is added.
     */
    private static final int CACHE_LIMIT = 32;

    /**
     * PLATE and COLLAR are in pixels (sixteenths of a block) and size the pieces built in port.
     */
    private static final int PLATE = 1;
    private static final int COLLAR = 10;
    /**
     * A pane's cached master is reused while its lookup is less than this many game ticks old. For
     * example, a lookup at tick 100 is reused at tick 119 and redone at tick 120.
     */
    private static final long GLASS_TICKS = 20;
    /**
     * Sentinel packed position meaning that no turbine master was found; it is cached like any
     * real result.
     */
    private static final long NO_ARRAY = Long.MIN_VALUE;

    /**
     * Shells that agree on all these values share one cached Built, whatever their world position.
     */
    private record Key(int length, int width, int height, boolean high, boolean alongX) {}

    /**
     * Shapes are indexed (u * height + y) * width + x and are null until first requested; ported
     * is keyed by index << 6 | portMask.
     */
    private static final class Built {
        final Key key;
        final TurbineShapes frame;
        final @Nullable VoxelShape[] shapes;
        final Map<Long, VoxelShape> ported = new ConcurrentHashMap<>();

        Built(Key key, TurbineShapes frame, int count) {
            this.key = key;
            this.frame = frame;
            this.shapes = new VoxelShape[count];
        }
    }

    private static final Map<Key, Built> CACHE = new ConcurrentHashMap<>();
    /**
     * Maps each level to pane position -> {packed master position, game time of lookup}. The outer
     * WeakHashMap is not thread-safe, so it is only touched inside synchronized (GLASS).
     */
    private static final Map<Level, Map<Long, long[]>> GLASS = new WeakHashMap<>();

    private TurbineHitbox() {}

    /**
     * Returns null when the getter is not a Level, the block entity is not a turbine array part,
     * or the part has no shell. A port mask is only computed for a ShellCasingBlock whose state
     * holds ports.
     */
    static @Nullable VoxelShape casing(BlockGetter getter, BlockPos pos, BlockState state) {
        if (getter instanceof Level level
                && level.getBlockEntity(pos) instanceof SteamTurbineArrayBlockEntity part) {
            ShellStructure.Shell shell = part.getShell();
            if (shell == null) {
                return null;
            }
            boolean ports = state.getBlock() instanceof ShellCasingBlock casing && casing.holdsPorts(state);
            return shape(level, pos, shell, ports ? portMask(level, pos, shell) : 0);
        }
        return null;
    }

    /**
     * Panes never get port pieces, so the mask passed to shape is always 0.
     */
    static @Nullable VoxelShape glass(BlockGetter getter, BlockPos pos) {
        if (getter instanceof Level level) {
            long master = masterOfPane(level, pos);
            if (master != NO_ARRAY
                    && level.getBlockEntity(BlockPos.of(master)) instanceof SteamTurbineArrayBlockEntity turbine) {
                ShellStructure.Shell shell = turbine.getShell();
                return shell != null ? shape(level, pos, shell, 0) : null;
            }
            return null;
        }
        return null;
    }

    private static long masterOfPane(Level level, BlockPos pos) {
        long time = level.getGameTime();
        Map<Long, long[]> panes;
        synchronized (GLASS) {
            panes = GLASS.computeIfAbsent(level, l -> new ConcurrentHashMap<>());
        }
        long[] known = panes.get(pos.asLong());
        // Math.abs also treats an entry stamped later than the current time as fresh if it is
        // within the window.
        if (known != null && Math.abs(time - known[1]) < GLASS_TICKS) {
            return known[0];
        }
        long master = findMaster(level, pos);
        // The per-level map is wiped once it exceeds 4096 panes, before the new entry is stored.
        if (panes.size() > 4096) {
            panes.clear();
        }
        panes.put(pos.asLong(), new long[] {master, time});
        return master;
    }

    /**
     * Each of the six directions is walked up to 27 blocks through formed glass. The first shell
     * block entity hit ends that direction. If its shell contains the pane, the search stops: it
     * yields the shell's min corner for a turbine array and NO_ARRAY for any other multiblock.
     */
    private static long findMaster(Level level, BlockPos pos) {
        for (Direction direction : Direction.values()) {
            BlockPos.MutableBlockPos at = pos.mutable();
            for (int step = 0; step < 27; step++) {
                at.move(direction);
                if (level.getBlockEntity(at) instanceof ShellMultiblockBlockEntity part) {
                    ShellStructure.Shell shell = part.getShell();
                    if (shell != null && shell.contains(pos)) {
                        return part instanceof SteamTurbineArrayBlockEntity ? shell.min().asLong() : NO_ARRAY;
                    }
                    break;
                }
                if (!PressureGlassBlock.isFormed(level.getBlockState(at))) {
                    break;
                }
            }
        }
        return NO_ARRAY;
    }

    /**
     * Sets bit 1 << ordinal for each face whose side mode is not NONE and whose neighbour lies
     * outside the shell, so only outward faces count. For example, NORTH (2) and EAST (5) give 4 |
     * 32 = 36. Six faces fit in 6 bits, which is the shift used in shape's ported key.
     */
    private static int portMask(Level level, BlockPos pos, ShellStructure.Shell shell) {
        PortFaces faces = MultiblockPorts.faces(level, pos);
        if (faces.isEmpty()) {
            return 0;
        }
        int mask = 0;
        for (Direction face : Direction.values()) {
            if (faces.get(face) != SideMode.NONE && !shell.contains(pos.relative(face))) {
                mask |= 1 << face.ordinal();
            }
        }
        return mask;
    }

    private static @Nullable VoxelShape shape(Level level, BlockPos pos, ShellStructure.Shell shell, int ports) {
        // Returns null outside the shell, on core positions, or when the block at the shell's min
        // corner is not a turbine array with this same shell.
        if (!shell.contains(pos) || shell.isCore(pos)
                || !(level.getBlockEntity(shell.min()) instanceof SteamTurbineArrayBlockEntity master)
                || !shell.equals(master.getShell())) {
            return null;
        }
        boolean alongX = shell.axis() == Direction.Axis.X;
        Built built = built(shell, master);
        Key key = built.key;

        int u = TurbineLayout.blockU(shell, pos);
        int y = shell.offset(pos, Direction.Axis.Y);
        int x = TurbineLayout.blockX(shell, pos);

        // Worked example: with width 5 and height 4, position u=2, y=1, x=3 gives (2*4+1)*5+3 =
        // 48. The array holds length*width*height entries, so u, y and x must stay below length,
        // height and width.
        int index = (u * key.height() + y) * key.width() + x;
        VoxelShape shape = built.shapes[index];
        if (shape == null) {
            int[][] boxes = built.frame.at(u, y, x);
            // A position with no layout boxes gets a full block.
            shape = boxes != null ? toWorld(boxes, alongX) : Shapes.block();
            built.shapes[index] = shape;
        }
        if (ports == 0) {
            return shape;
        }
        // Copy into an effectively final local so the lambda can capture it.
        VoxelShape base = shape;
        return built.ported.computeIfAbsent((long) index << 6 | ports, k -> withPorts(base, ports));
    }

    private static Built built(ShellStructure.Shell shell, SteamTurbineArrayBlockEntity master) {
        boolean alongX = shell.axis() == Direction.Axis.X;
        Direction.Axis across = alongX ? Direction.Axis.Z : Direction.Axis.X;
        // The width is measured across the array's axis (Z when it runs along X, otherwise X). The
        // front-high flag comes from the master's facing.
        Key key = new Key(shell.length(), shell.size(across), shell.size(Direction.Axis.Y),
                TurbineLayout.frontIsHigh(shell.axis(), master.getFacing()), alongX);
        Built built = CACHE.get(key);
        if (built == null) {
            if (CACHE.size() >= CACHE_LIMIT) {
                CACHE.clear();
            }
            built = CACHE.computeIfAbsent(key, k -> new Built(k,
                    TurbineShapes.of(TurbineLayout.of(k.length(), k.width(), k.height(), k.high())),
                    k.length() * k.width() * k.height()));
        }
        return built;
    }

    /** Layout-space boxes -> world shape; arrays running along X get the boxes turned a quarter turn. */
    private static VoxelShape toWorld(int[][] boxes, boolean alongX) {
        VoxelShape shape = Shapes.empty();
        for (int[] box : boxes) {
            // Along X, a box (x0,y0,z0,x1,y1,z1) becomes (z0,y0,16-x1,z1,y1,16-x0). For example,
            // [0,0,2,16,8,14] becomes box(2,0,0,14,8,16).
            VoxelShape piece = alongX
                    ? Block.box(box[2], box[1], 16 - box[3], box[5], box[4], 16 - box[0])
                    : Block.box(box[0], box[1], box[2], box[3], box[4], box[5]);
            shape = Shapes.or(shape, piece);
        }
        return shape.optimize();
    }

    /**
     * Adds one port piece for each set bit of the Direction-ordinal mask, then optimises the
     * union.
     */
    static VoxelShape withPorts(VoxelShape shape, int ports) {
        for (Direction face : Direction.values()) {
            if ((ports & (1 << face.ordinal())) != 0) {
                shape = Shapes.or(shape, port(face));
            }
        }
        return shape.optimize();
    }

    /**
     * Each port is a one-pixel plate on that face, inset PLATE from the edges (1..15), plus a
     * collar spanning the whole block depth. With COLLAR 10 the collar runs from 3 to 13 on the
     * two cross axes.
     */
    private static VoxelShape port(Direction face) {
        double a = 8 - COLLAR / 2.0;
        double b = 8 + COLLAR / 2.0;
        double p0 = PLATE;
        double p1 = 16 - PLATE;
        return switch (face) {
            case UP -> Shapes.or(Block.box(p0, 15, p0, p1, 16, p1), Block.box(a, 0, a, b, 16, b));
            case DOWN -> Shapes.or(Block.box(p0, 0, p0, p1, 1, p1), Block.box(a, 0, a, b, 16, b));
            case NORTH -> Shapes.or(Block.box(p0, p0, 0, p1, p1, 1), Block.box(a, a, 0, b, b, 16));
            case SOUTH -> Shapes.or(Block.box(p0, p0, 15, p1, p1, 16), Block.box(a, a, 0, b, b, 16));
            case WEST -> Shapes.or(Block.box(0, p0, p0, 1, p1, p1), Block.box(0, a, a, 16, b, b));
            case EAST -> Shapes.or(Block.box(15, p0, p0, 16, p1, p1), Block.box(0, a, a, 16, b, b));
        };
    }
}
