/*
 * Locates and validates the distillation column around its controller. Controllers register per
 * level so that findController can map a position to the column holding it, or to a nearby
 * unformed controller. find counts tray-level casing above and below the controller to fix the
 * height. It then tries widths 3 and then 2 at each offset that keeps the controller on the front
 * face, and returns the first Column that isValid accepts. setFormed flips FORMED on the column's
 * parts, clears LIT when loosening, and refreshes the box's capabilities.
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
import net.torrorel.arcforge.block.multiblock.ColumnPart;
import net.torrorel.arcforge.block.multiblock.DistillationArrayControllerBlock;
import net.torrorel.arcforge.blockentity.multiblock.DistillationArrayBlockEntity;
import net.torrorel.arcforge.registry.ModBlocks;

import org.jspecify.annotations.Nullable;

/**
 * The distillation column: a square tower of tray-level casing capped top and bottom with
 * distillation casing, its controller in a tray level facing out.
 */
public final class DistillationStructure {
    public static final int MIN_HEIGHT = 4;
    public static final int MAX_HEIGHT = 16;
    /**
     * Tried in this order, so a 3-wide column is preferred over a 2-wide one at the same
     * controller.
     */
    private static final int[] WIDTHS = {3, 2};
    /**
     * Weak keys and weak sets as in register below; all access synchronizes on this map.
     */
    private static final Map<Level, Set<DistillationArrayBlockEntity>> CONTROLLERS = new WeakHashMap<>();

    private DistillationStructure() {
    }

    /** A column: {@code width}² footprint from {@code min}, {@code height} layers. */
    public record Column(BlockPos min, int width, int height) {
        public BlockPos max() {
            // For example, min (0,60,0) with width 3 and height 5 gives max (2,64,2).
            return min.offset(width - 1, height - 1, width - 1);
        }

        public boolean contains(BlockPos pos) {
            BlockPos max = max();
            return pos.getX() >= min.getX() && pos.getX() <= max.getX() && pos.getY() >= min.getY()
                    && pos.getY() <= max.getY() && pos.getZ() >= min.getZ() && pos.getZ() <= max.getZ();
        }

        public Iterable<BlockPos> positions() {
            return BlockPos.betweenClosed(min, max());
        }

        /** Whether {@code pos} lies on the column's side walls. */
        public boolean isOuter(BlockPos pos) {
            BlockPos max = max();
            return pos.getX() == min.getX() || pos.getX() == max.getX() || pos.getZ() == min.getZ() || pos.getZ() == max.getZ();
        }

        /** Whether {@code pos} lies in the bottom or top layer. */
        public boolean isEndLayer(BlockPos pos) {
            // The top layer is min y + height - 1.
            return pos.getY() == min.getY() || pos.getY() == min.getY() + height - 1;
        }
    }

    public static void register(DistillationArrayBlockEntity controller) {
        Level level = controller.getLevel();
        if (level != null) {
            synchronized (CONTROLLERS) {
                CONTROLLERS.computeIfAbsent(level, key -> Collections.newSetFromMap(new WeakHashMap<>())).add(controller);
            }
        }
    }

    public static void unregister(DistillationArrayBlockEntity controller) {
        synchronized (CONTROLLERS) {
            CONTROLLERS.values().forEach(set -> set.remove(controller));
        }
    }

    /** The formed column holding {@code pos}, else an unformed controller near it, or null. */
    public static @Nullable DistillationArrayBlockEntity findController(Level level, BlockPos pos) {
        List<DistillationArrayBlockEntity> candidates;
        synchronized (CONTROLLERS) {
            candidates = new ArrayList<>(CONTROLLERS.getOrDefault(level, Set.of()));
        }
        DistillationArrayBlockEntity near = null;
        for (DistillationArrayBlockEntity controller : candidates) {
            if (controller.isRemoved()) {
                continue;
            }
            Column column = controller.getColumn();
            if (column != null && column.contains(pos)) {
                return controller;
            }
            // Any unformed controller within 16 blocks (distSqr up to 256) is a fallback, with no
            // check of the block at pos; a later formed column containing pos still wins.
            if (column == null && near == null && controller.getBlockPos().distSqr(pos) <= MAX_HEIGHT * MAX_HEIGHT) {
                near = controller;
            }
        }
        return near;
    }

