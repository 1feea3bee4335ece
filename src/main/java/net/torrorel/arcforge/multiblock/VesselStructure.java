/*
 * Finds, forms and tracks hollow box multiblocks built around a controller set in one wall,
 * following the rules of one Spec. find measures a candidate box by counting wall blocks out from
 * the controller and then back from its lower corner, and isValid checks the sizes, the
 * controller's place and every block. form and unform flip the FORMED property on walls and
 * interior, then refresh automation over the box. A per-level weak set of registered controllers
 * lets findController map any position to a controller, which wrenchPart uses.
 */
package net.torrorel.arcforge.multiblock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.BiPredicate;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.torrorel.arcforge.block.multiblock.VesselControllerBlock;
import net.torrorel.arcforge.block.multiblock.VesselPart;
import net.torrorel.arcforge.blockentity.multiblock.VesselControllerBlockEntity;

import org.jspecify.annotations.Nullable;

/**
 * A hollow box multiblock: a casing shell (with glass where allowed) around an interior, its
 * controller in a wall facing out.
 */
public class VesselStructure {
    /**
     * The rules of one vessel. {@code upright} vessels must be at least as tall as they are wide
     * and deep.
     */
    public record Spec(String id, int minSize, int maxSize, int minHeight, int maxHeight, boolean upright,
            Predicate<BlockState> casing, @Nullable Predicate<BlockState> glass, Predicate<BlockState> interior,
            BiPredicate<Level, Box> requirement) {
    }

    /** A vessel's box; {@code front} is the way its controller faces. */
    public record Box(BlockPos min, BlockPos max, Direction front) {
        public int size(Direction.Axis axis) {
            return max.get(axis) - min.get(axis) + 1;
        }

        /** Width × height × depth, as shown in titles. */
        public String sizeText() {
            // Width runs along the front's clockwise neighbour; for a NORTH front that is EAST, so
            // width is X and depth is Z.
            Direction.Axis across = front.getClockWise().getAxis();
            return size(across) + "×" + size(Direction.Axis.Y) + "×" + size(front.getAxis());
        }

        public AABB aabb() {
            return AABB.encapsulatingFullBlocks(min, max);
        }

        public boolean contains(BlockPos pos) {
            return pos.getX() >= min.getX() && pos.getX() <= max.getX() && pos.getY() >= min.getY()
                    && pos.getY() <= max.getY() && pos.getZ() >= min.getZ() && pos.getZ() <= max.getZ();
        }

        public boolean isWall(BlockPos pos) {
            return contains(pos) && boundaries(pos) > 0;
        }

        public Iterable<BlockPos> positions() {
            return BlockPos.betweenClosed(min, max);
        }

        public Iterable<BlockPos> interior() {
            // With any side under 3 there is no block between opposite walls, and the shrunken
            // corners would cross.
            if (size(Direction.Axis.X) < 3 || size(Direction.Axis.Y) < 3 || size(Direction.Axis.Z) < 3) {
                return Collections.emptyList();
            }
            return BlockPos.betweenClosed(min.offset(1, 1, 1), max.offset(-1, -1, -1));
        }

        /**
         * Each side minus its two walls, clamped at zero; a 5×4×3 box holds 3·2·1 = 6.
         */
        public int interiorVolume() {
            return Math.max(0, size(Direction.Axis.X) - 2) * Math.max(0, size(Direction.Axis.Y) - 2)
                    * Math.max(0, size(Direction.Axis.Z) - 2);
        }

        /** On how many of the box's outer faces {@code pos} lies. */
        public int boundaries(BlockPos pos) {
            // Counts one for each min or max plane the position lies on: 1 on a face, 2 on an
            // edge, 3 at a corner, 0 inside or outside; a side only one block thick counts twice
            // on its axis.
            int n = 0;
            for (Direction.Axis axis : Direction.Axis.values()) {
                if (pos.get(axis) == min.get(axis)) n++;
                if (pos.get(axis) == max.get(axis)) n++;
            }
            return n;
        }

        public BlockPos centre() {
            // Integer division rounds toward zero, so on an even span the centre falls on the
            // lower middle block for positive coordinates and the upper one for negative.
            return new BlockPos((min.getX() + max.getX()) / 2, (min.getY() + max.getY()) / 2,
                    (min.getZ() + max.getZ()) / 2);
        }
    }

    private final Spec spec;
    /**
     * Weak keys on both the level and the controller sets, so an unloaded level or dropped block
     * entity does not stay reachable from here; every access synchronizes on this map.
     */
    private final Map<Level, Set<VesselControllerBlockEntity>> controllers = new WeakHashMap<>();

