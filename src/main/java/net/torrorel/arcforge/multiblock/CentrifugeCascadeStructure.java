/*
 * Finds, validates and marks the centrifuge cascade multiblock. Controllers register per level so
 * that findController can map any position to the controller whose box holds it. find measures
 * casing runs out from the controller to build a Box. isValid then checks the floor, the
 * centrifuge columns and the air, and refuses blocks already formed under another box. form and
 * unform flip the FORMED state of the box's parts and then refresh capabilities and conduits
 * through MultiblockAutomation. centrifuges lists the column bases inside a box.
 */
package net.torrorel.arcforge.multiblock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.AABB;
import net.torrorel.arcforge.block.multiblock.CentrifugeCascadeControllerBlock;
import net.torrorel.arcforge.block.multiblock.CentrifugeCascadePart;
import net.torrorel.arcforge.block.multiblock.GasCentrifugeBlock;
import net.torrorel.arcforge.blockentity.multiblock.CentrifugeCascadeBlockEntity;
import net.torrorel.arcforge.registry.ModBlocks;

import org.jspecify.annotations.Nullable;

/**
 * The centrifuge cascade: a casing floor with the controller on an edge facing out, and a hall two
 * blocks high above it holding only air and gas centrifuge columns.
 */
public final class CentrifugeCascadeStructure {
    /** The widest and deepest floor searched. */
    private static final int MAX_SIZE = 16;
    /**
     * Weak keys on levels and weak sets of controllers keep neither alive; all access synchronizes
     * on this map.
     */
    private static final Map<Level, Set<CentrifugeCascadeBlockEntity>> CONTROLLERS = new WeakHashMap<>();

    private CentrifugeCascadeStructure() {
    }

    /** A cascade's box, floor to hall ceiling; {@code front} is the way the controller faces. */
    public record Box(BlockPos min, BlockPos max, Direction front) {
        public boolean isFloor(BlockPos pos) {
            return contains(pos) && pos.getY() == min.getY();
        }

        public Iterable<BlockPos> floor() {
            // The bottom layer only: the same x and z extent, with max's y replaced by min's.
            return BlockPos.betweenClosed(min, new BlockPos(max.getX(), min.getY(), max.getZ()));
        }

        public AABB aabb() {
            return AABB.encapsulatingFullBlocks(min, max);
        }

        public boolean contains(BlockPos pos) {
            return pos.getX() >= min.getX() && pos.getX() <= max.getX() && pos.getY() >= min.getY()
                    && pos.getY() <= max.getY() && pos.getZ() >= min.getZ() && pos.getZ() <= max.getZ();
        }

        /** Width × depth of the floor, as shown in titles. */
        public String sizeText() {
            return width() + "×" + depth();
        }

        public int sizeX() {
            return max.getX() - min.getX() + 1;
        }

        public int sizeZ() {
            return max.getZ() - min.getZ() + 1;
        }

        /** The floor's size across the front. */
        public int width() {
            // A front along the X axis runs the front edge along Z, so width is the Z extent; for
            // example, min (0,64,0), max (4,66,2) facing east gives width 3 and depth 5.
            return front.getAxis() == Direction.Axis.X ? sizeZ() : sizeX();
        }

        /** The floor's size along the front. */
        public int depth() {
            return front.getAxis() == Direction.Axis.X ? sizeX() : sizeZ();
        }
    }

    public static void register(CentrifugeCascadeBlockEntity controller) {
        Level level = controller.getLevel();
        if (level != null) {
            synchronized (CONTROLLERS) {
                // A controller with no level yet is not registered.
                CONTROLLERS.computeIfAbsent(level, key -> Collections.newSetFromMap(new WeakHashMap<>())).add(controller);
            }
        }
    }

    public static void unregister(CentrifugeCascadeBlockEntity controller) {
        synchronized (CONTROLLERS) {
            // Removes the controller from every level's set, without needing its level.
            CONTROLLERS.values().forEach(set -> set.remove(controller));
        }
    }

    /** The formed cascade holding {@code pos}, else for a cascade block an unformed controller near it, or null. */
    public static @Nullable CentrifugeCascadeBlockEntity findController(Level level, BlockPos pos) {
        List<CentrifugeCascadeBlockEntity> candidates;
        synchronized (CONTROLLERS) {
            // The set is copied under the lock so that the loop below runs unlocked and is
            // unaffected by concurrent register or unregister calls.
            candidates = new ArrayList<>(CONTROLLERS.getOrDefault(level, Set.of()));
        }
        CentrifugeCascadeBlockEntity near = null;
        for (CentrifugeCascadeBlockEntity controller : candidates) {
            if (controller.isRemoved()) {
                continue;
            }
            Box box = controller.getBox();
            if (box != null && box.contains(pos)) {
                return controller;
            }
            // An unformed controller within 16 blocks (distSqr up to 256) claims pos only if pos
            // holds a cascade part; the first one found is kept, but a formed box containing pos
            // later in the list still wins.
            if (box == null && near == null && controller.getBlockPos().distSqr(pos) <= MAX_SIZE * MAX_SIZE
                    && level.getBlockState(pos).getBlock() instanceof CentrifugeCascadePart) {
                near = controller;
            }
        }
        return near;
    }

