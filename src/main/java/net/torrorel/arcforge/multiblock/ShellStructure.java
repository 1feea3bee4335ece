package net.torrorel.arcforge.multiblock;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.torrorel.arcforge.block.multiblock.PressureGlassBlock;
import net.torrorel.arcforge.block.multiblock.ShellCasingBlock;
import net.torrorel.arcforge.blockentity.multiblock.ShellMultiblockBlockEntity;

import org.jspecify.annotations.Nullable;

/**
 * A hollow box of one casing block (pressure glass allowed off the edges) around an empty core,
 * lying along its longer horizontal axis. Every casing carries a block entity; the one at the
 * box's min corner runs the structure.
 */
public final class ShellStructure {
    /** How far the corner walk and the size scan go. */
    private static final int REACH = 27;

    private final Supplier<? extends Block> casing;
    private final int minSize;
    private final int maxWidth;
    private final int maxLength;

    public ShellStructure(Supplier<? extends Block> casing, int minSize, int maxWidth, int maxLength) {
        this.casing = casing;
        this.minSize = minSize;
        this.maxWidth = maxWidth;
        this.maxLength = Math.min(maxLength, REACH);
    }

    /** A formed box: its corners and the horizontal axis its length runs along. */
    public record Shell(BlockPos min, BlockPos max, Direction.Axis axis) {
        public boolean contains(BlockPos pos) {
            return pos.getX() >= min.getX() && pos.getX() <= max.getX()
                    && pos.getY() >= min.getY() && pos.getY() <= max.getY()
                    && pos.getZ() >= min.getZ() && pos.getZ() <= max.getZ();
        }

        /** Whether {@code pos} lies inside the walls. */
        public boolean isCore(BlockPos pos) {
            return pos.getX() > min.getX() && pos.getX() < max.getX()
                    && pos.getY() > min.getY() && pos.getY() < max.getY()
                    && pos.getZ() > min.getZ() && pos.getZ() < max.getZ();
        }

        public int length() {
            return size(axis);
        }

        public int size(Direction.Axis along) {
            return max.get(along) - min.get(along) + 1;
        }

        /** How far {@code pos} lies from the min corner along {@code along}. */
        public int offset(BlockPos pos, Direction.Axis along) {
            return pos.get(along) - min.get(along);
        }
    }

    /** Whether the block can be a wall of some shell: a shell casing or pressure glass. */
    private static boolean isWall(BlockState state) {
        return state.getBlock() instanceof ShellCasingBlock || state.getBlock() instanceof PressureGlassBlock;
    }

    /** The complete shell whose min corner is {@code min}, or null. */
    public @Nullable Shell find(Level level, BlockPos min) {
        if (!level.getBlockState(min).is(casing.get())) {
            return null;
        }
        int sx = extent(level, min, Direction.EAST);
        int sy = extent(level, min, Direction.UP);
        int sz = extent(level, min, Direction.SOUTH);
        Direction.Axis axis = sx > sz ? Direction.Axis.X : Direction.Axis.Z;
        int length = Math.max(sx, sz);
        int width = Math.min(sx, sz);
        if (width < minSize || sy < minSize || length < minSize
                || width > maxWidth || sy > maxWidth || length > maxLength) {
            return null;
        }
        Shell shell = new Shell(min, min.offset(sx - 1, sy - 1, sz - 1), axis);
        for (BlockPos pos : BlockPos.betweenClosed(shell.min(), shell.max())) {
            if (!level.isLoaded(pos)) {
                return null;
            }
            BlockState state = level.getBlockState(pos);
            if (shell.isCore(pos)) {
                if (!state.isAir()) {
                    return null;
                }
            } else if (!state.is(casing.get()) && !(state.getBlock() instanceof PressureGlassBlock && !isEdge(shell, pos))) {
                return null;
            }
        }
        return shell;
    }

    private static boolean isEdge(Shell shell, BlockPos pos) {
        int faces = 0;
        for (Direction.Axis axis : Direction.Axis.values()) {
            if (pos.get(axis) == shell.min().get(axis) || pos.get(axis) == shell.max().get(axis)) {
                faces++;
            }
        }
        return faces >= 2;
    }

    /** How many wall blocks run from {@code from} in {@code direction}, {@code from} included. */
    private int extent(Level level, BlockPos from, Direction direction) {
        BlockPos.MutableBlockPos at = from.mutable();
        int n = 1;
        while (n <= maxLength && isWall(level.getBlockState(at.move(direction)))) {
            n++;
        }
        return n;
    }

    /** Sets FORMED on the shell's pressure glass. */
    public static void setGlass(ServerLevel level, Shell shell, boolean formed) {
        for (BlockPos pos : BlockPos.betweenClosed(shell.min(), shell.max())) {
            BlockState state = level.getBlockState(pos);
            if (state.getBlock() instanceof PressureGlassBlock && state.getValue(PressureGlassBlock.FORMED) != formed) {
                level.setBlock(pos, state.setValue(PressureGlassBlock.FORMED, formed), Block.UPDATE_CLIENTS);
            }
        }
    }

    /** The formed controller of the shell holding the part at {@code pos}, or null. */
    public static @Nullable ShellMultiblockBlockEntity findController(Level level, BlockPos pos) {
        if (level.getBlockEntity(pos) instanceof ShellMultiblockBlockEntity part && part.getShell() != null
                && level.getBlockEntity(part.getShell().min()) instanceof ShellMultiblockBlockEntity master
                && master.isFormed()) {
            return master;
        }
        return null;
    }

    /**
     * Asks the controllers a change at {@code pos} may concern to check their shells: the formed
     * shells of the neighbouring parts, and the min corner reached by walking down the walls.
     */
    public static void notifyChanged(Level level, BlockPos pos) {
        if (level.isClientSide()) {
            return;
        }
        for (Direction direction : Direction.values()) {
            BlockPos next = pos.relative(direction);
            if (level.getBlockEntity(next) instanceof ShellMultiblockBlockEntity part && part.getShell() != null
                    && level.getBlockEntity(part.getShell().min()) instanceof ShellMultiblockBlockEntity master) {
                master.requestCheck();
            }
            if (isWall(level.getBlockState(next)) && level.getBlockEntity(corner(level, next)) instanceof ShellMultiblockBlockEntity master) {
                master.requestCheck();
            }
        }
        if (isWall(level.getBlockState(pos)) && level.getBlockEntity(corner(level, pos)) instanceof ShellMultiblockBlockEntity master) {
            master.requestCheck();
        }
    }

    /** Walks west, down and north along the walls twice, which brings any wall block of a box to its min corner. */
    private static BlockPos corner(Level level, BlockPos from) {
        BlockPos.MutableBlockPos at = from.mutable();
        for (int pass = 0; pass < 2; pass++) {
            for (Direction direction : new Direction[] {Direction.WEST, Direction.DOWN, Direction.NORTH}) {
                for (int step = 0; step < REACH && isWall(level.getBlockState(at.relative(direction))); step++) {
                    at.move(direction);
                }
            }
        }
        return at.immutable();
    }
}