    public VesselStructure(Spec spec) {
        this.spec = spec;
    }

    /** The box that stands complete around {@code controller}, or null. */
    public @Nullable Box find(Level level, BlockPos controller, @Nullable Box current) {
        // A state without FACING is not a vessel controller, so there is no front to measure from.
        BlockState self = level.getBlockState(controller);
        if (!self.hasProperty(VesselControllerBlock.FACING)) {
            return null;
        }
        Direction front = self.getValue(VesselControllerBlock.FACING);
        Direction right = front.getClockWise();
        // The depth walk is bounded by the larger limit only; isValid rejects a depth beyond
        // maxSize afterwards.
        int max = Math.max(spec.maxSize(), spec.maxHeight());
        // The controller sits in the front wall, so these four runs give the front face's extent
        // around it.
        int left = run(level, controller, right.getOpposite(), spec.maxSize());
        int rightRun = run(level, controller, right, spec.maxSize());
        int down = run(level, controller, Direction.DOWN, spec.maxHeight());
        int up = run(level, controller, Direction.UP, spec.maxHeight());
        // The lower corner of the front wall on the side opposite right.
        BlockPos corner = controller.relative(right.getOpposite(), left).below(down);
        // Walks back from that corner; the +1 counts the front wall row itself.
        int depth = run(level, corner, front.getOpposite(), max) + 1;
        // The upper corner of the back wall on the right side, diagonally opposite the one found
        // above.
        BlockPos far = controller.relative(right, rightRun).above(up).relative(front.getOpposite(), depth - 1);
        // Depending on the front, either corner can hold the smaller X or Z (for a SOUTH front,
        // right is WEST), so each is ordered here; Y needs no ordering, as corner lies below and
        // far above.
        Box box = new Box(new BlockPos(Math.min(corner.getX(), far.getX()), corner.getY(), Math.min(corner.getZ(), far.getZ())),
                new BlockPos(Math.max(corner.getX(), far.getX()), far.getY(), Math.max(corner.getZ(), far.getZ())), front);
        // The current box is passed on so that walls this controller already formed do not block a
        // re-check.
        return isValid(level, box, controller, current) ? box : null;
    }

    /** How many wall blocks follow {@code from} in {@code direction}, at most {@code limit}. */
    private int run(Level level, BlockPos from, Direction direction, int limit) {
        // Counts positions after from, not from itself, stopping at the limit, an unloaded
        // position or a non-wall block; walls at +1 and +2 with air at +3 give 2.
        int n = 0;
        while (n < limit && level.isLoaded(from.relative(direction, n + 1))
                && isWallBlock(level.getBlockState(from.relative(direction, n + 1)))) {
            n++;
        }
        return n;
    }

    private boolean isWallBlock(BlockState state) {
        // Without a glass predicate only casing counts as wall.
        return spec.casing().test(state) || spec.glass() != null && spec.glass().test(state);
    }

    private boolean isValid(Level level, Box box, BlockPos controller, @Nullable Box current) {
        Direction.Axis across = box.front().getClockWise().getAxis();
        int width = box.size(across);
        int depth = box.size(box.front().getAxis());
        int height = box.size(Direction.Axis.Y);
        // A controller on an edge or corner (boundaries 2 or 3) or outside the box (0) is
        // rejected, as is one whose front points into the box rather than out of it.
        if (width < spec.minSize() || width > spec.maxSize() || depth < spec.minSize() || depth > spec.maxSize()
                || height < spec.minHeight() || height > spec.maxHeight()
                || spec.upright() && (height < width || height < depth)
                || box.boundaries(controller) != 1 || box.contains(controller.relative(box.front()))) {
            return false;
        }
        for (BlockPos pos : box.positions()) {
            if (!level.isLoaded(pos)) {
                return false;
            }
            // The controller stands in a wall but is not itself tested as a wall block.
            if (pos.equals(controller)) {
                continue;
            }
            BlockState state = level.getBlockState(pos);
            // Wall positions must hold casing or glass; every other position must pass the
            // interior predicate.
            if (box.isWall(pos) ? !isWallBlock(state) : !spec.interior().test(state)) {
                return false;
            }
            // A wall already marked formed outside the current box rejects the box, so two formed
            // boxes do not share a wall block.
            if (box.isWall(pos) && state.hasProperty(VesselPart.FORMED) && state.getValue(VesselPart.FORMED)
                    && (current == null || !current.contains(pos))) {
                return false;
            }
        }
        // The spec's own requirement runs last, only once every block has passed.
        return spec.requirement().test(level, box);
    }