    /** The hall complete around {@code controller}, or null. */
    public static @Nullable Box find(Level level, BlockPos controller, @Nullable Box current) {
        BlockState self = level.getBlockState(controller);
        if (!self.hasProperty(CentrifugeCascadeControllerBlock.FACING)) {
            return null;
        }
        Direction front = self.getValue(CentrifugeCascadeControllerBlock.FACING);
        // Casing runs are counted to both sides of the controller. corner is the leftmost floor
        // block in the controller's row, and depth is counted from there away from the front.
        Direction right = front.getClockWise();
        int left = run(level, controller, right.getOpposite());
        int rightRun = run(level, controller, right);
        BlockPos corner = controller.relative(right.getOpposite(), left);
        int depth = run(level, corner, front.getOpposite());
        // far is the opposite floor corner lifted two blocks, giving three layers. Take a
        // controller facing north at (0,64,0) with 1 casing west, 2 east and 3 behind the corner:
        // corner is (-1,64,0), far is (2,66,3) and the box is 4×4.
        BlockPos far = controller.relative(right, rightRun).relative(front.getOpposite(), depth).above(2);
        Box box = new Box(new BlockPos(Math.min(corner.getX(), far.getX()), corner.getY(), Math.min(corner.getZ(), far.getZ())),
                new BlockPos(Math.max(corner.getX(), far.getX()), far.getY(), Math.max(corner.getZ(), far.getZ())), front);
        return isValid(level, box, controller, current) ? box : null;
    }

    private static int run(Level level, BlockPos from, Direction direction) {
        int n = 0;
        // Stops after 16 steps or at the first unloaded or non-casing block; the start block
        // itself is not counted.
        while (n < MAX_SIZE && level.isLoaded(from.relative(direction, n + 1))
                && level.getBlockState(from.relative(direction, n + 1)).is(ModBlocks.CENTRIFUGE_CASCADE_CASING.get())) {
            n++;
        }
        return n;
    }

    private static boolean isValid(Level level, Box box, BlockPos controller, @Nullable Box current) {
        // Requires a floor at least 3 wide and 2 deep, and rejects the box when the block the
        // controller faces lies inside it.
        if (box.width() < 3 || box.depth() < 2 || box.contains(controller.relative(box.front()))) {
            return false;
        }
        for (BlockPos pos : BlockPos.betweenClosed(box.min(), box.max())) {
            if (!level.isLoaded(pos)) {
                return false;
            }
            BlockState state = level.getBlockState(pos);
            int y = pos.getY() - box.min().getY();
            boolean fits;
            if (y == 0) {
                // Floor layer: only the controller itself or cascade casing fits.
                fits = pos.equals(controller) || state.is(ModBlocks.CENTRIFUGE_CASCADE_CASING.get());
            } else if (state.is(ModBlocks.GAS_CENTRIFUGE.get())) {
                // A column: the lower half on the floor, the upper half above it.
                DoubleBlockHalf half = y == 1 ? DoubleBlockHalf.LOWER : DoubleBlockHalf.UPPER;
                BlockState other = level.getBlockState(y == 1 ? pos.above() : pos.below());
                fits = state.getValue(GasCentrifugeBlock.HALF) == half && other.is(ModBlocks.GAS_CENTRIFUGE.get())
                        && other.getValue(GasCentrifugeBlock.HALF) != half;
            } else {
                // Any other hall block must be air.
                fits = state.isAir();
            }
            // Even a fitting block fails if it is marked formed and lies outside current, meaning
            // it belongs to another formed box; the controller is exempt from this check.
            if (!fits || !pos.equals(controller) && state.hasProperty(CentrifugeCascadePart.FORMED)
                    && state.getValue(CentrifugeCascadePart.FORMED) && (current == null || !current.contains(pos))) {
                return false;
            }
        }
        return true;
    }

    /** Whether every floor block and centrifuge of the box is marked formed. */
    public static boolean isFullyFormed(Level level, Box box) {
        for (BlockPos pos : BlockPos.betweenClosed(box.min(), box.max())) {
            BlockState state = level.getBlockState(pos);
            // Blocks without the FORMED property, such as air, are skipped.
            if (state.hasProperty(CentrifugeCascadePart.FORMED) && !state.getValue(CentrifugeCascadePart.FORMED)) {
                return false;
            }
        }
        return true;
    }

    /** The lower halves of the centrifuge columns standing on the floor. */
    public static List<BlockPos> centrifuges(Level level, Box box) {
        List<BlockPos> found = new ArrayList<>();
        // Looks one block above each floor position; immutable() is needed because betweenClosed
        // yields a reused mutable position.
        for (BlockPos pos : box.floor()) {
            BlockState state = level.getBlockState(pos.above());
            if (state.is(ModBlocks.GAS_CENTRIFUGE.get()) && state.getValue(GasCentrifugeBlock.HALF) == DoubleBlockHalf.LOWER) {
                found.add(pos.above().immutable());
            }
        }
        return found;
    }

    public static void form(ServerLevel level, Box box, BlockPos controller) {
        setFormed(level, box, null, true);
    }

    /**
     * Same walk as form, but leaves the block at skip untouched.
     */
    public static void unform(ServerLevel level, Box box, @Nullable BlockPos skip) {
        setFormed(level, box, skip, false);
    }

    private static void setFormed(ServerLevel level, Box box, @Nullable BlockPos skip, boolean formed) {
        for (BlockPos pos : BlockPos.betweenClosed(box.min(), box.max())) {
            BlockState state = level.getBlockState(pos);
            // Only blocks whose value differs are set, so repeating a call causes no block
            // updates; a null skip never equals pos, so it excludes nothing.
            if (!pos.equals(skip) && state.hasProperty(CentrifugeCascadePart.FORMED)
                    && state.getValue(CentrifugeCascadePart.FORMED) != formed) {
                level.setBlock(pos, state.setValue(CentrifugeCascadePart.FORMED, formed), Block.UPDATE_ALL);
            }
        }
        // Cached capabilities of the whole box are invalidated after the state change so that port
        // lookups see the new formed state.
        MultiblockAutomation.refresh(level, box.min(), box.max());
    }
}