    /** The column standing complete around {@code controller}, the widest first, or null. */
    public static @Nullable Column find(Level level, BlockPos controller, @Nullable Column current) {
        BlockState self = level.getBlockState(controller);
        if (!self.hasProperty(DistillationArrayControllerBlock.FACING)) {
            return null;
        }
        Direction front = self.getValue(DistillationArrayControllerBlock.FACING);
        int down = 0;
        while (down < MAX_HEIGHT && isTray(level, controller.below(down + 1))) down++;
        int up = 0;
        while (up < MAX_HEIGHT && isTray(level, controller.above(up + 1))) up++;
        // The 3 is the controller's own layer plus one distillation-casing end layer beyond each
        // tray run; down 1 and up 2 give height 6. MIN_HEIGHT 4 therefore needs at least one tray
        // besides the controller's layer.
        int height = down + up + 3;
        if (height < MIN_HEIGHT || height > MAX_HEIGHT) {
            return null;
        }
        Direction across = front.getClockWise();
        for (int width : WIDTHS) {
            for (int a = 0; a < width; a++) {
                // p is a bottom-layer corner shifted a blocks counter-clockwise of the front, and
                // q is the diagonal corner width - 1 across and width - 1 back. Facing north at x
                // 10 with width 3, a = 0 spans x 10 to 12 and a = 2 spans x 8 to 10.
                BlockPos p = controller.relative(across.getOpposite(), a).below(down + 1);
                BlockPos q = p.relative(across, width - 1).relative(front.getOpposite(), width - 1);
                Column column = new Column(new BlockPos(Math.min(p.getX(), q.getX()), p.getY(), Math.min(p.getZ(), q.getZ())),
                        width, height);
                if (isValid(level, column, controller, current)) {
                    return column;
                }
            }
        }
        return null;
    }

    private static boolean isTray(Level level, BlockPos pos) {
        return level.isLoaded(pos) && level.getBlockState(pos).is(ModBlocks.TRAY_LEVEL_CASING.get());
    }

    private static boolean isValid(Level level, Column column, BlockPos controller, @Nullable Column current) {
        for (BlockPos pos : column.positions()) {
            if (!level.isLoaded(pos)) {
                return false;
            }
            // The controller's position is not checked at all, neither its block nor its FORMED
            // value.
            if (pos.equals(controller)) {
                continue;
            }
            BlockState state = level.getBlockState(pos);
            // End layers must be distillation casing; every other block, interior included, must
            // be tray-level casing, so the column is solid.
            Block expected = column.isEndLayer(pos) ? ModBlocks.DISTILLATION_ARRAY_CASING.get() : ModBlocks.TRAY_LEVEL_CASING.get();
            // A block marked formed that lies outside current belongs to another column and
            // rejects this one.
            if (!state.is(expected) || state.getValue(ColumnPart.FORMED) && (current == null || !current.contains(pos))) {
                return false;
            }
        }
        return true;
    }

    /** Marks every block of the column formed, or loose again except at {@code skip}. */
    public static void setFormed(ServerLevel level, Column column, @Nullable BlockPos skip, boolean formed) {
        for (BlockPos pos : column.positions()) {
            BlockState state = level.getBlockState(pos);
            // Only ColumnPart blocks whose value differs are changed; a null skip excludes
            // nothing.
            if (!pos.equals(skip) && state.getBlock() instanceof ColumnPart && state.getValue(ColumnPart.FORMED) != formed) {
                BlockState changed = state.setValue(ColumnPart.FORMED, formed);
                // Loosening also switches LIT off where the block has it; forming leaves LIT as it
                // is.
                if (!formed && changed.hasProperty(ColumnPart.LIT)) {
                    changed = changed.setValue(ColumnPart.LIT, false);
                }
                level.setBlock(pos, changed, Block.UPDATE_ALL);
            }
        }
        MultiblockAutomation.refresh(level, column.min(), column.max());
    }
}