    /** Marks the walls and the inside formed and turns the controller to the box's front. */
    public void form(ServerLevel level, Box box, BlockPos controller) {
        // Walls first, then the interior, then the controller's facing, and the automation refresh
        // last so that it sees the formed blocks.
        for (BlockPos pos : box.positions()) {
            if (box.isWall(pos)) {
                setFormed(level, pos, true);
            }
        }
        formInterior(level, box, true);
        BlockState state = level.getBlockState(controller);
        // The controller is turned only when its facing differs, avoiding a needless block update.
        if (state.hasProperty(VesselControllerBlock.FACING) && state.getValue(VesselControllerBlock.FACING) != box.front()) {
            level.setBlock(controller, state.setValue(VesselControllerBlock.FACING, box.front()), Block.UPDATE_ALL);
        }
        MultiblockAutomation.refresh(level, box.min(), box.max());
    }

    /** Clears the formed marks of the walls and the inside, except at {@code skip}. */
    public void unform(ServerLevel level, Box box, @Nullable BlockPos skip) {
        // A null skip matches no position, so every wall is cleared.
        for (BlockPos pos : box.positions()) {
            if (!pos.equals(skip) && box.isWall(pos)) {
                setFormed(level, pos, false);
            }
        }
        formInterior(level, box, false);
        MultiblockAutomation.refresh(level, box.min(), box.max());
    }

    /** Sets the formed mark of the inside blocks that carry one. */
    public void formInterior(ServerLevel level, Box box, boolean formed) {
        for (BlockPos pos : box.interior()) {
            setFormed(level, pos, formed);
        }
    }

    private static void setFormed(ServerLevel level, BlockPos pos, boolean formed) {
        BlockState state = level.getBlockState(pos);
        // Blocks without FORMED are left alone, and a block already at the wanted value is not set
        // again.
        if (state.hasProperty(VesselPart.FORMED) && state.getValue(VesselPart.FORMED) != formed) {
            level.setBlock(pos, state.setValue(VesselPart.FORMED, formed), Block.UPDATE_ALL);
        }
    }

    public void register(VesselControllerBlockEntity controller) {
        Level level = controller.getLevel();
        // A controller with no level yet is not tracked and cannot be found by findController.
        if (level != null) {
            synchronized (controllers) {
                controllers.computeIfAbsent(level, key -> Collections.newSetFromMap(new WeakHashMap<>())).add(controller);
            }
        }
    }

    public void unregister(VesselControllerBlockEntity controller) {
        synchronized (controllers) {
            // Removed from every level's set, since the controller's level may no longer be known.
            controllers.values().forEach(set -> set.remove(controller));
        }
    }

    /**
     * The controller whose box holds {@code pos}: a formed one that claims it first, else an
     * unformed one close enough to be asked to check.
     */
    public @Nullable VesselControllerBlockEntity findController(Level level, BlockPos pos) {
        List<VesselControllerBlockEntity> candidates;
        synchronized (controllers) {
            // Copied under the lock and walked outside it, so the controller calls below do not
            // run while the lock is held.
            candidates = new ArrayList<>(controllers.getOrDefault(level, Set.of()));
        }
        VesselControllerBlockEntity near = null;
        // With maxSize 5 and maxHeight 9, reach is 9 and an unboxed controller is kept when within
        // a squared distance of 81.
        int reach = Math.max(spec.maxSize(), spec.maxHeight());
        for (VesselControllerBlockEntity controller : candidates) {
            if (controller.isRemoved()) {
                continue;
            }
            Box box = controller.getBox();
            // A controller whose box holds the position wins at once; otherwise the first unboxed
            // one in reach is kept as the fallback.
            if (box != null && box.contains(pos)) {
                return controller;
            }
            if (box == null && near == null && controller.getBlockPos().distSqr(pos) <= (double) reach * reach) {
                near = controller;
            }
        }
        return near;
    }

    /** The wrench makes the owning controller check at once and tells whether the part is formed. */
    public InteractionResult wrenchPart(UseOnContext context) {
        Level level = context.getLevel();
        VesselControllerBlockEntity controller = findController(level, context.getClickedPos());
        if (controller != null) {
            // A check is forced on the near fallback as well, so clicking any part of an unformed
            // vessel can form it.
            controller.checkNow();
        }
        Player player = context.getPlayer();
        if (player != null) {
            boolean formed = controller != null && controller.isFormed();
            // The message key is message.arcforge.<id>.formed or .incomplete; with no controller
            // found the part reports incomplete, and the result is SUCCESS either way.
            player.sendOverlayMessage(Component.translatable("message.arcforge." + spec.id()
                    + (formed ? ".formed" : ".incomplete")));
        }
        return InteractionResult.SUCCESS;
    }
}
